package ch.talterio.jastine.view.form.field;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.CellContent;

import java.text.DateFormat;

/**
 * Datumsfeld, das das Datum in seinem eigenen Stil des Modells zeigt und liest
 * (DataElements.getDateFormat).
 */
public class DateTextField extends TextFieldEditor {
	private final int dateStyle;

	public DateTextField(CellContent cell, int dateStyle) {
		super(cell, createFormat(dateStyle));
		this.dateStyle = dateStyle;
	}

	private static DateFormat createFormat(int dateStyle) {
		DateFormat format = TaxManager.getInstance().getDataElements().getDateFormat(dateStyle);
		format.setLenient(false);
		return format;
	}

	public int getDateStyle() {
		return dateStyle;
	}

	/**
	 * The date the style reads, else the text as typed, which the cell checks itself.
	 */
	public Object getValue() {
		Object date = parse(getText());
		return date != null ? date : getText();
	}
}
