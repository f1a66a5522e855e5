package ch.talterio.jastine.event;

import ch.talterio.jfw.event.Event;

/**
 * Die Aktion einer Zelle des Steuermodells wurde ausgeführt.
 */
public class MethodCallEvent extends Event {

	private final String taxModelPath;

	public MethodCallEvent(String taxModelPath) {
		this.taxModelPath = taxModelPath;
	}

	public String getTaxModelPath() {
		return taxModelPath;
	}
}
