package ch.talterio.jastine.model;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Tabelle mit vertauschten Achsen: jede Zeile ist ein Feld (eine Spalte der Daten), jede Spalte
 * eine Zeile der Daten. Die Zeilenzahl ist die Zahl der Spaltennamen der Definition. Werte werden
 * nicht über das Modell gesetzt.
 */
public class TransposedTableModel extends AbstractTableModel implements TableSource, TableModelListener {

	private final DataTable table;
	private final int fields;

	public TransposedTableModel(DataTable table) {
		this.table = table;
		String[] names = ((FormElementNode) table).getProject().getDataElements().getFieldDefinition(table).getColumnNames();
		this.fields = names == null ? table.getColumnCount() : names.length;
	}

	public int getRowCount() {
		return fields;
	}

	public int getColumnCount() {
		return table.getRowCount();
	}

	public FormElementNode getCell(int row, int column) {
		return table.getCell(column, row);
	}

	public Object getValueAt(int row, int column) {
		return table.getValueAt(column, row);
	}

	public void setValueAt(Object value, int row, int column) {
	}

	public boolean isCellEditable(int row, int column) {
		return table.isCellEditable(column, row);
	}

	public void addTableModelListener(TableModelListener l) {
		if (getTableModelListeners().length == 0) {
			table.addTableModelListener(this);
		}
		super.addTableModelListener(l);
	}

	public void removeTableModelListener(TableModelListener l) {
		super.removeTableModelListener(l);
		if (getTableModelListeners().length == 0) {
			table.removeTableModelListener(this);
		}
	}

	/**
	 * Changed rows of the data are changed columns here, so updates repaint all and row counts
	 * change the structure.
	 */
	public void tableChanged(TableModelEvent e) {
		if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() != TableModelEvent.HEADER_ROW) {
			fireTableDataChanged();
		} else {
			fireTableStructureChanged();
		}
	}
}
