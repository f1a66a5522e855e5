/*
 * Checks row operations on the assets table of a newly initialised TaxModel, which starts with
 * three rows: adding, inserting, removing, moving, compacting, renumbering, sums, counts, and
 * views over the table's source. Only TableRowEvents are recorded, in order, so assertEvent can
 * check each operation's type code and row fields by position. The listener is removed in tearDown
 * so the shared dispatcher keeps no earlier instance.
 */
package ch.talterio.jastine.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ch.talterio.jastine.event.TableRowEvent;
import ch.talterio.jfw.event.Event;
import ch.talterio.jfw.event.EventDispatcher;
import ch.talterio.jfw.event.EventListener;

/**
 * Row operations of the shipped model's table of assets.
 */
public class RowTableModelTest implements EventListener {

	private TaxModel model;
	private RowTableModel table;
	private final List events = new ArrayList();

	@Before
	public void setUp() {
		model = new TaxModel();
		model.getDataElements().setLocale(new Locale("de", "CH"));
		model.getDataElements().init();
		table = (RowTableModel) model.getDataTable("assets");
		EventDispatcher.getInstance().addListener(TableRowEvent.class, this);
	}

	@After
	public void tearDown() {
		EventDispatcher.getInstance().removeListener(this);
	}

	public void eventReceived(Event event) {
		events.add(event);
	}

	/**
	 * Sets the name column of a row; the overload below reads it back.
	 */
	private void name(int row, String text) {
		((CellContent) table.getCellByColumn(row, "name")).setValue(text);
	}

	private Object name(int row) {
		return ((CellContent) table.getCellByColumn(row, "name")).getObjectValue();
	}

	/**
	 * Checks the event at index against the table's id as path and the expected type code and row
	 * fields.
	 */
	private void assertEvent(int index, int type, int row, int end, int to) {
		TableRowEvent event = (TableRowEvent) events.get(index);
		assertEquals(table.getId(), event.getTaxModelPath());
		assertEquals(type, event.getType());
		assertEquals(row, event.getRow());
		assertEquals(end, event.getRowEnd());
		assertEquals(to, event.getRowTo());
	}

	@Test
	public void rowOperationsChangeTheRowsAndAnnounceThemselves() {
		assertEquals(3, table.getRowCount());
		name(0, "a");
		name(1, "b");
		table.addRow();
		table.insertRow(0);
		table.removeRow(2);
		// Trace: a,b,empty; after addRow a,b,e,e; after insertRow(0) e,a,b,e,e; removeRow(2) drops
		// b, giving e,a,e,e; moving row 0 to position 2 gives a,e,e,e.
		table.moveRow(0, 0, 2);
		assertEquals(4, table.getRowCount());
		assertEquals("a", name(0));
		// The name of an empty row reads as null.
		assertEquals(null, name(2));
		// One event per call, in call order; the removal carries row 2 and the move carries target
		// 2.
		assertEvent(0, 4, 0, 0, 0);
		assertEvent(1, 1, 0, 0, 0);
		assertEvent(2, 2, 2, 0, 0);
		assertEvent(3, 3, 0, 0, 2);
		assertTrue(model.hasChanged());
	}

	@Test
	public void cellsAreFoundByTheirPathAndTheirPlace() {
		name(1, "b");
		Row row = table.getRowAt(1);
		// A cell's path joins table id, row name and column name with "|"; row names need not
		// equal indexes.
		CellContent cell = (CellContent) model.getElement(table.getId() + "|" + row.getName() + "|name");
		assertSame(table.getCellByColumn(1, "name"), cell);
		assertSame(row, cell.getRow());
		assertSame(table, row.getTable());
		assertEquals(1, table.indexOfRow(row));
		// name is column 0 and value column 2, as the getValueAt check shows for name.
		assertEquals(2, table.indexOfColumn("value"));
		assertEquals("b", table.getValueAt(1, 0));
	}

