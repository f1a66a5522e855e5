package ch.talterio.jastine.view.form.field;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Zeigt einen mehrzeiligen Text einer Zelle umbrochen und rollbar an. Die Tabelle übernimmt aus
 * ihm keinen Wert, darum ist er nur zum Lesen.
 */
public class TextAreaEditor extends JScrollPane implements FieldEditor {
	private final ContentArea textArea = new ContentArea();

	public TextAreaEditor() {
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		setViewportView(textArea);
	}

	public ContentArea getTextArea() {
		return textArea;
	}

	public Object getValue() {
		return textArea.getText();
	}

	/**
	 * The text area, shown from its first line.
	 */
	public static class ContentArea extends JTextArea {

		public void setContent(String content) {
			setText(content == null ? "" : content);
			setCaretPosition(0);
		}
	}
}
