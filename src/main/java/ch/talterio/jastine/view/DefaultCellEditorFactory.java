package ch.talterio.jastine.view;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.FieldDefinition;
import ch.talterio.jastine.model.FormElementNode;
import ch.talterio.jastine.model.NumericValue;
import ch.talterio.jastine.types.LookupValue;
import ch.talterio.jastine.view.form.field.ButtonFieldEditor;
import ch.talterio.jastine.view.form.field.CheckEditor;
import ch.talterio.jastine.view.form.field.ChoiceFieldEditor;
import ch.talterio.jastine.view.form.field.FieldEditor;
import ch.talterio.jastine.view.form.field.LookupField;
import ch.talterio.jastine.view.form.field.NumberDateField;
import ch.talterio.jastine.view.form.field.SwitchFieldEditor;
import ch.talterio.jastine.view.form.field.TextAreaEditor;
import ch.talterio.jastine.view.form.field.TextFieldEditor;

import java.text.Format;

/**
 * Wählt den Editor nach der Zelle: Ja/Nein-Zellen ein Kontrollkästchen, Zellen mit Werteliste
 * ein Auswahlfeld, Daten ein Datumsfeld, nachgeschlagene Werte und mehrzeilige Texte eine
 * Anzeige, umschaltbare Zellen ein umschaltbares Textfeld, Zellen mit einer Aktion ein Textfeld
 * mit Knopf, alle übrigen ein Textfeld, Zahlen in ihrem Format.
 */
public class DefaultCellEditorFactory implements CellEditorFactory {

	public FieldEditor createEditor(ComponentWrapper parent, DataTable table, FieldDefinition definition, int column, FormElementNode node) {
		if (!(node instanceof CellContent)) {
			return new TextFieldEditor(null, null);
		}
		CellContent cell = (CellContent) node;
		Object value = cell.getObjectValue();
		Format format = cell instanceof NumericValue ? ((NumericValue) cell).getFormat() : null;
		if (cell.getDatatype() == 4) {
			return new CheckEditor();
		} else if (cell.getFunctionName() != null) {
			return new ChoiceFieldEditor(TaxManager.getInstance().getFunctionValue(cell.getFunctionName()));
		} else if (cell.getDatatype() == 1) {
			// style 2 is the display format of the model
			return new NumberDateField(cell, 2);
		} else if (value instanceof LookupValue) {
			return new LookupField();
		} else if (value instanceof String && ((String) value).indexOf('\n') >= 0) {
			return new TextAreaEditor();
		} else if (cell.isAutoManual()) {
			return new SwitchFieldEditor(cell, format);
		} else if (cell.getActions() != null) {
			return new ButtonFieldEditor(cell, format, cell.getActions()[0]);
		}
		return new TextFieldEditor(cell, format);
	}
}
