package ch.talterio.jastine.event;

import ch.talterio.jfw.event.Event;

/**
 * Zeilen einer Tabelle wurden verändert. Typen: 1 einfügen, 2 entfernen, 3 verschieben,
 * 4 anhängen.
 */
public class TableRowEvent extends Event {

	private String taxModelPath;
	private int type;
	private int row;
	private int rowEnd;
	private int rowTo;

	/** Pfad der Tabelle im Steuermodell. */
	public void setTaxModelPath(String taxModelPath) {
		this.taxModelPath = taxModelPath;
	}

	public String getTaxModelPath() {
		return taxModelPath;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/** Betroffene (erste) Zeile. */
	public void setRow(int row) {
		this.row = row;
	}

	public int getRow() {
		return row;
	}

	/** Letzte verschobene Zeile. */
	public void setRowEnd(int rowEnd) {
		this.rowEnd = rowEnd;
	}

	public int getRowEnd() {
		return rowEnd;
	}

	/** Zielzeile der Verschiebung. */
	public void setRowTo(int rowTo) {
		this.rowTo = rowTo;
	}

	public int getRowTo() {
		return rowTo;
	}
}
