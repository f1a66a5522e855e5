/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.ui;

import javax.swing.JPanel;

/**
 * The first, left part of a two-part layout.
 */
public class FirstPartPanel extends JPanel {
}
