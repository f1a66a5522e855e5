/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

/**
 * A date editor: a panel around a {@link DateTextField}, which subclasses extend
 * with further parts.
 */
public class DateInput extends JPanel {
    private final DateTextField textField = new DateTextField();

    public DateInput() {
        super(new BorderLayout());
        add(textField, BorderLayout.CENTER);
    }

    /** The field in which the date is typed. */
    public JFormattedTextField getTextComponent() {
        return textField;
    }

    /** Shows the date; null empties the field. */
    public void setDate(Date date) {
        textField.setDate(date);
    }
}
