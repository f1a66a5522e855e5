package ch.talterio.jastine.view.form.field;

import ch.talterio.jfw.gui.DirtyAware;
import ch.talterio.jfw.model.ElementListModel;
import ch.talterio.jfw.model.ListItem;
import ch.talterio.jfw.swing.FormComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

/**
 * Auswahlfeld für Zellen mit einer Werteliste. Sein Wert ist der Schlüssel des gewählten
 * Eintrags. Nur eine Auswahl des Benutzers macht es geändert, nicht das Setzen des Werts.
 */
public class ChoiceFieldEditor extends FormComboBox implements FieldEditor, DirtyAware {
	private boolean dirty = false;
	private boolean selecting = false;

	/**
	 * @param items the ListItems of the value list
	 */
	public ChoiceFieldEditor(List items) {
		setModel(new ElementListModel(items));
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!selecting) {
					dirty = true;
				}
			}
		});
	}

	public void selectNumber(int number) {
		selecting = true;
		try {
			super.selectNumber(number);
		} finally {
			selecting = false;
		}
	}

	public void selectText(String value) {
		selecting = true;
		try {
			super.selectText(value);
		} finally {
			selecting = false;
		}
	}

	/**
	 * The key of the chosen entry; null when nothing is chosen.
	 */
	public Object getValue() {
		Object item = getSelectedItem();
		return item instanceof ListItem ? ((ListItem) item).getKey() : item;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
