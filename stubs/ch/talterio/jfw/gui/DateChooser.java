/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.gui;

import ch.talterio.jfw.Messages;
import ch.talterio.jfw.swing.DateInput;
import ch.talterio.jfw.swing.DateTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * A date picker: a date field with a button that opens a month calendar, in which a
 * click on a day takes that date over.
 */
public class DateChooser extends DateInput {
    private final JButton calendarButton = new JButton("...");

    public DateChooser() {
        calendarButton.setMargin(new Insets(0, 2, 0, 2));
        calendarButton.setFocusable(false);
        calendarButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showCalendar();
            }
        });
        add(calendarButton, BorderLayout.EAST);
    }

    /** In edit mode the date can be typed and picked; otherwise it is only shown. */
    public void setEditMode(boolean editMode) {
        getTextComponent().setEditable(editMode);
        calendarButton.setEnabled(editMode);
    }

    public void setSelectedDate(Date date) {
        setDate(date);
    }

    public void setDateValue(Date date) {
        setDate(date);
    }

    /** The field in which the date is typed. */
    public Component getDateEditor() {
        return getTextComponent();
    }

    /** The pattern of the date format, e.g. "dd.MM.yyyy". */
    public String getDatePattern() {
        return ((SimpleDateFormat) DateTextField.createDateFormat()).toPattern();
    }

    private void showCalendar() {
        final Calendar month = Calendar.getInstance(Messages.getInstance().getLocale());
        Object value = getTextComponent().getValue();
        if (value instanceof Date) {
            month.setTime((Date) value);
        }
        month.set(Calendar.DAY_OF_MONTH, 1);

        final JPopupMenu popup = new JPopupMenu();
        final JLabel title = new JLabel("", SwingConstants.CENTER);
        final JPanel days = new JPanel(new GridLayout(0, 7));
        final Runnable fill = new Runnable() {
            public void run() {
                title.setText(new SimpleDateFormat("MMMM yyyy", Messages.getInstance().getLocale())
                        .format(month.getTime()));
                days.removeAll();
                int blanks = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
                for (int i = 0; i < blanks; i++) {
                    days.add(new JLabel());
                }
                for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
                    final Calendar day = (Calendar) month.clone();
                    day.set(Calendar.DAY_OF_MONTH, d);
                    JButton b = new JButton(String.valueOf(d));
                    b.setMargin(new Insets(1, 1, 1, 1));
                    b.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            popup.setVisible(false);
                            setDate(day.getTime());
                        }
                    });
                    days.add(b);
                }
                popup.pack();
            }
        };
        JPanel header = new JPanel(new BorderLayout());
        header.add(stepButton("<", -1, month, fill), BorderLayout.WEST);
        header.add(title, BorderLayout.CENTER);
        header.add(stepButton(">", 1, month, fill), BorderLayout.EAST);
        popup.setLayout(new BorderLayout());
        popup.add(header, BorderLayout.NORTH);
        popup.add(days, BorderLayout.CENTER);
        fill.run();
        popup.show(this, 0, getHeight());
    }

    private static JButton stepButton(String text, final int step, final Calendar month, final Runnable fill) {
        JButton b = new JButton(text);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                month.add(Calendar.MONTH, step);
                fill.run();
            }
        });
        return b;
    }
}
