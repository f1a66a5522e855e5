package ch.talterio.jastine.view;

import ch.talterio.jfw.ui.CompoundField;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Hülle des Editors einer Tabellenzelle: ein Editor, oder zwei untereinander für verknüpfte
 * Felder. Den Fokus und die Tasten, die die Tabelle ihrem Editor gibt, reicht sie an den ersten
 * Editor weiter.
 */
public class ComponentWrapper extends JPanel {
	private boolean forwarding = false;

	public ComponentWrapper() {
		super(new GridLayout(0, 1));
	}

	public void addComponent(Component component) {
		add(component);
	}

	/**
	 * The first editor, or null while there is none.
	 */
	public Component unwrap() {
		return getComponentCount() == 0 ? null : getComponent(0);
	}

	public void requestFocus() {
		if (unwrap() != null) {
			unwrap().requestFocus();
		} else {
			super.requestFocus();
		}
	}

	public boolean requestFocusInWindow() {
		return unwrap() != null ? unwrap().requestFocusInWindow() : super.requestFocusInWindow();
	}

	/**
	 * A key typed while the table still has the focus starts the edit; it goes on to the first
	 * editor, so that it is not lost. The table hands it on again from there, which the flag stops.
	 */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		Component editor = unwrap();
		if (condition != WHEN_FOCUSED || forwarding || editor == null) {
			return super.processKeyBinding(ks, e, condition, pressed);
		}
		if (editor instanceof CompoundField) {
			editor = ((CompoundField) editor).getEditor();
		}
		forwarding = true;
		try {
			return SwingUtilities.processKeyBindings(new KeyEvent(editor, e.getID(), e.getWhen(), e.getModifiers(),
					e.getKeyCode(), e.getKeyChar(), e.getKeyLocation()));
		} finally {
			forwarding = false;
		}
	}
}
