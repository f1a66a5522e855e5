package ch.talterio.jastine.view.form.field.support;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Treats a field panel and its editor as one focus unit. Its listeners hear when
 * the unit gains or loses the focus, and when the focus moves inside it.
 */
public class FocusGroup {

	public interface Listener {

		/**
		 * the group gained or lost the focus
		 */
		void focusChanged(FocusGroup group);

		/**
		 * the focus moved between components of the group
		 */
		void focusUpdated(FocusGroup group);
	}

	private final List listeners = new ArrayList();

	private final List components = new ArrayList();

	private boolean focused = false;

	/**
	 * the last focus event of a component of the group
	 */
	private FocusEvent focusEvent = null;

	private final FocusListener focusHandler = new FocusListener() {

		public void focusGained(FocusEvent e) {
			focusEvent = e;
			if(focused) {
				fire(false);
			} else {
				focused = true;
				fire(true);
			}
		}

		public void focusLost(FocusEvent e) {
			focusEvent = e;
			if(contains(e.getOppositeComponent())) {
				fire(false);
			} else if(focused) {
				focused = false;
				fire(true);
			}
		}
	};

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public void addComponent(Component component) {
		if(!components.contains(component)) {
			components.add(component);
			component.addFocusListener(focusHandler);
		}
	}

	public void removeComponent(JComponent component) {
		components.remove(component);
		component.removeFocusListener(focusHandler);
	}

	public boolean isFocused() {
		return focused;
	}

	public FocusEvent getFocusEvent() {
		return focusEvent;
	}

	/**
	 * true if the component is one of the group or inside one
	 */
	private boolean contains(Component component) {
		if(component == null)
			return false;
		for(Iterator i = components.iterator(); i.hasNext();) {
			if(SwingUtilities.isDescendingFrom(component, (Component)i.next()))
				return true;
		}
		return false;
	}

	private void fire(boolean changed) {
		Iterator i = new ArrayList(listeners).iterator();
		while(i.hasNext()) {
			Listener listener = (Listener)i.next();
			if(changed)
				listener.focusChanged(this);
			else
				listener.focusUpdated(this);
		}
	}
}
