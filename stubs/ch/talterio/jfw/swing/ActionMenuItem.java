/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * A menu item that shows and runs an action.
 */
public class ActionMenuItem extends JMenuItem {

    public ActionMenuItem(Action action) {
        super(action);
    }
}
