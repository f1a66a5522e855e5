/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.util.date;

import ch.talterio.jfw.type.date.DateValue;

import java.util.Date;

/**
 * The date of a date cell.
 */
public class CalendarDate extends DateValue {
    public CalendarDate(Date date) {
        super(date);
    }
}
