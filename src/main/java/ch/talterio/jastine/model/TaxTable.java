package ch.talterio.jastine.model;

import java.util.Iterator;

/**
 * Tabelle des Steuermodells, deren Spalten eine FieldDefinition beschreibt.
 */
public class TaxTable extends RowTableModel {

	private final FieldDefinition definition;
	private int currentIndex = -1;

	/**
	 * The rows up to the minimum are made once the definition is known, not by the base
	 * constructor, which runs before it is set.
	 */
	public TaxTable(ReportSettings report, FormElementNode parent, FieldDefinition definition) {
		super(report, parent, definition.getKey());
		this.definition = definition;
		setLabel(definition.getTitle());
		setMaxRows(definition.getMaxRows());
		setMinRows(definition.getMinRows());
		reset();
	}

	/**
	 * A row with one cell per column of the definition, in column order.
	 */
	public Row newRow(String key) {
		Row row = new Row(getProject(), this, key);
		Iterator i = definition.getChildren().iterator();
		while (i.hasNext()) {
			((FieldDefinition) i.next()).create(getProject(), row);
		}
		return row;
	}

	/**
	 * The row the user works on; -1 for none.
	 */
	public void setCurrentIndex(int row) {
		currentIndex = row;
	}

	public Object getDefinitionKey() {
		return definition.getKey();
	}

	public String getTableDialogName() {
		return definition.getTableDialog() != null ? definition.getKey() : null;
	}
}
