package ch.talterio.jastine.view.form.field.border;

import ch.talterio.jastine.view.form.field.support.FocusBorder;
import ch.talterio.jastine.view.form.field.support.FocusGroup;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.SwingUtilities;

/**
 * The border of the editors in accessible mode. Without a focus group it shows
 * the focus of the bordered component itself, or of a component inside it.
 */
public class EditorBorder extends FocusBorder {

	public EditorBorder(FocusGroup group) {
		super(group);
	}

	protected boolean isFocused(Component c) {
		if(group != null)
			return super.isFocused(c);
		Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		return owner != null && SwingUtilities.isDescendingFrom(owner, c);
	}
}
