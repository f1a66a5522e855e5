package ch.talterio.jastine.form.field;

import javax.swing.Icon;

/**
 * An icon toggle of a cell that shows its rollover icon while it has the focus.
 */
public class RolloverIconField extends OneClickButton {

	private final Icon normalIcon;

	public RolloverIconField(Icon normalIcon, Icon rolloverIcon) {
		this.normalIcon = normalIcon;
		setIcon(normalIcon);
		setRolloverIcon(rolloverIcon);
	}

	public Icon getNormalIcon() {
		return normalIcon;
	}
}
