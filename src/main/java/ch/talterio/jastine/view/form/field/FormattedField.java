package ch.talterio.jastine.view.form.field;

import ch.talterio.jfw.gui.JfwTextField;

import java.text.Format;
import java.text.ParsePosition;

/**
 * Textfeld mit einem Format. Gesetzter Text, den das Format ganz lesen kann, wird in der Form des
 * Formats angezeigt; setText(getText()) formatiert den Text also neu. Anderer Text bleibt, wie er
 * eingegeben wurde, damit die Zelle ihn prüfen und melden kann.
 */
public class FormattedField extends JfwTextField {
	private final Format format;

	/**
	 * A null format leaves every text as it is.
	 */
	public FormattedField(Format format) {
		this.format = format;
	}

	public Format getFormat() {
		return format;
	}

	public void setText(String text) {
		Object value = parse(text);
		super.setText(value != null ? format.format(value) : text);
	}

	/**
	 * The value of the whole text in the format, or null if the format does not read all of it.
	 */
	protected Object parse(String text) {
		if (format == null || text == null || text.trim().length() == 0) {
			return null;
		}
		ParsePosition position = new ParsePosition(0);
		Object value = format.parseObject(text.trim(), position);
		return position.getIndex() == text.trim().length() ? value : null;
	}
}
