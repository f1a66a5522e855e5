package ch.talterio.jastine.view.form.field.support;

import java.awt.Insets;

/**
 * An editor that shows status icons, takes its own border in accessible mode,
 * and hides when its field is too small for it.
 */
public interface CustomizableComponent {

	boolean showsStatusIcon();

	boolean hasCustomBorder();

	/**
	 * the space around the editor inside its custom border, null for none
	 */
	Insets getCustomInsets();

	/**
	 * false if the editor can't be used at this size, in pixels
	 */
	boolean fitsSize(int w, int h);
}
