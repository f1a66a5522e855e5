package ch.talterio.jastine.form.field;

import javax.swing.border.Border;

/**
 * An editor that is drawn with a framework field border.
 */
public interface BorderedField {

	/**
	 * the style of the border, one of the FieldBorder styles
	 */
	int getBorderStyle();

	void setBorder(Border border);
}
