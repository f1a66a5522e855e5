/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.gui;

import ch.talterio.jfw.swing.ValueComponent;

import java.text.Format;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;

/**
 * A field for a value of any type, shown and parsed with a format (getValue() gives
 * the value).
 */
public class ValueField extends JFormattedTextField implements ValueComponent {

    public void setFormat(Format format) {
        setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(format)));
    }

    /** Sets the value that the field starts with. */
    public void initValue(Object value) {
        setValue(value);
    }
}
