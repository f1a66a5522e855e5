package ch.talterio.jastine.form.field;

import ch.talterio.jfw.gui.JfwCheckBox;
import ch.talterio.jfw.swing.ValueComponent;

import java.text.Format;

import javax.swing.JToggleButton;

/**
 * An on/off switch for a yes/no cell, or for a number cell holding 1 or 0.
 */
public class SwitchField extends JfwCheckBox implements ValueEditor, ValueComponent {

	/**
	 * a switch that is not editable keeps its look, but can't be switched by the user
	 */
	private boolean editableValue = true;

	public SwitchField() {
		setModel(new JToggleButton.ToggleButtonModel() {
			public void setPressed(boolean pressed) {
				if(editableValue || !pressed)
					super.setPressed(pressed);
			}
		});
	}

	public void setEditableValue(boolean editableValue) {
		this.editableValue = editableValue;
	}

	public void setFormat(Format format) {
		// a switch shows no text, so there is nothing to format
	}

	public void setValue(Object value) {
		setSelected(isOn(value));
	}

	public Object getValue() {
		return Boolean.valueOf(isSelected());
	}

	/**
	 * true for the value yes, and for the number 1
	 */
	static boolean isOn(Object value) {
		if(value instanceof Boolean)
			return ((Boolean)value).booleanValue();
		return value instanceof Number && ((Number)value).doubleValue() == 1.0;
	}
}
