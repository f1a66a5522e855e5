package ch.talterio.jastine.form.field;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.view.form.field.support.CustomizableComponent;
import ch.talterio.jfw.swing.ValueComponent;

import java.awt.FontMetrics;
import java.awt.Insets;
import java.text.Format;
import java.util.Date;

import javax.swing.JTextField;

/**
 * The single line text editor of a field, for texts, numbers and dates.
 * Numbers are shown with the format of their cell, dates with the default
 * date format of the model. The typed text is handed to the cell, which reads it.
 */
public class TextField extends JTextField implements ValueEditor, ValueComponent, CustomizableComponent {

	/**
	 * the text is checked against the format of the cell while it is typed
	 */
	private final boolean formatted;

	/**
	 * format of the value, null to show it as it is
	 */
	private Format format = null;

	public TextField() {
		this(false);
	}

	public TextField(boolean formatted) {
		this.formatted = formatted;
	}

	public boolean isFormatted() {
		return formatted;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	public void setValue(Object value) {
		if(value == null) {
			setText("");
		} else if(format != null) {
			setText(format.format(value));
		} else if(value instanceof Date) {
			setText(TaxManager.getInstance().getDataElements().getDateFormat(2).format((Date)value));
		} else {
			setText(value.toString());
		}
	}

	public Object getValue() {
		return getText();
	}

	public boolean showsStatusIcon() {
		return true;
	}

	public boolean hasCustomBorder() {
		return true;
	}

	public Insets getCustomInsets() {
		return new Insets(1, 2, 1, 2);
	}

	/**
	 * the field is shown only if at least one digit fits into it
	 */
	public boolean fitsSize(int w, int h) {
		FontMetrics fm = getFontMetrics(getFont());
		return w >= fm.charWidth('0') && h >= fm.getAscent();
	}
}
