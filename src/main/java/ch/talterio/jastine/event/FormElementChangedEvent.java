package ch.talterio.jastine.event;

import java.awt.Component;

import ch.talterio.jfw.event.Event;

/**
 * Der Fokus ist auf ein anderes Eingabefeld gewechselt.
 */
public class FormElementChangedEvent extends Event {

	/**
	 * @param field das neue Eingabefeld; kein Empfänger fragt danach, daher wird es nicht gehalten
	 */
	public FormElementChangedEvent(Component field) {
	}
}
