package ch.talterio.jastine.form.field;

import ch.talterio.jfw.swing.TextDisplay;

import javax.swing.JLabel;

/**
 * A label inside a field, drawn in the label colours: its own text, or the text
 * of its cell.
 */
public class LabelField extends JLabel implements ValueEditor, TextDisplay {

	public LabelField(String text) {
		super(text);
		setOpaque(true);
	}

	public void setDisplayText(String text) {
		setText(text);
	}

	public Object getValue() {
		return getText();
	}
}
