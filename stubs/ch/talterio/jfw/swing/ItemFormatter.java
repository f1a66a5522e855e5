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
    /** The text of the entry, the one mode that the combo boxes use. */
    public static final int TEXT = 0;

    public static String format(ListItem item, int formatMode) {
        return item.getText();
    }
}
