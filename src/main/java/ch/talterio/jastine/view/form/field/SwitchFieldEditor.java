package ch.talterio.jastine.view.form.field;

import ch.talterio.jastine.model.CellContent;
import ch.talterio.jfw.gui.ToggleableField;

import java.text.Format;

/**
 * Editor einer Zelle, die zwischen automatischem und manuellem Wert umschaltet. Ein Doppelklick
 * schaltet um; bearbeitbar ist sie nur im manuellen Modus.
 */
public class SwitchFieldEditor extends TextFieldEditor implements ToggleableField {

	public SwitchFieldEditor(CellContent cell, Format format) {
		super(cell, format);
	}
}
