package ch.talterio.jastine.event;

import ch.talterio.jfw.event.Event;

/**
 * Ein Wert einer Zelle des Steuermodells wurde gesetzt.
 * <p>
 * Silent heisst: ohne Benachrichtigung der Beobachter. Regular heisst: eine gewöhnliche
 * Änderung, nicht ein erzwungener Wert.
 */
public class FieldEvent extends Event {

	private final String taxModelPath;
	private final Object value;
	private final boolean silent;
	private final boolean regularChange;

	/**
	 * @param value der neue Wert; ein Datum als Text "dd.MM.yyyy"
	 */
	public FieldEvent(String taxModelPath, Object value, boolean silent, boolean regularChange) {
		this.taxModelPath = taxModelPath;
		this.value = value;
		this.silent = silent;
		this.regularChange = regularChange;
	}

	public String getTaxModelPath() {
		return taxModelPath;
	}

	public Object getValue() {
		return value;
	}

	public boolean isSilent() {
		return silent;
	}

	public boolean isRegularChange() {
		return regularChange;
	}
}
