/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.ui;

import ch.talterio.jfw.gui.JfwFrame;

/**
 * The base of the application's frames.
 */
public class BaseFrame extends JfwFrame {

    public BaseFrame() {
    }

    public BaseFrame(String title) {
        super(title);
    }
}
