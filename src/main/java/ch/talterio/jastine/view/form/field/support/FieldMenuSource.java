package ch.talterio.jastine.view.form.field.support;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.field.InputField;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.Row;
import ch.talterio.jastine.view.FormPage;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.swing.ActionMenuItem;
import ch.talterio.jfw.swing.BaseAction;
import ch.talterio.jfw.swing.ContextMenu;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The menu of a table on a form page. Its actions work on the row of the field
 * that has the focus; applyFocus keeps that field up to date.
 */
public class FieldMenuSource {

	/**
	 * the field whose actions are on, null if none
	 */
	private static InputField focusedField = null;

	private final DataTable table;

	public FieldMenuSource(DataTable table) {
		this.table = table;
	}

	/**
	 * turns the actions of the field on when it gains the focus, and off when it loses it
	 */
	public static void applyFocus(InputField field, boolean focused) {
		if(focused)
			focusedField = field;
		else if(focusedField == field)
			focusedField = null;
	}

	/**
	 * a menu to insert a row before the focused field's row, or to remove that row
	 */
	public ContextMenu createMenu() {
		final InputField field = focusedField;
		final int row = field != null && field.getDataTable() == table && field.getCellContent() != null
				? table.indexOfRow((Row)field.getCellContent().getRow()) : -1;

		BaseAction insertAction = new BaseAction("_tableInsertRow", "_tableInsertRowToolTip") {
			public void performAction(ActionEvent e) {
				table.insertRow(row);
				changed(field);
			}
		};
		insertAction.setEnabled(row >= 0 && (table.getMaxRows() < 0 || table.getRowCount() < table.getMaxRows()));

		BaseAction removeAction = new BaseAction("_tableRemoveRow", "_tableRemoveRowToolTip") {
			public void performAction(ActionEvent e) {
				if(Dialogs.showOptionDialog(null, "_ProgramName", "_ConfirmRowDelete", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					table.removeRow(row);
					changed(field);
				}
			}
		};
		removeAction.setEnabled(row >= 0 && table.getRowCount() > table.getMinRows());

		ContextMenu menu = new ContextMenu();
		menu.add(new ActionMenuItem(insertAction));
		menu.add(new ActionMenuItem(removeAction));
		return menu;
	}

	/**
	 * marks the model changed and binds the fields of the page to the rows again
	 */
	private static void changed(InputField field) {
		TaxManager.getInstance().getTaxModel().setDirty(true);
		FormPage page = (FormPage)SwingUtilities.getAncestorOfClass(FormPage.class, field);
		if(page != null)
			page.resetFields();
	}
}
