/*
 * A date cell that turns dates, DateValue objects, millisecond numbers and typed text into a
 * java.util.Date, shows it in the model's display format and stores it as "yyyy-MM-dd".
 * CellContent calls the convert, format, toStored, fromStored and checkLimits hooks.
 */
package ch.talterio.jastine.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ch.talterio.jastine.view.ValidationMessage;
import ch.talterio.jfw.type.date.DateValue;
import ch.talterio.jfw.util.date.CalendarDate;

/**
 * Datumszelle; der Wert ist ein java.util.Date. Gelesen werden Daten, Millisekunden,
 * "dd.MM.yyyy", "yyyy-M-d" mit dem Monat ab 0 (wie DateValue.parse) und das Anzeigeformat des
 * Modells.
 */
public class DateField extends CellContent {

	private static final String STORED = "yyyy-MM-dd";

	public DateField(ReportSettings report, FormElementNode parent, FieldDefinition definition) {
		super(report, parent, definition);
	}

	public int getDatatype() {
		return 1;
	}

	/**
	 * The checks run in a fixed order: Date, DateValue, Number, then the trimmed text against the
	 * two patterns, and last the display format.
	 */
	protected Object convert(Object input) {
		if (input instanceof Date) {
			return input;
		}
		if (input instanceof DateValue) {
			return ((DateValue) input).toDate();
		}
		if (input instanceof Number) {
			return new Date(((Number) input).longValue());
		}
		String text = input.toString().trim();
		if (text.matches("\\d{1,2}\\.\\d{1,2}\\.\\d{4}")) {
			// "d.M.yyyy" also takes one-digit days and months, so "3.4.2021" reads as 3 April
			// 2021.
			return parse(new SimpleDateFormat("d.M.yyyy"), text);
		}
		if (text.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			return DateValue.parse(text).toDate();
		}
		return parse(getDisplayFormat(), text);
	}

	private static Date parse(DateFormat format, String text) {
		// Non-lenient, so "31.02.2021" fails instead of rolling over into March. The
		// ParseException becomes an IllegalArgumentException.
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Not a date: " + text);
		}
	}

	private DateFormat getDisplayFormat() {
		// Without a project the pattern is fixed. Otherwise style 2 uses the model's pattern, or
		// else the locale's MEDIUM date format.
		return getProject() == null ? new SimpleDateFormat("dd.MM.yyyy") : getProject().getDataElements().getDateFormat(2);
	}

	protected String format(Object shown) {
		return getDisplayFormat().format(shown);
	}

	String toStored(Object stored) {
		return new SimpleDateFormat(STORED).format(stored);
	}

	Object fromStored(String text) {
		return parse(new SimpleDateFormat(STORED), text);
	}

	/**
	 * The limits of the definition are written "yyyy-MM-dd".
	 */
	protected ValidationMessage checkLimits(Object checked) {
		Date date = (Date) checked;
		String min = getDefinition().getMinimum();
		String max = getDefinition().getMaximum();
		// Both comparisons are strict, so a date equal to a limit passes.
		if (min != null && date.before((Date) fromStored(min))) {
			return new ValidationMessage("_ValidationMinimum", new Object[] { new CalendarDate((Date) fromStored(min)) });
		}
		if (max != null && date.after((Date) fromStored(max))) {
			return new ValidationMessage("_ValidationMaximum", new Object[] { new CalendarDate((Date) fromStored(max)) });
		}
		return null;
	}

	static class InRow extends DateField implements CellValue {
		InRow(ReportSettings report, FormElementNode row, FieldDefinition definition) {
			super(report, row, definition);
		}
	}
}
