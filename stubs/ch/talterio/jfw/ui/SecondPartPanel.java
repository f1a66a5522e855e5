/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.ui;

import javax.swing.JPanel;

/**
 * The second, right part of a two-part layout.
 */
public class SecondPartPanel extends JPanel {
}
