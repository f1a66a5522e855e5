package ch.talterio.jastine.view.form.field.border;

import java.awt.Insets;

/**
 * A table editor that states whether it wants a border in accessible mode, and
 * with which insets.
 */
public interface BorderedComponent {

	boolean isBorderVisible();

	/**
	 * the space around the editor inside its border, null for none
	 */
	Insets getBorderInsets();
}
