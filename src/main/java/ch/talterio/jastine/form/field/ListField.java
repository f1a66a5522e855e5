package ch.talterio.jastine.form.field;

import ch.talterio.jastine.model.DataTable;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A scroll bar that scrolls the rows of a table shown on a form page. The row
 * selecting fields of the table on the page show the rows from the scroll
 * position on.
 */
public class ListField extends JPanel implements ValueEditor, TableModelListener {

	private final JScrollBar scrollBar;

	private final RowModel model;

	/**
	 * number of table rows the page shows at once
	 */
	private final int visibleRows;

	public ListField(DataTable table, int orientation, int visibleRows) {
		super(new BorderLayout());
		this.visibleRows = visibleRows;
		model = new RowModel(table);
		scrollBar = new JScrollBar(orientation);
		scrollBar.setModel(model);
		add(scrollBar, BorderLayout.CENTER);
		scrollBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				shiftRows();
			}
		});
	}

	public int getOrientation() {
		return scrollBar.getOrientation();
	}

	public RowModel getModel() {
		return model;
	}

	public void setValue(int value) {
		scrollBar.setValue(value);
	}

	public Object getValue() {
		return new Integer(scrollBar.getValue());
	}

	/**
	 * fits the range to the rows of the table
	 */
	public void updateModel() {
		int rows = model.table.getRowCount();
		int extent = Math.min(visibleRows, rows);
		model.setRangeProperties(Math.min(model.getValue(), rows - extent), extent, 0, rows, false);
		scrollBar.setBlockIncrement(Math.max(extent, 1));
	}

	public void tableChanged(TableModelEvent e) {
		updateModel();
	}

	/**
	 * moves the fields of the table on the page (the parent of this field's panel)
	 */
	private void shiftRows() {
		Container page = getParent() == null ? null : getParent().getParent();
		if(page == null)
			return;
		for(int i = 0; i < page.getComponentCount(); i++) {
			if(page.getComponent(i) instanceof InputField)
				((InputField)page.getComponent(i)).shiftRow(model.table, scrollBar.getValue());
		}
	}

	/**
	 * the scroll range over the rows of a table
	 */
	public static class RowModel extends DefaultBoundedRangeModel {

		private final DataTable table;

		RowModel(DataTable table) {
			this.table = table;
		}

		public TableModel getTableModel() {
			return table;
		}
	}
}
