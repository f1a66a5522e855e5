/*
 * Renders list entries as one label styled like a table header, taking colours and font from the
 * given table's header and the border from the look-and-feel's header cell border, all once at
 * construction.
 */
package ch.talterio.jastine.view;

import ch.talterio.jfw.ui.JfwLabel;
import ch.talterio.jfw.swing.JfwTable;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;

/**
 * Listenzellen-Renderer im Stil eines Tabellenkopfs.
 */
public class TableHeaderRenderer extends JfwLabel implements ListCellRenderer {

	public TableHeaderRenderer(JfwTable table) {
		JTableHeader tableHeader = table.getTableHeader();

		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setHorizontalAlignment(SwingConstants.LEFT);
		setForeground(tableHeader.getForeground());
		setBackground(tableHeader.getBackground());
		setFont(tableHeader.getFont());
	}

	/**
	 * Every entry gets the same label back, showing the value's text or an empty string for null;
	 * selection and focus flags are ignored.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		setDisplayText(value == null ? "" : value.toString());
		return this;
	}

}
