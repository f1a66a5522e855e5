package ch.talterio.jastine.view.form.field;

import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.view.form.field.border.BorderedComponent;

import java.awt.Insets;
import java.text.Format;

/**
 * Texteditor einer Tabellenzelle für Text und Zahlen. Zahlen stehen rechtsbündig im Format der
 * Zelle. Eingaben nimmt er nur an, solange die Zelle bearbeitbar ist (Flag 2); das folgt auch dem
 * Umschalten zwischen automatisch und manuell.
 */
public class TextFieldEditor extends FormattedField implements FieldEditor, BorderedComponent {
	private final CellContent cell;

	/**
	 * Without a cell the editor only shows its text.
	 */
	public TextFieldEditor(CellContent cell, Format format) {
		super(format);
		this.cell = cell;
		if (cell != null && cell.getDatatype() == 3) {
			setHorizontalAlignment(RIGHT);
		}
	}

	public boolean isEditable() {
		return super.isEditable() && cell != null && cell.hasFlag(2);
	}

	public Object getValue() {
		return getText();
	}

	public boolean isBorderVisible() {
		return true;
	}

	public Insets getBorderInsets() {
		return getMargin();
	}
}
