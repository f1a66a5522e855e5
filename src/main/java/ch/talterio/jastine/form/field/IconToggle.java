package ch.talterio.jastine.form.field;

import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A check or radio label drawn with its own icons: one for the normal state,
 * one for the focus, and two for a mandatory field. A secondary icon may be
 * shown at its right end. A null icon stands for the look and feel's check icon.
 */
public class IconToggle extends SwitchField {

	private final Icon normalIcon;

	private final Icon rolloverIcon;

	private final Icon mandatoryNormalIcon;

	private final Icon mandatoryIcon;

	private Icon secondaryIcon = null;

	public IconToggle(Icon normalIcon, Icon rolloverIcon, Icon mandatoryNormalIcon, Icon mandatoryIcon) {
		this.normalIcon = normalIcon;
		this.rolloverIcon = rolloverIcon;
		this.mandatoryNormalIcon = mandatoryNormalIcon;
		this.mandatoryIcon = mandatoryIcon;
		setIcon(normalIcon);
	}

	public Icon getNormalIcon() {
		return normalIcon;
	}

	public Icon getRolloverIcon() {
		return rolloverIcon;
	}

	public Icon getMandatoryNormalIcon() {
		return mandatoryNormalIcon;
	}

	public Icon getMandatoryIcon() {
		return mandatoryIcon;
	}

	public void setSecondaryIcon(Icon secondaryIcon) {
		this.secondaryIcon = secondaryIcon;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(secondaryIcon != null) {
			secondaryIcon.paintIcon(this, g, getWidth() - secondaryIcon.getIconWidth(),
					(getHeight() - secondaryIcon.getIconHeight()) / 2);
		}
	}
}
