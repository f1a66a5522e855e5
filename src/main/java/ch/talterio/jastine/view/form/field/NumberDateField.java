package ch.talterio.jastine.view.form.field;

import ch.talterio.jastine.model.CellContent;
import ch.talterio.jfw.tools.DateConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Datumsfeld, in das ein Datum auch als Ziffernfolge eingegeben werden kann: "311224" oder
 * "31122024" ergeben den 31.12.2024. Sein Wert ist ein Datum; das Datum der Zelle zeigt es selbst
 * an.
 */
public class NumberDateField extends DateTextField {

	public NumberDateField(CellContent cell, int dateStyle) {
		super(cell, dateStyle);
		setDisplayText(cell.getDateValue() == null ? "" : getFormat().format(DateConverter.toDate(cell.getDateValue())));
	}

	public Object getValue() {
		String text = getText().trim();
		if (text.matches("\\d{6}|\\d{8}")) {
			SimpleDateFormat digits = new SimpleDateFormat(text.length() == 6 ? "ddMMyy" : "ddMMyyyy");
			digits.setLenient(false);
			try {
				return digits.parse(text);
			} catch (ParseException e) {
				return text;
			}
		}
		return super.getValue();
	}
}
