package ch.talterio.jastine.view.form.field;

import ch.talterio.jastine.types.LookupValue;

import javax.swing.JTextField;

/**
 * Zeigt einen nachgeschlagenen Wert: den Schlüssel und den Text dazu. Die Tabelle übernimmt aus
 * ihm keinen Wert, darum ist es nur zum Lesen.
 */
public class LookupField extends JTextField implements FieldEditor {
	private LookupValue lookupValue;

	public LookupField() {
		setEditable(false);
	}

	public void setLookupValue(LookupValue value) {
		lookupValue = value;
		setText(value.getKey() + " " + value.getText());
	}

	public Object getValue() {
		return lookupValue;
	}
}
