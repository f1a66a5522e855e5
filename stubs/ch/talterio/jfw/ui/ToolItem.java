/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.ui;

import javax.swing.JPanel;

/**
 * A control of a tool bar that is more than a button, such as the zoom choice.
 */
public class ToolItem extends JPanel {
}
