package ch.talterio.jastine.event;

import ch.talterio.jfw.event.Event;

/**
 * Die Sitzung des Steuermodells hat geändert. Typ 1: ein neues Steuermodell ist aktiv.
 */
public class SessionEvent extends Event {

	private final int type;

	public SessionEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
