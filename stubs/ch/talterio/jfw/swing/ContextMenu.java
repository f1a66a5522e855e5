/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

import javax.swing.JPopupMenu;

/**
 * The context menu of a field.
 */
public class ContextMenu extends JPopupMenu {
}
