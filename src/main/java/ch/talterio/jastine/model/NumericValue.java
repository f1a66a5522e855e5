/*
 * Numeric cell whose value is a Double. It converts numbers, booleans and text input, formats
 * values with the definition's pattern in the model's locale, and checks the definition's minimum
 * and maximum.
 */
package ch.talterio.jastine.model;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Locale;

import ch.talterio.jastine.view.ValidationMessage;

/**
 * Zahlzelle; der Wert ist ein Double. Texte wie "1'234.50" oder "12,5" werden gelesen.
 */
public class NumericValue extends CellContent {

	public NumericValue(ReportSettings report, FormElementNode parent, FieldDefinition definition) {
		super(report, parent, definition);
	}

	public int getDatatype() {
		return 3;
	}

	/**
	 * The display format of the definition, with the model's locale.
	 */
	public Format getFormat() {
		// With no project the JVM default locale is used. A new format is built on each call.
		Locale locale = getProject() == null ? Locale.getDefault() : getProject().getDataElements().getLocale();
		// With no "format" attribute the pattern "#,##0.##" applies; 1234.5 then shows as 1,234.5
		// in English symbols.
		return new DecimalFormat(getDefinition().getPattern("#,##0.##"), new DecimalFormatSymbols(locale));
	}

	/**
	 * A negative value, printed with its sign.
	 */
	public boolean isSignedValue() {
		return getNumber() < 0;
	}

	protected Object convert(Object input) {
		if (input instanceof Number) {
			return new Double(((Number) input).doubleValue());
		}
		if (input instanceof Boolean) {
			// true becomes 1.0 and false becomes 0.0.
			return new Double(((Boolean) input).booleanValue() ? 1 : 0);
		}
		// the grouping of the model's own format is dropped as well as the Swiss one
		char grouping = ((DecimalFormat) getFormat()).getDecimalFormatSymbols().getGroupingSeparator();
		// Example with German symbols, where grouping is '.': "1.234,5" loses its dots to become
		// "1234,5", and the next step turns that into "1234.5".
		String text = input.toString().trim().replaceAll("['’ ]", "").replace(String.valueOf(grouping), "");
		// A comma is read as the decimal mark only when no dot is left, so "12,5" becomes 12.5.
		if (text.indexOf(',') >= 0 && text.indexOf('.') < 0) {
			text = text.replace(',', '.');
		}
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			// A text that still cannot be parsed is reported as an IllegalArgumentException naming
			// the original input.
			throw new IllegalArgumentException("Not a number: " + input);
		}
	}

	protected String format(Object shown) {
		return getFormat().format(shown);
	}

	protected ValidationMessage checkLimits(Object checked) {
		double number = ((Double) checked).doubleValue();
		String min = getDefinition().getMinimum();
		String max = getDefinition().getMaximum();
		// The limits are parsed from the definition on each check, and the minimum is tested
		// first. The message shows the limit in the cell's display format.
		if (min != null && number < Double.parseDouble(min)) {
			return new ValidationMessage("_ValidationMinimum", new Object[] { format(Double.valueOf(min)) });
		}
		if (max != null && number > Double.parseDouble(max)) {
			return new ValidationMessage("_ValidationMaximum", new Object[] { format(Double.valueOf(max)) });
		}
		return null;
	}

	static class InRow extends NumericValue implements CellValue {
		InRow(ReportSettings report, FormElementNode row, FieldDefinition definition) {
			super(report, row, definition);
		}
	}
}
