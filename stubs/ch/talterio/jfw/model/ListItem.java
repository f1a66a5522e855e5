/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.model;

/**
 * An entry of a choice: a key and the text shown for it.
 */
public class ListItem {
    private final String key;
    private final String text;

    public ListItem(String key, String text) {
        this.key = key;
        this.text = text;
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public String toString() {
        return text;
    }
}
