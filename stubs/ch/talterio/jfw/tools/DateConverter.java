/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.tools;

import ch.talterio.jfw.util.date.CalendarDate;

import java.util.Date;

public class DateConverter {
    /** The date as java.util.Date; null for null. */
    public static Date toDate(CalendarDate date) {
        return date == null ? null : date.toDate();
    }
}
