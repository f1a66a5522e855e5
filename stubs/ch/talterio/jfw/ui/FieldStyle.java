/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.ui;

/**
 * The style of an {@link InputField}: its width in columns.
 */
public class FieldStyle {
    private final int columns;

    public FieldStyle(int columns) {
        this.columns = columns;
    }

    public int getColumns() {
        return columns;
    }
}
