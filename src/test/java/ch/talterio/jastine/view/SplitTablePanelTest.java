/*
 * Opens table form "T" on the sample model's "assets" table inside a visible JfwFrame and uses it
 * as a user would. The tests cover cell editors, row commands bound to keys, the popup calculator,
 * F1 help, closing the page, and binding a FormTable again after a model that shows rows as
 * columns. The @Before method creates a fresh tax model and installs a FormContainer that adds
 * page components to the frame and removes them. It then jumps to "T:1:assets" on the event thread
 * and takes the first two FormTables found as the frozen and the main table. Helpers find
 * components by type or button text, start cell editing and fire key bindings, and answer clicks
 * buttons in the next modal dialog from a background thread.
 */
package ch.talterio.jastine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.DocumentExporter;
import ch.talterio.jastine.FormContainer;
import ch.talterio.jastine.HelpTopic;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.TaxManagerTest;
import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.model.EncryptableTaxModel;
import ch.talterio.jastine.model.RowTableModel;
import ch.talterio.jastine.model.TaxModel;
import ch.talterio.jastine.view.form.field.CheckEditor;
import ch.talterio.jastine.view.form.field.ChoiceFieldEditor;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.gui.JfwFrame;
import ch.talterio.jfw.model.ListItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The table form "T" of the sample model's assets, opened through the TaxManager in a frame.
 */
public class SplitTablePanelTest {

	private final TaxManager manager = TaxManager.getInstance();
	private final JfwFrame frame = new JfwFrame();
	private SplitTablePanel page;
	private RowTableModel table;
	private FormTable frozen;
	private FormTable main;

	@Before
	public void openTheTableForm() throws Exception {
		new Application(frame);
		manager.setTaxModel(manager.createTaxModel());
		// Pages really go into the frame, so showing another page removes the old component, and
		// validate lays out the new one.
		manager.setFormContainer(new FormContainer() {
			public void prepareChange() {
			}

			public void addPage(FormPage newPage) {
				frame.getContentPane().add(newPage.asComponent());
				frame.validate();
			}

			public void removePage(FormPage oldPage) {
				frame.getContentPane().remove(oldPage.asComponent());
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.setSize(900, 300);
				frame.setVisible(true);
				manager.jumpToLocation("T:1:assets");
			}
		});
		page = (SplitTablePanel) manager.getCurrentPage();
		table = (RowTableModel) manager.getTaxModel().getDataTable("assets");
		List tables = new ArrayList();
		collect(page, FormTable.class, tables);
		// Depth-first order puts the frozen table, which holds the name column, before the main
		// table.
		frozen = (FormTable) tables.get(0);
		main = (FormTable) tables.get(1);
	}

	@After
	public void closeFrame() {
		frame.dispose();
	}

