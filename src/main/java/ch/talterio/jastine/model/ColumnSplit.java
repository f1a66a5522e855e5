package ch.talterio.jastine.model;

/**
 * Teile einer Tabelle mit fixierten Spalten.
 */
public interface ColumnSplit {

	/** The scrolling part: the columns after the frozen ones. */
	int MAIN = LimitedTableModel.FROM_LIMIT;

	/** The frozen leading columns. */
	int FROZEN = LimitedTableModel.UP_TO_LIMIT;
}
