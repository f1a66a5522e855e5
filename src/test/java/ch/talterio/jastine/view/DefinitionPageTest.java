/*
 * Checks a form page built from a table-bound model. The @Before method registers AccessibleModel
 * as the model class and installs a FormContainer whose addPage stores each shown page in the
 * static field. Each test then shows a page on the event thread and checks the page's fields, the
 * field menu or the page size against the "assets" table. Row changes on the table reach the
 * page's fields only after resetFields. The last test swaps in NoBackgroundModel for one page and
 * sets TaxModel.class again in a finally block.
 */
package ch.talterio.jastine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.FormContainer;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.TaxManagerTest;
import ch.talterio.jastine.form.field.InputField;
import ch.talterio.jastine.form.field.PageRegion;
import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.model.EncryptableTaxModel;
import ch.talterio.jastine.model.RowTableModel;
import ch.talterio.jastine.model.TaxModel;
import ch.talterio.jastine.view.form.field.support.FieldMenuSource;
import ch.talterio.jfw.Application;

import java.awt.Rectangle;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * A table on a form page of a model in the accessible display mode: the menu of a row's field
 * comes from the table's holder on the page.
 */
public class DefinitionPageTest {

	/**
	 * Static so the anonymous FormContainer can write to it; each page that is shown replaces the
	 * one before.
	 */
	private static FormPage page;

	/** The sample model in display mode 1. */
	public static class AccessibleModel extends EncryptableTaxModel {
		public AccessibleModel() throws Exception {
			load(TaxManagerTest.changedSample("<taxmodel ", "<taxmodel ", "<taxmodel displayMode=\"1\" "));
		}
	}

	/** The sample model whose main form has no background on its first page. */
	public static class NoBackgroundModel extends EncryptableTaxModel {
		public NoBackgroundModel() throws Exception {
			load(TaxManagerTest.changedSample("<record id=\"M\"", "background=\"[^\"]*\"", "background=\"\""));
		}
	}

	@Before
	public void showPageOfAccessibleModel() throws Exception {
		// A fresh Application on its own frame is created before the TaxManager is configured for
		// each test.
		new Application(new JFrame());
		TaxManager.getInstance().setTaxModelClass(AccessibleModel.class);
		// Only addPage does anything, so the field always holds the newest page and no page is
		// ever taken away.
		TaxManager.getInstance().setFormContainer(new FormContainer() {
			public void prepareChange() {
			}

			public void addPage(FormPage newPage) {
				page = newPage;
			}

			public void removePage(FormPage oldPage) {
			}
		});
	}

	private static RowTableModel showPage() throws Exception {
		// invokeAndWait blocks until showPage has run on the event thread, so the page field is
		// set when this method returns.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				TaxManager.getInstance().showPage("A", 1);
			}
		});
		return (RowTableModel) TaxManager.getInstance().getTaxModel().getDataTable("assets");
	}

	/**
	 * Counts the page's own components bound to a cell keyed "name", which gives one per table
	 * row; every own component is cast to InputField.
	 */
	private static int nameFields() {
		int count = 0;
		for (Iterator i = page.ownComponents(); i.hasNext();) {
			if ("name".equals(((InputField) i.next()).getContent().getKey())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void thePageFollowsTheRowsOfItsTable() throws Exception {
		((RowTableModel) TaxManager.getInstance().getTaxModel().getDataTable("assets")).addRow();
		RowTableModel table = showPage();
		// The extra row is added before the page is built; with the sample's three rows this gives
		// four name fields.
		assertEquals(4, nameFields());

		// The page's fields change only after resetFields: removing row 1 takes them from 4 to 3,
		// and inserting it again brings back 4.
		table.removeRow(1);
		page.resetFields();
		assertEquals(3, nameFields());
		table.insertRow(1);
		page.resetFields();
		assertEquals(4, nameFields());
	}

	@Test
	public void theMenuOfATableFieldInsertsARowBeforeItsRow() throws Exception {
		RowTableModel table = showPage();
		((CellContent) table.getCellByColumn(1, "name")).setValue("Beta");

		// Row 1 is named "Beta" so it can be found one row lower after the insert; the field is
		// matched by identity with row 1's cell, and if no field matches it stays null and the
		// next call fails.
		InputField second = null;
		for (Iterator i = page.ownComponents(); i.hasNext();) {
			InputField field = (InputField) i.next();
			if (field.getContent() == table.getCellByColumn(1, "name")) {
				second = field;
			}
		}
		// The field is given focus before its menu source builds the menu.
		FieldMenuSource.applyFocus(second, true);
		JPopupMenu menu = second.getMenuSource().createMenu();
		assertEquals("Zeile einfügen", ((JMenuItem) menu.getComponent(0)).getText());
		((JMenuItem) menu.getComponent(0)).doClick();

		// Worked: three sample rows plus the inserted one make 4; the new empty row takes index 1,
		// "Beta" moves to index 2, and the field at row 1 now reads null.
		assertEquals(4, table.getRowCount());
		assertNull(((CellContent) table.getCellByColumn(1, "name")).getObjectValue());
		assertEquals("Beta", ((CellContent) table.getCellByColumn(2, "name")).getObjectValue());
		assertNull(second.getContent().getObjectValue());
	}

	@Test
	public void aPageWithoutBackgroundIsTallEnoughForItsFields() throws Exception {
		// The finally block sets the class back even if showing the page fails.
		TaxManager.getInstance().setTaxModelClass(NoBackgroundModel.class);
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					TaxManager.getInstance().showPage("M", 1);
				}
			});
		} finally {
			TaxManager.getInstance().setTaxModelClass(TaxModel.class);
		}
		// Region bounds and preferred size are compared at zoom 1 so both use the same scale.
		JstPdfLayeredPane pane = (JstPdfLayeredPane) page.asComponent();
		pane.setZoom(1.0);
		int bottom = 0;
		// Without a background, the lowest edge of any PageRegion child is the least height the
		// page must have.
		for (int i = 0; i < pane.getComponentCount(); i++) {
			if (pane.getComponent(i) instanceof PageRegion) {
				Rectangle region = ((PageRegion) pane.getComponent(i)).getRegionBounds();
				bottom = Math.max(bottom, region.y + region.height);
			}
		}
		assertTrue(pane.getPreferredSize().height >= bottom);
	}
}
