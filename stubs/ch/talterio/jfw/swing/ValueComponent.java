/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

import java.text.Format;

/**
 * An editor of a value of any type, shown with a format.
 */
public interface ValueComponent {

    void setFormat(Format format);

    void setValue(Object value);
}