	private static void collect(Container parent, Class type, List found) {
		Component[] children = parent.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) {
				found.add(children[i]);
			}
			if (children[i] instanceof Container) {
				collect((Container) children[i], type, found);
			}
		}
	}

	private static AbstractButton button(Container parent, String text) {
		List buttons = new ArrayList();
		collect(parent, AbstractButton.class, buttons);
		for (int i = 0; i < buttons.size(); i++) {
			if (text.equals(((AbstractButton) buttons.get(i)).getText())) {
				return (AbstractButton) buttons.get(i);
			}
		}
		return null;
	}

	/**
	 * The editor component is wrapped; unwrap returns the text, choice or check editor that the
	 * tests cast to.
	 */
	private Component edit(FormTable formTable, int row, int column) {
		formTable.editCellAt(row, column);
		return ((ComponentWrapper) formTable.getEditorComponent()).unwrap();
	}

	private CellContent cell(int row, String column) {
		return (CellContent) table.getCellByColumn(row, column);
	}

	private void press(int key, int modifiers) {
		// Fetches the action the panel binds to the key stroke and calls it directly, so no focus
		// or real key event is needed; an unbound stroke gives a null command and fails.
		Object command = page.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(key, modifiers));
		page.getActionMap().get(command).actionPerformed(new ActionEvent(page, 0, null));
	}

	private static void key(Component target, int key, int modifiers) {
		// A KEY_PRESSED event with no character, sent straight to the component.
		target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, key, KeyEvent.CHAR_UNDEFINED));
	}

	/**
	 * Clicks the buttons with these texts, in turn, in the next modal dialog that shows.
	 */
	private static void answer(final String[] buttons) {
		// Polls every 50 ms on its own thread, because the call that opens a modal dialog does not
		// return until the dialog closes. The clicks are queued to the event thread, where the
		// dialog's own event loop runs them. Only the first showing JDialog is answered, and then
		// the thread ends. A button text that does not match returns null and throws on the event
		// thread.
		new Thread() {
			public void run() {
				try {
					while (true) {
						Window[] windows = Window.getWindows();
						for (int i = 0; i < windows.length; i++) {
							final Window dialog = windows[i];
							if (dialog instanceof JDialog && dialog.isShowing()) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										for (int b = 0; b < buttons.length; b++) {
											button(dialog, buttons[b]).doClick();
										}
									}
								});
								return;
							}
						}
						Thread.sleep(50);
					}
				} catch (InterruptedException e) {
				}
			}
		}.start();
	}

	@Test
	public void editorsWriteTheValuesOfTheirColumnKindsIntoTheTable() throws Exception {
		assertEquals("A", page.getFormInstance().getFormClassId());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JTextComponent) edit(frozen, 0, 0)).setText("Aktien");
				// The name typed in the frozen table is committed before the main table starts
				// editing.
				assertTrue(frozen.getCellEditor().stopCellEditing());
				((JTextComponent) edit(main, 0, 1)).setText("150");
				((JTextComponent) edit(main, 0, 2)).setText("15032019");
				// Each later editCellAt commits the cell before it, because JTable.editCellAt
				// stops an active editor first; the date is typed as digits and the cell shows it
				// as "15.03.2019".
				ChoiceFieldEditor choice = (ChoiceFieldEditor) edit(main, 0, 3);
				// Selects the item keyed "CH"; if no item has that key, the selection stays as it
				// was.
				for (int i = 0; i < choice.getItemCount(); i++) {
					if ("CH".equals(((ListItem) choice.getItemAt(i)).getKey())) {
						choice.setSelectedIndex(i);
					}
				}
				((CheckEditor) edit(main, 0, 4)).doClick();
				// The click toggles the check editor, and stopping the editor commits the last
				// main-table cell.
				assertTrue(main.getCellEditor().stopCellEditing());
				// a yes/no cell that holds yes opens checked
				assertTrue(((CheckEditor) edit(main, 0, 4)).isSelected());
			}
		});
		assertEquals("Aktien", cell(0, "name").getObjectValue());
		// The value is checked as a number and the date as formatted text.
		assertEquals(150, cell(0, "value").getNumber(), 0);
		assertEquals("15.03.2019", cell(0, "since").getText());
		assertEquals("CH", cell(0, "country").getObjectValue());
		assertEquals(Boolean.TRUE, cell(0, "listed").getObjectValue());
	}

	@Test
	public void rowCommandsAddRemoveAndMoveRowsWithinTheLimits() throws Exception {
		// Rows 0 and 1 are named so their moves can be followed.
		cell(0, "name").setValue("a");
		cell(1, "name").setValue("b");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Worked: with row 1 selected, the two insert commands turn three rows into five,
				// and "b" lands at index 2, so one row went in before it and one after.
				main.changeSelection(1, 0, false, false);
				press(KeyEvent.VK_INSERT, InputEvent.ALT_MASK);
				press(KeyEvent.VK_INSERT, InputEvent.ALT_MASK | InputEvent.SHIFT_MASK);
				assertEquals(5, table.getRowCount());
				assertEquals("b", cell(2, "name").getObjectValue());

				// With the maximum at 5 rows, neither insert command adds a row.
				table.setMaxRows(5);
				press(KeyEvent.VK_INSERT, InputEvent.ALT_MASK | InputEvent.SHIFT_MASK);
				press(KeyEvent.VK_INSERT, InputEvent.ALT_MASK);
				assertEquals(5, table.getRowCount());

				// Alt+Up on row 2 moves "b" back to index 1.
				main.changeSelection(2, 0, false, false);
				press(KeyEvent.VK_UP, InputEvent.ALT_MASK);
				assertEquals("b", cell(1, "name").getObjectValue());

				// answer must start before the delete, whose confirm dialog it closes with the
				// look and feel's yes text; deleting leaves 4 rows with an empty row at index 1.
				answer(new String[] { UIManager.getString("OptionPane.yesButtonText") });
				press(KeyEvent.VK_DELETE, InputEvent.ALT_MASK);
				assertEquals(4, table.getRowCount());
				assertNull(cell(1, "name").getObjectValue());
			}
		});
	}

	@Test
	public void aTableWithoutRowsOpensWithoutAnEditor() throws Exception {
		final List errors = new ArrayList();
		// Exceptions on the event thread reach this handler; the handler is cleared again in
		// finally.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable error) {
				errors.add(error);
			}
		});
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// The minimum is lowered to 0 so every row can be removed, and the form is
					// then left and opened again with an empty table.
					table.setMinRows(0);
					while (table.getRowCount() > 0) {
						table.removeRow(0);
					}
					manager.showPage("M", 1);
					manager.jumpToLocation("T:1:assets");
				}
			});
			// the focus is handed on after the page is shown
			SwingUtilities.invokeAndWait(new Runnable() {
				// An empty task: invokeAndWait returns only after the events queued before it have
				// run.
				public void run() {
				}
			});
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		// Comparing with an empty list shows any caught error in the failure message.
		assertEquals(new ArrayList(), errors);
	}

	/** The sample model whose assets are shown with their rows as columns. */
	public static class ListModel extends EncryptableTaxModel {
		public ListModel() throws Exception {
			load(TaxManagerTest.changedSample("<table key=\"assets\"", "<table ", "<table list=\"true\" "));
		}
	}

	@Test
	public void aTableBoundAgainAfterRowsAsColumnsSelectsRows() throws Exception {
		// The same FormTable is bound twice, first to ListModel's table and then to the table of
		// the TaxModel class set in finally, and the second binding must switch back to row
		// selection.
		FormTable formTable = new FormTable();
		manager.setTaxModelClass(ListModel.class);
		try {
			formTable.setData((RowTableModel) manager.getTaxModel().getDataTable("assets"));
			assertTrue(formTable.getColumnSelectionAllowed());
		} finally {
			manager.setTaxModelClass(TaxModel.class);
		}
		formTable.setData((RowTableModel) manager.getTaxModel().getDataTable("assets"));
		assertTrue(formTable.getRowSelectionAllowed());
		assertFalse(formTable.getColumnSelectionAllowed());
	}

	@Test
	public void closingThePageDropsPendingInputAndTrailingEmptyRows() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Worked: three rows plus five appended give eight, and row 4 holds typed text
				// that is never committed.
				table.appendRows(5);
				((JTextComponent) edit(frozen, 4, 0)).setText("half typed");
				// Leaving the page drops that pending text and the trailing empty rows, so eight
				// rows become three.
				manager.showPage("M", 1);
				assertEquals(3, table.getRowCount());
				// the table's own action map is whole again
				assertNull(main.getActionMap().get("none"));
			}
		});
	}

	@Test
	public void popupMenuCalculatorAndHelpKeyServeTheCell() throws Exception {
		// The stub records each help topic requested.
		final List topics = new ArrayList();
		manager.setDocumentExporter(new DocumentExporter() {
			public void export(URL document, HelpTopic topic) {
				topics.add(topic);
			}

			public void finish() {
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTextComponent editor = (JTextComponent) edit(main, 0, 1);
				// Shift+F10 opens the cell's popup menu; the calculator item is then found among
				// the frame's buttons by its message text.
				key(editor, KeyEvent.VK_F10, InputEvent.SHIFT_DOWN_MASK);
				AbstractButton calculator = button(frame, Messages.getInstance().getText("_calculator"));
				// answer must start before the click, because doClick does not return until the
				// calculator's modal dialog closes; typing 4 and 2 and pressing OK puts "42" in
				// the editor.
				answer(new String[] { "4", "2", UIManager.getString("OptionPane.okButtonText") });
				calculator.doClick();
				assertEquals("42", editor.getText());
				assertTrue(main.getCellEditor().stopCellEditing());

				// F1 in a new editor on the same cell asks for help on the table, recorded under
				// the key "assets".
				key(edit(main, 0, 1), KeyEvent.VK_F1, 0);
			}
		});
		assertEquals(42, cell(0, "value").getNumber(), 0);
		assertEquals("assets", ((HelpTopic) topics.get(0)).getKey());
		assertTrue(((HelpTopic) topics.get(0)).getTerms().contains("Wertschriften und Guthaben"));
	}
}
