/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.gui;

import javax.swing.JFrame;

/**
 * The framework's frame; tool dialogs of the components inside it belong to it.
 */
public class JfwFrame extends JFrame {

    public JfwFrame() {
    }

    public JfwFrame(String title) {
        super(title);
    }
}
