package ch.talterio.jastine.model;

import java.util.Iterator;

/**
 * Zeile einer Tabelle: ihre Zellen, nach Spaltennamen in Spaltenreihenfolge.
 */
public class Row extends Group {

	private int editDepth = 0;

	public Row(ReportSettings report, FormElementNode table, String name) {
		super(report, table, name);
	}

	/**
	 * True when no cell holds a value.
	 */
	public boolean isEmpty() {
		Iterator i = getChildren().values().iterator();
		while (i.hasNext()) {
			if (!((CellContent) i.next()).isBlank()) {
				return false;
			}
		}
		return true;
	}

	public CellContent getCell(String columnName) {
		return (CellContent) getChild(columnName);
	}

	/**
	 * Changes inside an edit bracket are announced once, when the bracket closes.
	 */
	public void beginEdit() {
		editDepth++;
	}

	public void endEdit() {
		if (editDepth > 0 && --editDepth == 0) {
			notifyChanged();
		}
	}

	/**
	 * Takes the row out of its table; its cells drop their observers.
	 */
	public void release() {
		Iterator i = getChildren().values().iterator();
		while (i.hasNext()) {
			((CellContent) i.next()).deleteObservers();
		}
		deleteObservers();
		detach();
	}
}
