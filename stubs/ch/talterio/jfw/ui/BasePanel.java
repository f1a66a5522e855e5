/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * The base of the application's panels.
 */
public class BasePanel extends JPanel {

    public BasePanel() {
    }

    public BasePanel(LayoutManager layout) {
        super(layout);
    }
}
