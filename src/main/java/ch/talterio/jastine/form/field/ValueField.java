package ch.talterio.jastine.form.field;

import ch.talterio.jastine.value.ListValue;

import javax.swing.JTextField;

/**
 * The display of a list value. It can't take the focus.
 */
public class ValueField extends JTextField implements ValueEditor {

	private ListValue value = null;

	public ValueField() {
		setEditable(false);
		setFocusable(false);
	}

	public void setValue(ListValue value) {
		this.value = value;
		setText(value == null ? "" : value.toString());
	}

	public Object getValue() {
		return value;
	}
}
