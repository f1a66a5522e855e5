/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

import javax.swing.JScrollPane;

/**
 * The scroll pane that holds a form.
 */
public class FormScrollPane extends JScrollPane {
}
