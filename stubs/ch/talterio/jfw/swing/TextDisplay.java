/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

/**
 * A component whose text is set from a value; setting it is no user change.
 */
public interface TextDisplay {

    void setDisplayText(String text);

    String getText();
}
