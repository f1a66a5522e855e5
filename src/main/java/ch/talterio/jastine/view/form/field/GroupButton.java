package ch.talterio.jastine.view.form.field;

import ch.talterio.jastine.form.field.ValueEditor;
import ch.talterio.jfw.swing.ValueComponent;

import java.text.Format;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JRadioButton;

/**
 * Optionsfeld, das zu einer benannten Gruppe gehört. Die Seite fasst alle Knöpfe mit demselben
 * Gruppennamen in einer ButtonGroup zusammen, sodass nur einer gewählt sein kann. Als Editor
 * eines Feldes zeigt es den Ja/Nein-Wert seiner Zelle.
 */
public class GroupButton extends JRadioButton implements ValueEditor, ValueComponent {
	private final String groupName;

	/**
	 * A null group name leaves the button outside every group.
	 */
	public GroupButton(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setFormat(Format format) {
		// a radio button shows no value text
	}

	/**
	 * On for yes. A group keeps its chosen button on, so it is cleared when that one is set off.
	 */
	public void setValue(Object value) {
		boolean on = Boolean.TRUE.equals(value);
		ButtonGroup group = ((DefaultButtonModel) getModel()).getGroup();
		if (!on && isSelected() && group != null) {
			group.clearSelection();
		}
		setSelected(on);
	}

	public Object getValue() {
		return Boolean.valueOf(isSelected());
	}
}
