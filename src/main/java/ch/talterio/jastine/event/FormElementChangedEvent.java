package ch.talterio.jastine.event;

import java.awt.Component;

import ch.talterio.jfw.event.Event;

/**
 * Der Fokus ist auf ein anderes Eingabefeld gewechselt.
 */
public class FormElementChangedEvent extends Event {

	private final Component field;

	public FormElementChangedEvent(Component field) {
		this.field = field;
	}

	public Component getField() {
		return field;
	}
}
