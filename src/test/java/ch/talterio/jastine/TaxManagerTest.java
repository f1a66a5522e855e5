package ch.talterio.jastine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.form.field.InputField;
import ch.talterio.jastine.form.field.ReportCell;
import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.view.FormPage;
import ch.talterio.jfw.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The manager opens a page of the sample model in its form container.
 */
public class TaxManagerTest {

	@Test
	public void opensFirstPageOfMainFormWithFieldsBoundToTheModel() throws Exception {
		new Application(new JFrame());
		final List pages = new ArrayList();
		final TaxManager manager = TaxManager.getInstance();
		manager.setFormContainer(new FormContainer() {
			public void prepareChange() {
			}

			public void addPage(FormPage page) {
				pages.add(page);
			}

			public void removePage(FormPage page) {
				pages.remove(page);
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				manager.showPage("M", 1);
			}
		});

		assertEquals(1, pages.size());
		FormPage page = (FormPage) pages.get(0);
		assertEquals("M", page.getFormInstance().getFormClassId());
		assertEquals(1, page.getPageNumber());

		Map fields = new HashMap();
		for (Iterator i = page.getCells(); i.hasNext();) {
			ReportCell cell = (ReportCell) i.next();
			fields.put(cell.getContent().getKey(), cell);
		}
		assertTrue(fields.keySet().toString(), fields.keySet().containsAll(
				java.util.Arrays.asList(new String[] { "name", "birthDate", "married", "children", "zip" })));

		// a value set in the model shows in its field
		final InputField name = (InputField) fields.get("name");
		final CellContent content = name.getContent();
		assertNotNull(content.getDocument());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				content.setValue("Muster");
			}
		});
		assertEquals("Muster", ((JTextComponent) name.getInnerComponent()).getText());
	}
}
