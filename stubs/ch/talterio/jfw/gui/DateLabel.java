/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.gui;

import ch.talterio.jfw.swing.DateTextField;

import java.util.Date;

import javax.swing.JLabel;

/**
 * A read-only date in the date format of the UI language.
 */
public class DateLabel extends JLabel {

    /** Shows the date; null shows nothing. */
    public void setDate(Date date) {
        setText(date == null ? "" : DateTextField.createDateFormat().format(date));
    }
}
