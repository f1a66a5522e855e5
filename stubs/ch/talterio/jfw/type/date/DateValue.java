/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.type.date;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * A calendar date, the one date value type of the framework. It is a Number of
 * milliseconds, so that java.text.DateFormat formats it like a Date (a subclass of
 * java.util.Date could not declare the static {@link #parse(String)}).
 */
public class DateValue extends Number implements Comparable {
    private final long time;

    public DateValue() {
        this(System.currentTimeMillis());
    }

    public DateValue(long time) {
        this.time = time;
    }

    public DateValue(Date date) {
        this(date.getTime());
    }

    /**
     * Parses "yyyy-M-d", where the month counts from 0 (as in java.util.Calendar).
     *
     * @throws IllegalArgumentException if the text is not such a date
     */
    public static DateValue parse(String text) {
        StringTokenizer st = new StringTokenizer(text.trim(), "-");
        if (st.countTokens() != 3) {
            throw new IllegalArgumentException("Not a date (yyyy-M-d): " + text);
        }
        try {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.setLenient(false);
            c.set(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()),
                    Integer.parseInt(st.nextToken()));
            return new DateValue(c.getTime());
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Not a date (yyyy-M-d): " + text);
        }
    }

    /** Milliseconds since 1970, as java.util.Date. */
    public long getTime() {
        return time;
    }

    public Date toDate() {
        return new Date(time);
    }

    public int intValue() {
        return (int) time;
    }

    public long longValue() {
        return time;
    }

    public float floatValue() {
        return time;
    }

    public double doubleValue() {
        return time;
    }

    public int compareTo(Object o) {
        long other = ((DateValue) o).time;
        return time < other ? -1 : (time == other ? 0 : 1);
    }

    public boolean equals(Object o) {
        return o instanceof DateValue && ((DateValue) o).time == time;
    }

    public int hashCode() {
        return (int) (time ^ (time >>> 32));
    }

    /** "yyyy-M-d" with the month counted from 0, the form that {@link #parse(String)} reads. */
    public String toString() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }
}
