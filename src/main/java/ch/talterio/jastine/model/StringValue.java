/*
 * Text cell: any input is stored as its string form, and a string longer than the field's maximum
 * text length is rejected with a length message.
 */
package ch.talterio.jastine.model;

import ch.talterio.jastine.view.ValidationMessage;

/**
 * Textzelle.
 */
public class StringValue extends CellContent {

	public StringValue(ReportSettings report, FormElementNode parent, FieldDefinition definition) {
		super(report, parent, definition);
	}

	public int getDatatype() {
		return 2;
	}

	protected Object convert(Object input) {
		return input.toString();
	}

	/**
	 * A negative maximum means no limit; with max 5, "abcdef" (6 characters) yields
	 * _ValidationLength with 5 as its argument.
	 */
	protected ValidationMessage checkLimits(Object checked) {
		int max = getMaxTextLength();
		if (max >= 0 && ((String) checked).length() > max) {
			return new ValidationMessage("_ValidationLength", new Object[] { new Integer(max) });
		}
		return null;
	}

	static class InRow extends StringValue implements CellValue {
		InRow(ReportSettings report, FormElementNode row, FieldDefinition definition) {
			super(report, row, definition);
		}
	}
}
