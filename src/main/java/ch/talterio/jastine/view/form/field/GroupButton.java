package ch.talterio.jastine.view.form.field;

import javax.swing.JRadioButton;

/**
 * Optionsfeld, das zu einer benannten Gruppe gehört. Die Seite fasst alle Knöpfe mit demselben
 * Gruppennamen in einer ButtonGroup zusammen, sodass nur einer gewählt sein kann.
 */
public class GroupButton extends JRadioButton {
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
}
