/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

import ch.talterio.jfw.model.ListItem;

import javax.swing.JComboBox;

/**
 * A combo box of {@link ListItem}s, selected by key: by number when all keys are
 * numbers, by text otherwise.
 */
public class FormComboBox extends JComboBox {

    public FormComboBox() {
    }

    public FormComboBox(Object[] items) {
        super(items);
    }

    /** True if there are entries and every key is a whole number. */
    public boolean isNumeric() {
        for (int i = 0; i < getItemCount(); i++) {
            if (number(getItemAt(i)) == null) {
                return false;
            }
        }
        return getItemCount() > 0;
    }

    /** Selects the entry with this number as key, or nothing. */
    public void selectNumber(int number) {
        for (int i = 0; i < getItemCount(); i++) {
            Integer key = number(getItemAt(i));
            if (key != null && key.intValue() == number) {
                setSelectedIndex(i);
                return;
            }
        }
        setSelectedIndex(-1);
    }

    /** Selects the entry whose key or text is the value, or nothing. */
    public void selectText(String value) {
        for (int i = 0; i < getItemCount(); i++) {
            Object item = getItemAt(i);
            if (item instanceof ListItem ? value != null && (value.equals(((ListItem) item).getKey())
                    || value.equals(((ListItem) item).getText())) : item.equals(value)) {
                setSelectedIndex(i);
                return;
            }
        }
        setSelectedIndex(-1);
    }

    /** The text of the selected entry; null if nothing is selected. */
    public String getSelectedText() {
        Object item = getSelectedItem();
        if (item instanceof ListItem) {
            return ((ListItem) item).getText();
        }
        return item == null ? null : item.toString();
    }

    /** How the entries are shown: by their text ({@link ItemFormatter#TEXT}), the only mode. */
    public int getFormatMode() {
        return ItemFormatter.TEXT;
    }

    private static Integer number(Object item) {
        if (item instanceof ListItem) {
            try {
                return Integer.valueOf(((ListItem) item).getKey().trim());
            } catch (RuntimeException e) {
                // not a number
            }
        }
        return null;
    }
}
