package ch.talterio.jastine.form.field;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button of a page without a cell, with a normal icon and one for the focus.
 */
public class IconButton extends JButton implements ValueEditor {

	private final Icon normalIcon;

	public IconButton(Icon normalIcon, Icon rolloverIcon) {
		this.normalIcon = normalIcon;
		setIcon(normalIcon);
		setRolloverIcon(rolloverIcon);
	}

	public Icon getNormalIcon() {
		return normalIcon;
	}

	/**
	 * a button holds no value; its command stands for it
	 */
	public Object getValue() {
		return getActionCommand();
	}
}
