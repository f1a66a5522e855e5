package ch.talterio.jastine.form.field;

import ch.talterio.jfw.swing.TextDisplay;

import javax.swing.JLabel;

/**
 * A read-only display of a predefined value. Dates are shown in the date format
 * of the given index.
 */
public class PredefinedField extends JLabel implements ValueEditor, TextDisplay {

	private final int dateFormatIndex;

	public PredefinedField() {
		this(2);
	}

	public PredefinedField(int dateFormatIndex) {
		this.dateFormatIndex = dateFormatIndex;
	}

	public int getDateFormatIndex() {
		return dateFormatIndex;
	}

	public void setDisplayText(String text) {
		setText(text);
	}

	public Object getValue() {
		return getText();
	}
}
