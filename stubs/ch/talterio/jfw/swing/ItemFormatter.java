/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

import ch.talterio.jfw.model.ListItem;

/**
 * The display text of a choice entry.
 */
public class ItemFormatter {
    /** The text of the entry. */
    public static final int TEXT = 0;
    /** The key, then the text: "3 - Ledig". */
    public static final int KEY_TEXT = 1;

    public static String format(ListItem item, int formatMode) {
        if (formatMode == KEY_TEXT) {
            return item.getKey() + " - " + item.getText();
        }
        return item.getText();
    }
}
