/*
 * Keeps a table of form cells in a wrapped DefaultTableModel, where each table row holds the child
 * values of one Row node made by createRow. The row count is held at or above minRows by padding
 * with new rows, and additions are refused once maxRows is reached. The public row mutators
 * (addRow, insertRow, removeRow, moveRow) dispatch a TableRowEvent through the EventDispatcher
 * singleton before touching the table, then mark the model changed. Column sums and the row
 * iterator test cells or rows against filter bits, passing row-level bits to acceptRow. Stored
 * column bindings are applied to new editable rows and to existing rows.
 */
package ch.talterio.jastine.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;

import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import ch.talterio.jastine.event.TableRowEvent;
import ch.talterio.jfw.event.EventDispatcher;
import ch.talterio.jfw.tools.Tools;

/**
 * Base class for all table models that use Row as their row type. Adds convenience features to the regular
 * TableModel functionality.
 */
public abstract class RowTableModel
		extends FormElementContainer
		implements DataTable, TableSource, TableModel
{

	/**
	 * Passed as the editable argument when rows are created: editable rows get the stored column
	 * bindings and mark the project dirty, so the constructor and reset pad with DISABLED.
	 */
	private static final boolean ENABLED = true;
	private static final boolean DISABLED = false;

	/**
	 * minRows is kept at zero or above by setMinRows; a negative maxRows means no upper limit; a
	 * rowsPerPage of -1 falls back to minRows.
	 */
	private int minRows = 0;
	private int maxRows = -1;
	private int rowsPerPage = -1;
	private String label = null;
	/**
	 * Each table row holds the values of one Row's children map, in that map's order; column 0 is
	 * used to get back to the Row through getRow.
	 */
	private DefaultTableModel tableModel = new DefaultTableModel();
	private int flags;
	private int level;

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int newLevel)
	{
		level = newLevel;
	}

	//constructors
	public RowTableModel()
	{
		this(null, null);
	}

	public RowTableModel(ReportSettings newReport, FormElementNode newParent)
	{
		this(newReport, newParent, 0);
	}

	public RowTableModel(ReportSettings newReport, FormElementNode newParent, int newMinRows)
	{
		this(newReport, newParent, null, newMinRows);
	}

	public RowTableModel(ReportSettings newReport, FormElementNode newParent, String newName)
	{
		this(newReport, newParent, newName, 0);
	}

	/**
	 * A negative newMinRows is clamped to 0 before padding, so a new model may start with no rows
	 * at all.
	 */
	public RowTableModel(ReportSettings newReport, FormElementNode newParent, String newName, int newMinRows)
	{
		super(newReport, newParent, newName);
		setFlags(2);
		setLevel(2);
		resetMinRows(newMinRows, DISABLED);
	}

	public void reset()
	{
		super.reset();
		// Pads back to the minimum with non-editable rows after the superclass reset.
		resetMinRows(getMinRows(), DISABLED);
	}

	/**
	 * Drops empty rows from the bottom, never going below the minimum. With 5 rows, a minimum of 2
	 * and only rows 3 and 4 empty, rows 4 and 3 go and the loop stops at row 2. Returning there
	 * skips super.compact().
	 */
	public void compact()
	{
		while (getRowCount() > getMinRows())
		{
			if (getRowAt(getRowCount() - 1).isEmpty())
			{
				removeRow(getRowCount() - 1);
			}
			else
			{
				return;
			}
		}
		super.compact();
	}

	public TableSource getSource()
	{
		return this;
	}

	//row generation
	private void padRows(int count, boolean editable)
	{
		// The loop runs once for each missing row, counted from the start. When maxRows blocks an
		// addition, the remaining calls add nothing and the table stays short of count.
		for (int i = getSource().getRowCount(); i < count; i++)
		{
			addNewRow(editable);
		}
	}

	private void padRowsToMin()
	{
		padRows(getMinRows(), ENABLED);
	}


	//data access
	public FormElementNode getCell(int row, int column)
	{
		return (FormElementNode) tableModel.getValueAt(row, column);
	}

	public FormElementNode getCellByColumn(int row, String columnName)
	{
		int col = indexOfColumn(columnName);
		// indexOfColumn gives -1 both for an unknown name and for an empty table, and both cases
		// return null here.
		return col > -1 ? getCell(row, col) : null;
	}

	//row count management
	public final int getMinRows()
	{
		return minRows;
	}

	public void setMinRows(int newMinRows)
	{
		minRows = Math.max(newMinRows, 0);
	}

	public final int getMaxRows()
	{
		return maxRows;
	}

	public void setMaxRows(int newMaxRows)
	{
		maxRows = newMaxRows;
	}

	public int getRowsPerPage()
	{
		return rowsPerPage == -1 ? getMinRows() : rowsPerPage;
	}

	public void setRowsPerPage(int newRowsPerPage)
	{
		rowsPerPage = newRowsPerPage;
	}

	/**
	 * Sets a new minimum and pads with editable rows. Lowering the minimum removes no rows.
	 */
	public void ensureRows(int count)
	{
		resetMinRows(count, ENABLED);
	}

	private void resetMinRows(int newMinRows, boolean editable)
	{
		setMinRows(newMinRows);
		padRows(getMinRows(), editable);
	}

	public void appendRows(int count)
	{
		extendRows(count, ENABLED);
	}

	private void extendRows(int count, boolean editable)
	{
		padRows(count, editable);
	}

	public boolean addRow()
	{
		// The event is dispatched even when addNewRow then refuses the row because of maxRows.
		TableRowEvent event = new TableRowEvent();
		event.setTaxModelPath(getId());
		event.setType(4);

		EventDispatcher.getInstance().dispatch(event);

		return addNewRow(ENABLED);
	}

	private boolean addNewRow(boolean editable)
	{
		int rowCount = getRowCount();
		// With maxRows 3 and 3 rows present, nothing is created and false is returned.
		if (maxRows >= 0 && rowCount >= maxRows)
		{
			return false;
		}

		FormElementNode row = createRow(editable);
		tableModel.addRow(row.getChildren().values().toArray());

		setChanged();

		// True only if the table actually grew.
		return rowCount < getRowCount();
	}

	public void insertRow(int row)
	{
		TableRowEvent event = new TableRowEvent();
		event.setTaxModelPath(getId());
		event.setType(1);
		event.setRow(row);

		EventDispatcher.getInstance().dispatch(event);

		// Listeners have already seen the insert event when this limit check refuses the row.
		if (maxRows >= 0 && getRowCount() >= maxRows)
		{
			return;
		}

		Row newRow = createRow(ENABLED);
		// An index outside 0..rowCount-1 appends instead; row 10 in a 3-row table becomes row 3.
		if (row < getRowCount() && row >= 0)
		{
			tableModel.insertRow(row, newRow.getChildren().values().toArray());
		}
		else
		{
			tableModel.addRow(newRow.getChildren().values().toArray());
		}
		setChanged();
		notifyChanged();
	}

	private Row createRow(boolean editable)
	{
		// The new key is one above the greatest numeric child key. The first row created also
		// fixes the column count to that row's number of children.
		Row newRow = newRow(nextRowKey());

		if (tableModel.getColumnCount() == 0)
		{
			tableModel.setColumnCount(newRow.getChildren().size());
		}

		if (editable)
		{
			// Bindings are applied between beginEdit and endEdit, and only for editable rows.
			newRow.beginEdit();
			bindColumns(newRow);
			newRow.endEdit();

			getProject().setDirty(true);
		}

		return newRow;
	}

	public void removeRow(int row)
	{
		boolean needsReset = false;
		// The project's updating flag guards against reentry. Only the outermost call dispatches
		// the event and clears the flag, so nested removals triggered by listeners or dependents
		// stay silent.
		if (!((Project) getProject()).isUpdating()) //we are the first level of recursion, disallowing reentrance
		{
			((Project) getProject()).setUpdating(true);
			needsReset = true;

			TableRowEvent event = new TableRowEvent();
			event.setTaxModelPath(getId());
			event.setType(2);
			event.setRow(row);

			EventDispatcher.getInstance().dispatch(event);
		}

		// An out-of-range index still dispatches the event at the outer level, but changes
		// nothing.
		if (row >= 0 && row < getRowCount())
		{
			Row theRow = getRowAt(row);

			//remove dependent documents
			removeDependents(theRow);

			tableModel.removeRow(row);

			theRow.release();

			//check if we need to have more rows...
			padRowsToMin();


			setChanged();
			getProject().setDirty(true);
			notifyChanged();
		}

		if (needsReset)
		{
			((Project) getProject()).setUpdating(false);
		}
	}

	private void removeDependents(FormElementNode node)
	{
		// Skipped while the project is suspended. Otherwise every dependency whose owner is this
		// exact node is collected first, then each is removed from its own collection in a second
		// pass.
		if (getProject().isSuspended())
		{
			return;
		}

		//collect dependent documents
		ArrayList dependents = new ArrayList();

		Iterator i = getProject().getDependencies().iterator();
		Document2 dependent;
		while (i.hasNext())
		{
			dependent = (Document2) i.next();
			if (node == dependent.getOwner())
			{
				dependents.add(dependent);
			}
		}

		//remove them
		i = dependents.iterator();
		while (i.hasNext())
		{
			dependent = (Document2) i.next();

			dependent.getCollection().remove(dependent);
		}
	}

	public int getColumnCount()
	{
		return tableModel.getColumnCount();
	}

	public int getRowCount()
	{
		return tableModel.getRowCount();
	}

	public boolean isCellEditable(int row, int column)
	{
		return true;
	}

	public Class getColumnClass(int column)
	{
		return String.class;
	}

	public Object getValueAt(int row, int column)
	{
		// Cells are stored as FormElementNode but read here as CellValue, and their object value
		// is returned.
		return ((CellValue) tableModel.getValueAt(row, column)).getObjectValue();
	}

	public void setValueAt(Object value, int row, int column)
	{
		tableModel.fireTableRowsUpdated(row, row);
	}

	public String getColumnName(int column)
	{
		return null;
	}

	public String getColumnHeader(int column)
	{
		// Headers come from the names of row 0's cells, so at least one row must exist.
		return ((CellValue) tableModel.getValueAt(0, column)).getName();
	}

	public void addTableModelListener(TableModelListener l)
	{
		tableModel.addTableModelListener(l);
	}

	public void removeTableModelListener(TableModelListener l)
	{
		tableModel.removeTableModelListener(l);
	}

	public void moveRow(int start, int end, int to)
	{
		TableRowEvent event = new TableRowEvent();
		event.setTaxModelPath(getId());
		event.setType(3);
		event.setRow(start);
		event.setRowEnd(end);
		event.setRowTo(to);

		EventDispatcher.getInstance().dispatch(event);

		// A negative target still dispatches the event but moves nothing.
		if (to < 0) return;
		tableModel.moveRow(start, end, to);
		setChanged();
		notifyChanged();
	}


	public void update(Observable observable, Object event)
	{
	}


	/**
	 * Returns the key following the greatest numeral row key.
	 */
	public String nextRowKey()
	{
		// Every child key must parse as an int. Keys "1", "4" and "2" give "5", and no children
		// give "1"; negative keys never raise the maximum, since it starts at 0.
		int key = 0;
		Iterator i = getChildren().keySet().iterator();
		while (i.hasNext())
		{
			key = Math.max(key, Integer.parseInt((String) i.next()));
		}
		return Integer.toString(key + 1);
	}

	public double sumColumnByName(String columnName)
	{
		return sumColumn(indexOfColumn(columnName));
	}

	public double sumColumn(int column)
	{
		return sumRange(column, 0, 0, -1);
	}

	public double sumColumnFiltered(String columnName, int filter)
	{
		return sumRange(indexOfColumn(columnName), filter, 0, -1);
	}

	public double sumColumnRange(String columnName, int start, int end)
	{
		return sumRange(indexOfColumn(columnName), 0, start, end);
	}

	public double sumRange(int column, int filter, int firstRow, int lastRow)
	{
		int first = Math.max(0, firstRow);
		// A lastRow of -1 means the last row. With 10 rows, firstRow -2 and lastRow 20 give rows 0
		// to 9.
		int last = lastRow == -1 ? getRowCount() - 1 : Math.min(Math.max(0, lastRow), getRowCount() - 1);

		double sum = 0.0;
		int i = 0;

		// Sums only when the column exists, the start row exists, and row 0's cell is a
		// CellContent with datatype 3; otherwise the result is 0.0.
		if (column >= 0 && column < getColumnCount() && first < getRowCount() && getCell(0, column) instanceof CellContent && ((CellContent) getCell(0, column)).getDatatype() == 3)
		{
			boolean accept;

			for (i = first; i <= last; i++)
			{
				accept = false;

				// Only the first set bit in this order is used, so filter 6 (2|4) applies just the
				// changed-cell test. Bits 1 and 2 test the cell, higher bits pass that single bit
				// to acceptRow, and bits above 2048 accept nothing.
				if (filter == 0)
				{
					accept = true;
				}
				else if (Tools.hasFlag(filter, 1))
				{
					accept = ((CellContent) getCell(i, column)).isBlank();
				}
				else if (Tools.hasFlag(filter, 2))
				{
					accept = ((CellContent) getCell(i, column)).isChanged();
				}
				else if (Tools.hasFlag(filter, 4))
				{
					accept = acceptRow(getRowAt(i), 4);
				}
				else if (Tools.hasFlag(filter, 8))
				{
					accept = acceptRow(getRowAt(i), 8);
				}
				else if (Tools.hasFlag(filter, 16))
				{
					accept = acceptRow(getRowAt(i), 16);
				}
				else if (Tools.hasFlag(filter, 32))
				{
					accept = acceptRow(getRowAt(i), 32);
				}
				else if (Tools.hasFlag(filter, 64))
				{
					accept = acceptRow(getRowAt(i), 64);
				}
				else if (Tools.hasFlag(filter, 128))
				{
					accept = acceptRow(getRowAt(i), 128);
				}
				else if (Tools.hasFlag(filter, 256))
				{
					accept = acceptRow(getRowAt(i), 256);
				}
				else if (Tools.hasFlag(filter, 512))
				{
					accept = acceptRow(getRowAt(i), 512);
				}
				else if (Tools.hasFlag(filter, 1024))
				{
					accept = acceptRow(getRowAt(i), 1024);
				}
				else if (Tools.hasFlag(filter, 2048))
				{
					accept = acceptRow(getRowAt(i), 2048);
				}

				if (accept) sum += getCell(i, column).getAmount();
			}

		}

		return sum;
	}

	public int countMatches(int filter)
	{
		int count = 0;
		// Counts by walking the whole filtered iterator.
		Iterator i = filteredRows(filter, 0, -1);
		while (i.hasNext())
		{
			i.next();
			count++;
		}
		return count;
	}

	public Iterator rows()
	{
		return new RowIterator();
	}

	public Iterator filteredRows(int filter, int start, int end)
	{
		return new RowIterator(filter, start, end);
	}

	/**
	 * Looks ahead: hasNext finds the next accepted index and caches it in nextIndex, and next
	 * consumes it. Cell tests use the column field, which stays 0.
	 */
	private class RowIterator
			implements Iterator
	{
		private int filter = 0;
		private int start = 0;
		private int end = 0;
		private int index = -1;
		private int nextIndex = -1;
		private int column = 0;

		public RowIterator()
		{
			this(0, 0, -1);
		}

		public RowIterator(int newFilter, int newStart, int newEnd)
		{
			this(newFilter, newStart, newEnd, 0);
		}

		public RowIterator(int newFilter, int newStart, int newEnd, int newColumn)
		{
			filter = newFilter;
			// With an empty table, start and end both become -1, so hasNext returns false at once.
			start = Math.min(Math.max(0, newStart), getRowCount() - 1);
			end = newEnd == -1 ? getRowCount() - 1 : Math.min(Math.max(0, newEnd), getRowCount() - 1);
			index = start - 1;
		}

		public boolean hasNext()
		{
			boolean newFound = false;
			// Scans forward from the row after the last one returned. Repeated hasNext calls
			// without next rescan from the same point and give the same answer.
			int nextMatch = index + 1;

			if (end > -1 && nextMatch <= end)
			{

				do
				{
					if (filter == 0)
					{
						newFound = true;
					}
					else if (Tools.hasFlag(filter, 1))
					{
						newFound = ((CellContent) getCell(nextMatch, column)).isBlank();
					}
					else if (Tools.hasFlag(filter, 2))
					{
						newFound = ((CellContent) getCell(nextMatch, column)).isChanged();
					}
					else if (Tools.hasFlag(filter, 4))
					{
						newFound = acceptRow(getRowAt(nextMatch), 4);
					}
					else if (Tools.hasFlag(filter, 8))
					{
						newFound = acceptRow(getRowAt(nextMatch), 8);
					}
					else if (Tools.hasFlag(filter, 16))
					{
						newFound = acceptRow(getRowAt(nextMatch), 16);
					}
					else if (Tools.hasFlag(filter, 32))
					{
						newFound = acceptRow(getRowAt(nextMatch), 32);
					}
					else if (Tools.hasFlag(filter, 64))
					{
						newFound = acceptRow(getRowAt(nextMatch), 64);
					}
					else if (Tools.hasFlag(filter, 128))
					{
						newFound = acceptRow(getRowAt(nextMatch), 128);
					}
					else if (filter < 4096)
					{
						// the row filters 256 to 2048, as in sumRange
						newFound = acceptRow(getRowAt(nextMatch), Integer.lowestOneBit(filter));
					}

					if (!newFound) nextMatch++;
				}
				while (!newFound && nextMatch <= end);
			}

			nextIndex = !newFound ? -1 : nextMatch;

			return newFound;
		}

		public Object next()
		{
			// Returns null at the end instead of throwing.
			if (nextIndex >= 0 || hasNext())
			{
				index = nextIndex;
				nextIndex = -1;
				return getRowAt(index);
			}
			else
			{
				return null;
			}
		}

		public void remove()
		{
			//NOOP, not supported.
		}
	}

	/**
	 * The match is against the cell names of row 0, and the first matching column wins.
	 */
	public int indexOfColumn(String columnName)
	{
		boolean found = false;
		int i = 0;

		if (getRowCount() > 0)
		{
			while (!found && i < getColumnCount())
			{
				if (getCell(0, i).getName().equals(columnName))
				{
					found = true;
				}
				else
				{
					i++;
				}
			}
		}

		return found ? i : -1;
	}

	public boolean hasExtraRows()
	{
		return getRowCount() > getMinRows();
	}

	public Row getRowAt(int row)
	{
		Row theRow = null;
		if (row >= 0 && row < getRowCount())
		{
			// The Row is reached through the column 0 cell; out-of-range indexes give null.
			theRow = (Row) getCell(row, 0).getRow();
		}
		return theRow;
	}

	public Row getOrCreateRow(int row, boolean editable)
	{
		// With 2 rows, asking for row 4 calls addRow three times, each dispatching an event,
		// unless maxRows stops it early. Non-editable requests only look the row up and may get
		// null.
		if (editable)
		{
			boolean rowAdded = true;
	    while (rowAdded && getRowCount() <= row)
			{
				rowAdded = addRow();
			}
		}

		return getRowAt(row);
	}

	/**
	 * Search hint for indexOfRow: the index of the last row found.
	 */
	private int lastFoundRow = 0;

	/**
	 * Searches forward from the hint to the end, then backward from just before it, comparing by
	 * identity. With 10 rows, a hint of 6 and the target at 2, it checks 6 to 9, then 5 down to 2.
	 */
	public int indexOfRow(Row row)
	{
		int rows = getRowCount();
		int index = lastFoundRow >= rows ? rows - 1 : lastFoundRow;

		if (rows > 0)
		{
			for (int i = index; i < rows; i++)
			{
				if (row == ((FormElementNode) tableModel.getValueAt(i, 0)).getRow())
				{
					lastFoundRow = i;
					return i;
				}
			}
			if (index > 0)
			{
				for (int i = index - 1; i >= 0; i--)
				{
					if (row == ((FormElementNode) tableModel.getValueAt(i, 0)).getRow())
					{
						lastFoundRow = i;
						return i;
					}
				}
			}
		}

		return -1;
	}

	public void trimRows()
	{
		//pass on to groups
		Iterator groups = getChildren().values().iterator();
		while (groups.hasNext())
		{
			FormElementNode group = (FormElementNode) groups.next();
			group.trimRows();
		}

		//cancel extra rows
		int rows = getRowCount();
		for (int i = rows - 1; i >= getMinRows(); i--)
		{
			removeRow(i);
		}
	}

	public void updateCell(CellValue cell)
	{
		if (cell != null)
		{
			Row row = (Row) cell.getRow();
			int rowIndex = indexOfRow(row);

			if (rowIndex >= 0)
			{
				int colIndex = indexOfColumn(cell.getName());
				if (rowIndex >= 0 && colIndex >= 0)
				{
					// Writing the same cell back makes the DefaultTableModel fire a cell-updated
					// event to its listeners.
					tableModel.setValueAt(tableModel.getValueAt(rowIndex, colIndex), rowIndex, colIndex);
				}
			}
		}
	}

	/**
	 * Accepts every row for every filter bit; sumRange and the row iterator consult it for bits
	 * from 4 upward.
	 */
	public boolean acceptRow(Row row, int filter)
	{
		return true;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String newLabel)
	{
		label = newLabel;
	}

	public boolean addFlag(int theFlag)
	{
		// Returns false and leaves the flags alone when the bit is already set.
		if (Tools.hasFlag(getFlags(), theFlag))
		{
			return false;
		}
		else
		{
			setFlags(getFlags() | theFlag);

			return true;
		}
	}

	public final int getFlags()
	{
		return flags;
	}

	public boolean hasFlag(int theFlag)
	{
		return Tools.hasFlag(getFlags(), theFlag);
	}

	public boolean removeFlag(int theFlag)
	{
		if (Tools.hasFlag(getFlags(), theFlag))
		{
			// The XOR clears the bit because hasFlag has just reported it set.
			setFlags(getFlags() ^ theFlag);
			return true;
		}
		else
		{
			return false;
		}
	}

	public final void setFlags(int newFlags)
	{
		flags = newFlags;
	}

	public boolean hasDirtyDescendant()
	{
		// Each child is cast to Group, and its cells are checked; the first dirty one ends the
		// search with true.
		boolean isDirty = false;
		Iterator groups = getChildren().values().iterator();
		while (groups.hasNext())
		{
			Group group = (Group) groups.next();
			Iterator cells = group.getChildren().values().iterator();
			while (cells.hasNext())
			{
				FormElementNode cell = (FormElementNode) cells.next();
				if (cell.hasDirtyDescendant())
				{
					return true;
				}
			}
		}
		return isDirty;
	}
	

	public boolean renumberRows()
	{
		// Returns true in every case, including when skipped because the project is suspended.
		if (getProject().isSuspended()) return true;

		Row positiveRow = null;
		Row oldRow = null;
		int oid;
		for (int i = 0; i < getRowCount(); i++)
		{
			oldRow = getRowAt(i);
			// Row names must parse as ints. A row named "-5" is renamed "5", and any other row
			// already named "5" takes the next free key first.
			oid = Integer.parseInt(oldRow.getName());
			if (oid < 0)
			{
				String oidString = String.valueOf(Math.abs(oid));
				positiveRow = (Row) getChild(oidString);

				//free up the positive oid, if existing
				if (positiveRow != null)
				{
					positiveRow.setName(nextRowKey());
				}
				oldRow.setName(oidString);
			}
		}


		return true;
	}

	public void rebuildBindings()
	{
		// After the superclass rebuild, every stored binding is applied again to each row, in the
		// order the bindings were added.
		super.rebuildBindings();

		Iterator rows = rows();
		while (rows.hasNext())
		{
			Row row = (Row) rows.next();

			for (int i = 0; i < columnBindings.size(); i++)
			{
				ColumnBinding binding = (ColumnBinding) columnBindings.get(i);
				row.getCell(binding.getName()).bind(binding.getColumn());
			}
		}
	}

	/**
	 * Pairs a bound column with the name of the cell in each row that gets bound to it.
	 */
	private class ColumnBinding
	{
		private CellContent column = null;
		private String name = null;

		public ColumnBinding(CellContent newColumn, String newName)
		{
			column = newColumn;
			name = newName;
		}

		public String getName()
		{
			return name;
		}

		public CellContent getColumn()
		{
			return column;
		}
	}

	/**
	 * Kept in order of addition, and replayed by createRow and rebuildBindings.
	 */
	private ArrayList columnBindings = new ArrayList();

	private void bindColumns(Row row)
	{
		for (int i = 0; i < columnBindings.size(); i++)
		{
			ColumnBinding binding = (ColumnBinding) columnBindings.get(i);
			row.getCell(binding.getName()).bind(binding.getColumn());
		}
	}

	/**
	 * Binds existing rows at once. Later editable rows are bound in createRow, but non-editable
	 * padding rows are bound only by rebuildBindings.
	 */
	public void addBinding(CellContent column, String name)
	{
		columnBindings.add(new ColumnBinding(column, name));
		Iterator rows = rows();
		while (rows.hasNext())
		{
			Row row = (Row) rows.next();
			row.getCell(name).bind(column);
		}
	}

	public void removeBinding(CellContent column, String name)
	{
		for (int i = 0; i < columnBindings.size(); i++)
		{
			ColumnBinding binding = (ColumnBinding) columnBindings.get(i);
			// A binding matches only on an equal name and the identical column object. The
			// matching cell is unbound in every row, then setting i to the list size stops the
			// loop after that first match.
			if (binding.getName().equals(name) && binding.getColumn() == column)
			{
				Iterator rows = rows();
				while (rows.hasNext())
				{
					Row row = (Row) rows.next();
					row.getCell(binding.getName()).unbind(binding.getColumn());
				}
				columnBindings.remove(binding);
				i = columnBindings.size();
			}
		}
	}


}
