package ch.talterio.jastine.model;

/**
 * Tabelle des Steuermodells: Zeilen von Zellen, nach Spaltennamen adressierbar.
 */
public interface DataTable extends TableSource {

	String getName();

	/** The path in the tax model. */
	String getId();

	int getMinRows();

	int getMaxRows();

	void setCurrentIndex(int row);

	Row getRowAt(int row);

	int indexOfRow(Row row);

	int indexOfColumn(String columnName);

	FormElementNode getCellByColumn(int row, String columnName);

	TableSource getSource();

	boolean addRow();

	void insertRow(int row);

	void removeRow(int row);

	void moveRow(int start, int end, int to);

	/** The key under which DataElements finds the table's FieldDefinition. */
	Object getDefinitionKey();

	/** The key of the field that defines the table's dialog, or null. */
	String getTableDialogName();
}
