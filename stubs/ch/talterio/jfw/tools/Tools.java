/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.tools;

import java.awt.Component;
import java.awt.Cursor;

public class Tools {
    /** Are all bits of the flag set in the value? */
    public static boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }

    /** Shows or removes the busy (wait) cursor on the component. */
    public static void setBusy(Component component, boolean busy) {
        if (component != null) {
            component.setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
        }
    }

    /**
     * The global switch of the tools, off while a table page is open. Nothing in this
     * program reads it, so this stand-in keeps no state for it.
     */
    public static void setEnabled(boolean on) {
    }
}
