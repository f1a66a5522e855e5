package ch.talterio.jastine.model;

/**
 * Tabellenquelle, deren Spalten einem Ausschnitt der Spalten der Definition entsprechen.
 */
public interface ColumnMappedTableSource extends TableSource {

	/**
	 * The column of the definition that a shown column displays.
	 */
	int toModelColumn(int viewColumn);
}
