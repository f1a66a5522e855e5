package ch.talterio.jastine.form.field;

import ch.talterio.jfw.swing.TextDisplay;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Shows the value of a cell on a button, which opens the dialog of the cell's table.
 */
public class DialogField extends JButton implements ValueEditor, TextDisplay {

	public DialogField() {
		setHorizontalAlignment(SwingConstants.LEFT);
	}

	public void setDisplayText(String text) {
		setText(text);
	}

	public Object getValue() {
		return getText();
	}
}
