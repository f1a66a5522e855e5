package ch.talterio.jastine.view.form.field.support;

import ch.talterio.jastine.form.field.InputField;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/**
 * An editor that prints the value of its field itself, instead of the field's
 * own text drawing.
 */
public interface PrintableComponent {

	/**
	 * prints in points, with the font and colour of the field already set
	 */
	void print(Graphics2D graphics, InputField field, PageFormat pageFormat);
}
