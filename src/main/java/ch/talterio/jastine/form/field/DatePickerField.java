package ch.talterio.jastine.form.field;

import ch.talterio.jfw.gui.DateChooser;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JFormattedTextField;

/**
 * The date editor of a field: the date is typed, or picked from the calendar of
 * the button. Its text field takes the focus, so the field's listeners, verifier,
 * colours and focus are those of the text field.
 */
public class DatePickerField extends DateChooser implements ValueEditor, VerifiedField {

	/**
	 * the typed date; text that is no date is handed on as text, so that the cell reports it
	 */
	public Object getValue() {
		JFormattedTextField text = getTextComponent();
		if(text.getText().trim().length() == 0)
			return null;
		try {
			text.commitEdit();
		} catch(ParseException e) {
			return text.getText();
		}
		return text.getValue();
	}

	public void setInputVerifier(InputVerifier verifier) {
		getTextComponent().setInputVerifier(verifier);
	}

	/**
	 * an editor that is not enabled shows the date only
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setEditMode(enabled);
	}

	public synchronized void addFocusListener(FocusListener l) {
		getTextComponent().addFocusListener(l);
	}

	public synchronized void removeFocusListener(FocusListener l) {
		getTextComponent().removeFocusListener(l);
	}

	public synchronized void addMouseListener(MouseListener l) {
		getTextComponent().addMouseListener(l);
	}

	public void setFocusable(boolean focusable) {
		if(getTextComponent() != null)
			getTextComponent().setFocusable(focusable);
	}

	public boolean hasFocus() {
		return getTextComponent().hasFocus();
	}

	public boolean requestFocusInWindow() {
		return getTextComponent().requestFocusInWindow();
	}

	public void setFont(Font font) {
		super.setFont(font);
		if(getTextComponent() != null)
			getTextComponent().setFont(font);
	}

	public void setBackground(Color bg) {
		super.setBackground(bg);
		if(getTextComponent() != null)
			getTextComponent().setBackground(bg);
	}

	public void setForeground(Color fg) {
		super.setForeground(fg);
		if(getTextComponent() != null)
			getTextComponent().setForeground(fg);
	}
}
