package ch.talterio.jastine.view;

import ch.talterio.jastine.form.field.ReportCell;
import ch.talterio.jastine.model.CellContent;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Textdokument eines Eingabefeldes: es nimmt nicht mehr Zeichen auf, als die gebundene Zelle
 * fasst (Zeichen darüber hinaus werden mit einem Beep verworfen). In formatierten Feldern zählen
 * nur Buchstaben und Ziffern, nicht die Zeichen des Formats.
 */
public class BaseInputField extends PlainDocument {
	private CellContent content;
	private boolean formatted;

	public BaseInputField(ReportCell cell, CellContent content, boolean formatted) {
		this.content = content;
		this.formatted = formatted;
	}

	public BaseInputField(Component component, int sumFieldPosition, CellContent content) {
		this.content = content;
	}

	/**
	 * The limit follows the newly bound cell.
	 */
	public void setCellContent(CellContent content) {
		this.content = content;
	}

	/**
	 * @see javax.swing.text.Document#insertString
	 */
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		int max = content != null ? content.getMaxTextLength() : -1;
		if (str == null || max < 0) {
			super.insertString(offset, str, attr);
			return;
		}
		int free = max - count(getText(0, getLength()));
		StringBuffer accepted = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (formatted && !Character.isLetterOrDigit(c)) {
				accepted.append(c);
			} else if (free > 0) {
				accepted.append(c);
				free--;
			}
		}
		if (accepted.length() < str.length()) {
			Toolkit.getDefaultToolkit().beep();
		}
		super.insertString(offset, accepted.toString(), attr);
	}

	private int count(String text) {
		if (!formatted) {
			return text.length();
		}
		int n = 0;
		for (int i = 0; i < text.length(); i++) {
			if (Character.isLetterOrDigit(text.charAt(i))) {
				n++;
			}
		}
		return n;
	}
}
