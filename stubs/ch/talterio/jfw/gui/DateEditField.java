/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.gui;

import ch.talterio.jfw.swing.DateTextField;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * A date field whose arrows step the part of the date under the cursor.
 */
public class DateEditField extends JSpinner {

    public DateEditField() {
        super(new SpinnerDateModel());
        setEditor(new JSpinner.DateEditor(this,
                ((SimpleDateFormat) DateTextField.createDateFormat()).toPattern()));
    }

    /** The field in which the date is typed. */
    public JFormattedTextField getTextComponent() {
        return ((JSpinner.DefaultEditor) getEditor()).getTextField();
    }

    /** Shows the date; null empties the field and keeps the spinner's last date. */
    public void setDate(Date date) {
        if (date == null) {
            getTextComponent().setValue(null);
        } else {
            setValue(date);
        }
    }

    /** Shows the date of a field that is not edited. */
    public void setDisplayedDate(Date date) {
        setDate(date);
    }

    /** A field that is not editable neither takes typing nor steps. */
    public void setEditable(boolean editable) {
        setEnabled(editable);
    }
}
