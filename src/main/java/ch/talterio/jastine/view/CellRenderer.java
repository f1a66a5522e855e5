/*
 * Renders each cell of a FormTable by reusing one panel, refilled on every call. The cell's node
 * comes from the TableSource model, using model indices. A datatype 4 cell shows only the check
 * box. Any other cell shows a label, plus a second label with the linked field's cell from the
 * same Row when the column spec links one. Both paths end in style, so selection colours apply to
 * every shown component.
 */
package ch.talterio.jastine.view;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.field.InputField;
import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.model.FormElementNode;
import ch.talterio.jastine.model.Row;
import ch.talterio.jastine.model.TableSource;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.gui.JfwCheckBox;
import ch.talterio.jfw.model.ListItem;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Zeichnet die Zellen einer FormTable im Stil der Formularfelder: den formatierten Wert, Zahlen
 * rechtsbündig, Ja/Nein als Kontrollkästchen. Hat die Spalte ein verknüpftes Feld, steht dessen
 * Wert aus derselben Zeile darunter.
 */
public class CellRenderer extends JPanel implements TableCellRenderer, Destructible {
	private final JLabel firstLine = new JLabel();
	private final JLabel secondLine = new JLabel();
	private final JfwCheckBox checkBox = new JfwCheckBox();
	/**
	 * Value lists by function name, loaded from TaxManager on first use and kept for the
	 * renderer's lifetime without reloading.
	 */
	private final Map choices = new HashMap();

	public CellRenderer() {
		// A single column with as many rows as components were added, so the linked value sits
		// under the first line.
		super(new GridLayout(0, 1));
		firstLine.setOpaque(true);
		secondLine.setOpaque(true);
		checkBox.setHorizontalAlignment(JLabel.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		FormTable formTable = (FormTable) table;
		// View indices are converted to model indices, so a sorted table or moved columns still
		// find the right node.
		FormElementNode node = ((TableSource) table.getModel()).getCell(formTable.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
		// The panel is reused for every cell, so the previous cell's components must be removed
		// first.
		removeAll();
		setBackground(table.getBackground());
		if (node instanceof CellContent && ((CellContent) node).getDatatype() == 4) {
			// Checked only when the number is exactly 1; 0 or any other value shows unchecked.
			checkBox.setChecked(((CellContent) node).getNumber() == 1);
			add(style(checkBox, (CellContent) node, table, isSelected));
			return this;
		}
		add(show(firstLine, node, table, isSelected));
		// The linked fields are keyed by the node's key; the found value's text names the cell to
		// look up in the same row.
		Object linked = node == null || formTable.getColumnSpec() == null ? null : formTable.getColumnSpec().getLinkedFields().get(node.getKey());
		if (linked != null && node.getParent() instanceof Row) {
			add(show(secondLine, ((Row) node.getParent()).getCell(linked.toString()), table, isSelected));
		}
		return this;
	}

	private JComponent show(JLabel label, FormElementNode node, JTable table, boolean isSelected) {
		String text = node == null ? null : node.getText();
		if (text != null && node instanceof CellContent && ((CellContent) node).getFunctionName() != null) {
			text = choiceText(((CellContent) node).getFunctionName(), text);
		}
		label.setText(text == null ? "" : text);
		label.setFont(table.getFont());
		boolean number = node instanceof CellContent && ((CellContent) node).getDatatype() == 3;
		label.setHorizontalAlignment(number ? JLabel.RIGHT : JLabel.LEFT);
		return style(label, node instanceof CellContent ? (CellContent) node : null, table, isSelected);
	}

	/**
	 * A cell with a value list shows the text of the entry with its key, else the key.
	 */
	private String choiceText(String function, String key) {
		List items = (List) choices.get(function);
		if (items == null) {
			items = TaxManager.getInstance().getFunctionValue(function);
			choices.put(function, items);
		}
		for (Iterator i = items.iterator(); i.hasNext();) {
			ListItem item = (ListItem) i.next();
			if (item.getKey().equals(key)) {
				return item.getText();
			}
		}
		// A key missing from the list is shown as it is, e.g. key "X" with no entry displays "X".
		return key;
	}

	private JComponent style(JComponent component, CellContent cell, JTable table, boolean isSelected) {
		component.setBackground(table.getBackground());
		component.setForeground(table.getForeground());
		// Runs after the table colours, so it may override them; selection colours are set last
		// and win on selected cells.
		InputField.applyStyle(component, cell, false);
		if (isSelected) {
			component.setBackground(table.getSelectionBackground());
			component.setForeground(table.getSelectionForeground());
		}
		return component;
	}

	public void destruct() {
		removeAll();
	}
}
