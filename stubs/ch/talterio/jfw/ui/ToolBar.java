/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.ui;

import javax.swing.JToolBar;

/**
 * The framework's tool bar.
 */
public class ToolBar extends JToolBar {
}
