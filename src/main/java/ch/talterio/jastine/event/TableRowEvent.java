package ch.talterio.jastine.event;

import ch.talterio.jfw.event.Event;

/**
 * Zeilen einer Tabelle wurden verändert. Typen: 1 einfügen, 2 entfernen, 3 verschieben,
 * 4 anhängen.
 */
public class TableRowEvent extends Event {

	private String source;
	private int type;
	private int index;
	private int target;
	private int count;

	/** Pfad der Tabelle im Steuermodell. */
	public void setSource(String source) {
		this.source = source;
	}

	public String getTaxModelPath() {
		return source;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/** Betroffene (erste) Zeile. */
	public void setIndex(int index) {
		this.index = index;
	}

	public int getRow() {
		return index;
	}

	/** Letzte verschobene Zeile. */
	public void setTarget(int target) {
		this.target = target;
	}

	public int getRowEnd() {
		return target;
	}

	/** Zielzeile der Verschiebung. */
	public void setCount(int count) {
		this.count = count;
	}

	public int getRowTo() {
		return count;
	}
}
