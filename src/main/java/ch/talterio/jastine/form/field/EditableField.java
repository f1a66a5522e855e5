package ch.talterio.jastine.form.field;

import ch.talterio.jfw.gui.ValueField;

import java.text.ParseException;

/**
 * An editor of a value of any type, read and shown with the format of its cell,
 * with a framework field border.
 */
public class EditableField extends ValueField implements ValueEditor, BorderedField {

	private final int borderStyle;

	public EditableField(int borderStyle) {
		this.borderStyle = borderStyle;
	}

	public int getBorderStyle() {
		return borderStyle;
	}

	/**
	 * the typed value; text that the format can't read is handed on as text, so
	 * that the cell reports it
	 */
	public Object getValue() {
		if(getFormatter() == null) {
			return getText();
		}
		try {
			commitEdit();
		} catch(ParseException e) {
			return getText();
		}
		return super.getValue();
	}
}
