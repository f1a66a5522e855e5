/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.util.time;

import ch.talterio.jfw.type.date.DateValue;

/**
 * A point in time, such as the print date and time.
 */
public class CalendarValue extends DateValue {
    /** Now. */
    public CalendarValue() {
        super();
    }

    public CalendarValue(long time) {
        super(time);
    }

    /** A copy of the value; null for null. */
    public static CalendarValue copyOf(CalendarValue value) {
        return value == null ? null : new CalendarValue(value.getTime());
    }
}
