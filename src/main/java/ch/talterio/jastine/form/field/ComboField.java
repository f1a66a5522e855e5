package ch.talterio.jastine.form.field;

import ch.talterio.jfw.model.ElementListModel;
import ch.talterio.jfw.model.ListItem;
import ch.talterio.jfw.swing.FormComboBox;

/**
 * A choice from the value list of a function. The key of the chosen entry is
 * the value of the cell.
 */
public class ComboField extends FormComboBox implements ValueEditor, VerifiedField {

	public void setListModel(ElementListModel listModel) {
		setModel(listModel);
	}

	public Object getValue() {
		Object item = getSelectedItem();
		return item instanceof ListItem ? ((ListItem)item).getKey() : item;
	}
}
