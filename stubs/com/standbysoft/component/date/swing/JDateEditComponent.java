/*
 * Stand-in for the date editor com.standbysoft.component.date.swing.JDateEditComponent of a
 * commercial component library: a text field that edits a date in a date format.
 */
package com.standbysoft.component.date.swing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JFormattedTextField;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

public class JDateEditComponent extends JFormattedTextField {

    private String customDateFormat;

    /**
     * An editor for dates in the given pattern, or in the short format of the locale for null.
     */
    public JDateEditComponent(String customDateFormat) {
        this.customDateFormat = customDateFormat;
        DateFormat format = customDateFormat != null
                ? new SimpleDateFormat(customDateFormat) : DateFormat.getDateInstance(DateFormat.SHORT);
        setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(format)));
    }

    /**
     * The pattern set in the editor's options, or null when the locale's format is used.
     */
    public String getCustomDateFormat() {
        return customDateFormat;
    }
}
