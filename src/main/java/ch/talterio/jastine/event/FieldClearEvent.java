package ch.talterio.jastine.event;

import ch.talterio.jfw.event.Event;

/**
 * Der Wert einer Zelle des Steuermodells wurde gelöscht.
 */
public class FieldClearEvent extends Event {

	private final String taxModelPath;

	public FieldClearEvent(String taxModelPath) {
		this.taxModelPath = taxModelPath;
	}

	public String getTaxModelPath() {
		return taxModelPath;
	}
}