	@Test
	public void removingKeepsTheMinimumAndAddingStopsAtTheMaximum() {
		name(0, "a");
		// At three rows removing row 0 keeps the count at 3, and row 0 is empty afterwards.
		table.removeRow(0);
		assertEquals(3, table.getRowCount());
		assertTrue(table.getRowAt(0).isEmpty());

		table.setMaxRows(4);
		// With a maximum of 4 the first addRow succeeds and the second returns false, leaving the
		// count unchanged.
		assertTrue(table.addRow());
		assertFalse(table.addRow());
		assertEquals(4, table.getRowCount());
	}

	@Test
	public void compactingDropsOnlyTrailingEmptyRows() {
		table.appendRows(6);
		name(3, "d");
		table.compact();
		// Of six rows only row 3 is filled: rows 4 and 5 are dropped, while the empty rows before
		// it stay.
		assertEquals(4, table.getRowCount());
		table.removeRow(3);
		// All three rows are empty now, yet compact keeps them, as the count of 3 shows.
		table.compact();
		assertEquals(3, table.getRowCount());
	}

	@Test
	public void columnSumsAndRowCountsFollowTheirFilters() {
		((CellContent) table.getCellByColumn(0, "value")).setValue("10");
		((CellContent) table.getCellByColumn(1, "value")).setValue("20");
		name(2, "c");
		// Only the edits after clearChanged, row 1's value 25 and row 0's name, count as changed
		// for the filters below.
		model.clearChanged();
		((CellContent) table.getCellByColumn(1, "value")).setValue("25");
		name(0, "a");
		// 35 is 10 plus 25 over all rows; filter 2 leaves only 25, and the range 0 to 0 only row
		// 0's 10.
		assertEquals(35, table.sumColumnByName("value"), 0);
		assertEquals(25, table.sumColumnFiltered("value", 2), 0);
		assertEquals(10, table.sumColumnRange("value", 0, 0), 0);
		assertEquals(1, table.countMatches(2));
		assertEquals(1, table.countMatches(1));
		assertEquals(3, table.countMatches(256));
	}

	@Test
	public void aNegativeRowNameTakesItsPositiveNameFromTheRowHoldingIt() {
		Row first = table.getRowAt(0);
		Row last = table.getRowAt(2);
		assertEquals("3", last.getName());
		first.setName("-3");
		// The row named -3 takes the name 3, and the row that held it moves up to 4.
		assertTrue(table.renumberRows());
		assertSame(first, table.getChild("3"));
		assertEquals("4", last.getName());
	}

	@Test
	public void aColumnSumStillFollowsTheColumnAfterTheBindingsAreRebuilt() {
		CellContent wealth = (CellContent) model.getElement("M|1|wealth");
		assertEquals(0, wealth.getNumber(), 0);
		// The sum is read once before the rebuild, and a value set after it must still reach
		// wealth.
		table.rebuildBindings();
		((CellContent) table.getCellByColumn(1, "value")).setValue("20");
		assertEquals(20, wealth.getNumber(), 0);
	}

	@Test
	public void viewsShowAWindowOfTheColumnsOrTheRowsAsColumns() {
		name(1, "b");
		// With limit 1 the main view shows the columns from 1 on and the frozen view column 0
		// only, so the source has 6 columns.
		LimitedTableModel main = new LimitedTableModel(table.getSource(), 1, LimitedTableModel.FROM_LIMIT);
		LimitedTableModel frozen = new LimitedTableModel(table.getSource(), 1, LimitedTableModel.UP_TO_LIMIT);
		assertEquals(5, main.getColumnCount());
		assertEquals(1, frozen.getColumnCount());
		assertSame(table.getCellByColumn(1, "value"), main.getCell(1, 1));
		// Column 1 of the main view is model column 2, the value column.
		assertEquals(2, main.toModelColumn(1));

		// Rows become columns: the 6 source columns are its rows, and row 1's name sits at (0, 1).
		TransposedTableModel list = new TransposedTableModel(table);
		assertEquals(6, list.getRowCount());
		assertEquals(table.getRowCount(), list.getColumnCount());
		assertEquals("b", list.getValueAt(0, 1));
	}
}
