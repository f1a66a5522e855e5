/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

import ch.talterio.jfw.Messages;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.text.DateFormatter;

/**
 * A text field for a date in the medium date format of the UI language
 * ("31.12.2024" in German). getValue() gives the entered Date.
 */
public class DateTextField extends JFormattedTextField {

    public DateTextField() {
        super(new DateFormatter(createDateFormat()));
        setColumns(10);
    }

    /** The date format of the UI language, strict. */
    public static DateFormat createDateFormat() {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, Messages.getInstance().getLocale());
        format.setLenient(false);
        return format;
    }

    /** Shows the date; null empties the field. */
    public void setDate(Date date) {
        setValue(date);
    }

    public JFormattedTextField getTextComponent() {
        return this;
    }
}
