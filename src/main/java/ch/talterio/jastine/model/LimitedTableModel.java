package ch.talterio.jastine.model;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Ausschnitt aus den Spalten einer Tabellenquelle: ab der Grenze (FROM_LIMIT) oder bis vor die
 * Grenze (UP_TO_LIMIT). Eine Grenze von 0 oder weniger zeigt alle Spalten. Werte werden nicht
 * über das Modell gesetzt; die Editoren schreiben direkt in die Zellen.
 */
public class LimitedTableModel extends AbstractTableModel implements ColumnMappedTableSource, TableModelListener {

	public static final int FROM_LIMIT = 1;
	public static final int UP_TO_LIMIT = 2;

	private final TableSource source;
	private final int offset;
	private final int limit;

	public LimitedTableModel(TableSource source, int limit, int limitMode) {
		this.source = source;
		this.offset = limit > 0 && limitMode == FROM_LIMIT ? limit : 0;
		this.limit = limit > 0 && limitMode == UP_TO_LIMIT ? limit : -1;
	}

	public int getRowCount() {
		return source.getRowCount();
	}

	public int getColumnCount() {
		int columns = Math.max(0, source.getColumnCount() - offset);
		return limit < 0 ? columns : Math.min(limit, columns);
	}

	public int toModelColumn(int viewColumn) {
		return viewColumn + offset;
	}

	public FormElementNode getCell(int row, int column) {
		return source.getCell(row, toModelColumn(column));
	}

	public Object getValueAt(int row, int column) {
		return source.getValueAt(row, toModelColumn(column));
	}

	public void setValueAt(Object value, int row, int column) {
	}

	public boolean isCellEditable(int row, int column) {
		return source.isCellEditable(row, toModelColumn(column));
	}

	public Class getColumnClass(int column) {
		return source.getColumnClass(toModelColumn(column));
	}

	/**
	 * The source is listened to only while this model has listeners of its own.
	 */
	public void addTableModelListener(TableModelListener l) {
		if (getTableModelListeners().length == 0) {
			source.addTableModelListener(this);
		}
		super.addTableModelListener(l);
	}

	public void removeTableModelListener(TableModelListener l) {
		super.removeTableModelListener(l);
		if (getTableModelListeners().length == 0) {
			source.removeTableModelListener(this);
		}
	}

	public void tableChanged(TableModelEvent e) {
		int column = e.getColumn();
		if (column != TableModelEvent.ALL_COLUMNS) {
			column -= offset;
			if (column < 0 || column >= getColumnCount()) {
				return;
			}
		}
		fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), column, e.getType()));
	}
}
