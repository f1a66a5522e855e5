/*
 * A yes/no cell whose convert turns Booleans, numbers and the words true or false into a Boolean.
 */
package ch.talterio.jastine.model;

/**
 * Ja/Nein-Zelle; der Wert ist ein Boolean.
 */
public class BooleanValue extends CellContent {

	public BooleanValue(ReportSettings report, FormElementNode parent, FieldDefinition definition) {
		super(report, parent, definition);
	}

	public int getDatatype() {
		return 4;
	}

	/**
	 * Booleans, "true"/"false", and numbers (0 is no).
	 */
	protected Object convert(Object input) {
		if (input instanceof Boolean) {
			return input;
		}
		if (input instanceof Number) {
			// Any nonzero number, such as 0.5 or -1, is yes.
			return Boolean.valueOf(((Number) input).doubleValue() != 0);
		}
		String text = input.toString().trim();
		// Case and surrounding blanks are ignored, but any other text, such as yes or 1, is
		// refused.
		if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
			return Boolean.valueOf(text);
		}
		throw new IllegalArgumentException("Not yes or no: " + input);
	}

	static class InRow extends BooleanValue implements CellValue {
		InRow(ReportSettings report, FormElementNode row, FieldDefinition definition) {
			super(report, row, definition);
		}
	}
}
