/*
 * Tests how the manager opens form pages into a FormContainer. setUp gives each test a new
 * Application and a container that only collects the pages added and removed, so the list shows
 * which pages are open. jumpToLocation takes a location made of form, page number and element
 * separated by ':'; refreshCurrentPage builds a new page for the same form instance, and
 * showElement moves to a child record. A model whose form A names a missing page class shows that
 * a page which fails to build leaves the earlier page current and active.
 */
package ch.talterio.jastine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.model.EncryptableTaxModel;
import ch.talterio.jastine.model.TaxModel;
import ch.talterio.jastine.view.AbstractFormPage;
import ch.talterio.jastine.view.FormPage;
import ch.talterio.jfw.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.io.IOUtils;
import org.junit.Before;
import org.junit.Test;

/**
 * The manager opens a page of the sample model in its form container: the page that a location
 * "form:page:element" names.
 */
public class TaxManagerTest {

	/**
	 * Shared singleton; the container set in setUp replaces any container that an earlier test
	 * set.
	 */
	private final TaxManager manager = TaxManager.getInstance();
	/**
	 * Pages now open in the test container, in the order the manager added them.
	 */
	private final List pages = new ArrayList();

	@Before
	public void setUp() {
		new Application(new JFrame());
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
	}

	@Test
	public void opensThePageOfTheDocumentThatTheLocationNames() throws Exception {
		// Page building runs on the event dispatch thread; invokeAndWait passes an error thrown
		// inside the Runnable back to the test, so a failed assertion fails the test.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Location "M|1:2:null" names form instance M|1, page 2 and no element.
				manager.jumpToLocation("M|1:2:null");
				FormPage page = manager.getCurrentPage();
				assertEquals("M|1", page.getFormInstance().getNode().getId());
				assertEquals(2, page.getPageNumber());
				// The container holds exactly the new page and nothing else.
				assertEquals(pages, java.util.Collections.singletonList(page));

				manager.refreshCurrentPage();
				// Refreshing builds a new page object for the same form instance and the same page
				// number.
				assertNotSame(page, manager.getCurrentPage());
				assertSame(page.getFormInstance(), manager.getCurrentPage().getFormInstance());
				assertEquals(2, manager.getCurrentPage().getPageNumber());

				// Element A with index 1 below the form gives record M|1|A|2, so index 1 maps to
				// the id suffix 2; the old page is swapped out, not kept beside the new one.
				manager.showElement(page.getFormInstance(), "A", null, 1);
				assertEquals("M|1|A|2", manager.getCurrentPage().getFormInstance().getNode().getId());
				assertEquals(1, pages.size());
			}
		});
	}

	@Test
	public void aPageThatCannotBeBuiltLeavesThePageShownBefore() throws Exception {
		// The broken model class is used for this test only, and the normal class comes back in
		// finally.
		manager.setTaxModelClass(BrokenPageModel.class);
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					manager.jumpToLocation("A:1:null");
					// With nothing shown before, a page of form A that cannot be built leaves no
					// current page.
					assertNull(manager.getCurrentPage());
					manager.jumpToLocation("M:1:null");
					FormPage shown = manager.getCurrentPage();
					// A failed build after a good page keeps that page current, in the container
					// and still active.
					manager.jumpToLocation("A:1:null");
					assertSame(shown, manager.getCurrentPage());
					assertEquals(pages, java.util.Collections.singletonList(shown));
					assertTrue(((AbstractFormPage) shown).isActive());
				}
			});
		} finally {
			manager.setTaxModelClass(TaxModel.class);
		}
	}

	/**
	 * The sample model whose form A names a page class that does not exist.
	 */
	public static class BrokenPageModel extends EncryptableTaxModel {
		public BrokenPageModel() throws Exception {
			// Replaces the class attribute of record A with a class name that does not exist, and
			// leaves the rest of the sample definition unchanged.
			load(changedSample("<record id=\"A\"", "class=\"[^\"]*\"", "class=\"no.such.Page\""));
		}
	}

	/**
	 * A temporary copy of the sample model's definition in which the first match of the pattern
	 * after the text from is replaced.
	 */
	public static URL changedSample(String from, String pattern, String replacement) throws IOException {
		InputStream in = TaxModel.class.getResourceAsStream("TaxModel.xml");
		String definition = new String(IOUtils.toByteArray(in), "UTF-8");
		in.close();
		// from must occur in the definition; if indexOf returns -1, substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int start = definition.indexOf(from);
		// replaceFirst reads pattern as a regular expression, so class="[^"]*" matches the first
		// class attribute after from, whatever its value.
		definition = definition.substring(0, start) + definition.substring(start).replaceFirst(pattern, replacement);
		File file = File.createTempFile("taxmodel", ".xml");
		// The copy is deleted only when the JVM exits, because the returned URL must stay readable
		// while the model loads it.
		file.deleteOnExit();
		OutputStream out = new FileOutputStream(file);
		out.write(definition.getBytes("UTF-8"));
		out.close();
		return file.toURI().toURL();
	}
}
