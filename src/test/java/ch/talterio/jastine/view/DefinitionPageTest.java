package ch.talterio.jastine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.talterio.jastine.FormContainer;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.field.InputField;
import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.model.EncryptableTaxModel;
import ch.talterio.jastine.model.RowTableModel;
import ch.talterio.jastine.model.TaxModel;
import ch.talterio.jastine.view.form.field.support.FieldMenuSource;
import ch.talterio.jfw.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A table on a form page of a model in the accessible display mode: the menu of a row's field
 * comes from the table's holder on the page.
 */
public class DefinitionPageTest {

	private static FormPage page;

	/** The sample model in display mode 1. */
	public static class AccessibleModel extends EncryptableTaxModel {
		public AccessibleModel() throws Exception {
			InputStream in = TaxModel.class.getResourceAsStream("TaxModel.xml");
			byte[] bytes = new byte[in.available()];
			new DataInputStream(in).readFully(bytes);
			in.close();
			File file = File.createTempFile("accessible", ".xml");
			file.deleteOnExit();
			OutputStream out = new FileOutputStream(file);
			out.write(new String(bytes, "UTF-8").replaceFirst("<taxmodel ", "<taxmodel displayMode=\"1\" ").getBytes("UTF-8"));
			out.close();
			load(file.toURI().toURL());
		}
	}

	@Test
	public void theMenuOfATableFieldInsertsARowBeforeItsRow() throws Exception {
		new Application(new JFrame());
		final TaxManager manager = TaxManager.getInstance();
		manager.setTaxModelClass(AccessibleModel.class);
		manager.setFormContainer(new FormContainer() {
			public void prepareChange() {
			}

			public void addPage(FormPage newPage) {
				page = newPage;
			}

			public void removePage(FormPage oldPage) {
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				manager.showPage("A", 1);
			}
		});
		RowTableModel table = (RowTableModel) manager.getTaxModel().getDataTable("assets");
		((CellContent) table.getCellByColumn(1, "name")).setValue("Beta");

		InputField second = null;
		for (Iterator i = page.ownComponents(); i.hasNext();) {
			InputField field = (InputField) i.next();
			if (field.getContent() == table.getCellByColumn(1, "name")) {
				second = field;
			}
		}
		FieldMenuSource.applyFocus(second, true);
		JPopupMenu menu = second.getMenuSource().createMenu();
		assertEquals("Zeile einfügen", ((JMenuItem) menu.getComponent(0)).getText());
		((JMenuItem) menu.getComponent(0)).doClick();

		assertEquals(4, table.getRowCount());
		assertNull(((CellContent) table.getCellByColumn(1, "name")).getObjectValue());
		assertEquals("Beta", ((CellContent) table.getCellByColumn(2, "name")).getObjectValue());
		assertNull(second.getContent().getObjectValue());
	}
}
