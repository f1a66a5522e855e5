package ch.talterio.jastine.form.field;

import ch.talterio.jastine.view.form.field.support.PrintableComponent;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

/**
 * A multi-line text editor, whose text wraps at word ends. It prints its text
 * on as many lines as the field holds.
 */
public class WrappedTextField extends JTextArea implements ValueEditor, PrintableComponent {

	public WrappedTextField() {
		setLineWrap(true);
		setWrapStyleWord(true);
		// Tab and Shift-Tab move on to the next field, as in the other fields of the page
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
	}

	/**
	 * the text component of the field; the area is its own text component
	 */
	public WrappedTextField getTextField() {
		return this;
	}

	/**
	 * shows the text of the cell, from its start
	 */
	public void setFormattedText(String text) {
		setText(text == null ? "" : text);
		setCaretPosition(0);
	}

	public Object getValue() {
		return getText();
	}

	public void print(Graphics2D graphics, InputField field, PageFormat pageFormat) {
		FontMetrics fm = graphics.getFontMetrics();
		float x = field.getTextX() + field.getPadding();
		float top = field.getBottomY();
		float bottom = top + field.getFieldRect().height / 1.3F;
		float width = field.getFieldRect().width / 1.3F - 2 * field.getPadding();

		List lines = wrap(field.getDisplayText(), fm, width);
		float y = top + fm.getAscent();
		for(int i = 0; i < lines.size() && y + fm.getDescent() <= bottom; i++) {
			graphics.drawString((String)lines.get(i), x, y);
			y += fm.getHeight();
		}
	}

	/**
	 * breaks the text into lines at its line ends, and at the last blank that
	 * keeps a line within the width. A word longer than the width stands alone.
	 */
	private static List wrap(String text, FontMetrics fm, float width) {
		List lines = new ArrayList();
		String[] paragraphs = text.split("\n", -1);
		for(int p = 0; p < paragraphs.length; p++) {
			String[] words = paragraphs[p].split(" ");
			String line = "";
			for(int i = 0; i < words.length; i++) {
				String next = line.length() == 0 ? words[i] : line + " " + words[i];
				if(line.length() > 0 && fm.stringWidth(next) > width) {
					lines.add(line);
					line = words[i];
				} else {
					line = next;
				}
			}
			lines.add(line);
		}
		return lines;
	}
}
