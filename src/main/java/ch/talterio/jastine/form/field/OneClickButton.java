package ch.talterio.jastine.form.field;

import ch.talterio.jfw.swing.Validatable;
import ch.talterio.jfw.swing.ValueComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Format;

import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * A toggle button whose click is taken over into the cell at once, without
 * waiting for the focus to leave it.
 */
public class OneClickButton extends JToggleButton implements ValueEditor, ValueComponent {

	public OneClickButton() {
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Validatable field = (Validatable)SwingUtilities.getAncestorOfClass(Validatable.class, OneClickButton.this);
				if(field != null && !field.commitInput())
					field.showValidation();
			}
		});
	}

	public void setFormat(Format format) {
		// a toggle shows no value text, so there is nothing to format
	}

	public void setValue(Object value) {
		setSelected(SwitchField.isOn(value));
	}

	public Object getValue() {
		return Boolean.valueOf(isSelected());
	}
}
