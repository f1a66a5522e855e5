package ch.talterio.jastine.view;

import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.FieldDefinition;
import ch.talterio.jastine.model.FormElementNode;
import ch.talterio.jastine.view.form.field.FieldEditor;

/**
 * Erzeugt die Editoren der Tabellenzellen. Ein Modell kann in der Tabellendefinition eine eigene
 * Fabrik nennen (FieldDefinition.getEditorFactoryClass, mit öffentlichem Konstruktor ohne
 * Argumente); sonst gilt DefaultCellEditorFactory.
 */
public interface CellEditorFactory {

	/**
	 * Creates the editor of one cell; never null. The editor is a Component.
	 *
	 * @param parent the wrapper the editor will be shown in
	 * @param column the column of the definition (for column-mapped sources the model column)
	 * @param node the cell to edit
	 */
	FieldEditor createEditor(ComponentWrapper parent, DataTable table, FieldDefinition definition, int column, FormElementNode node);
}
