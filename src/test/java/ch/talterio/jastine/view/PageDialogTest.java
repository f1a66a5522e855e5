/*
 * Opens a PageDialog on the first data element of the TaxManager and drives it on the event
 * thread. It turns pages with the first two toolbar buttons, reads the page label, and changes the
 * zoom through the ZoomComboBox. It checks that the page size, a field's width and its font scale
 * together, and that typed zoom values are clamped. A DocumentExporter stub records help topic
 * keys, so the last assertion can check that the dialog's "help" action exported the key given to
 * the constructor. Components are found by type and index in a depth-first search of the content
 * pane.
 */
package ch.talterio.jastine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.DocumentExporter;
import ch.talterio.jastine.HelpTopic;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.field.InputField;
import ch.talterio.jastine.model.Document2;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.ui.ToolBarButton;

import java.awt.Component;
import java.awt.Container;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The page dialog shows a document page by page, at the zoom chosen in its zoom box.
 */
public class PageDialogTest {

	/**
	 * Filled by the exporter stub on the event thread and read after invokeAndWait returns.
	 */
	private final List helpKeys = new ArrayList();
	private PageDialog dialog;

	@Test
	public void turnsThePagesOfTheDocumentAndZoomsThem() throws Exception {
		final JFrame frame = new JFrame();
		new Application(frame);
		TaxManager manager = TaxManager.getInstance();
		manager.setDocumentExporter(new DocumentExporter() {
			public void export(URL document, HelpTopic topic) {
				helpKeys.add(topic.getKey());
			}

			public void finish() {
			}
		});
		// The test relies on the first data element being a Document2 with two pages, as the "1
		// von 2" label confirms.
		final Document2 document = (Document2) manager.getDataElements().getChildren().next();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dialog = new PageDialog(frame, document, 1.0, "steuererklaerung");
				// Indices 0 and 1 are the first two ToolBarButtons in depth-first order, which the
				// test treats as previous and next.
				JButton previous = (JButton) find(dialog.getContentPane(), ToolBarButton.class, 0);
				JButton next = (JButton) find(dialog.getContentPane(), ToolBarButton.class, 1);
				// Written with its full package because InputField here already names the form
				// field class imported above.
				JTextField pageLabel = (JTextField) find(dialog.getContentPane(), ch.talterio.jfw.ui.InputField.class, 0);
				assertEquals("1 von 2", pageLabel.getText());
				assertFalse(previous.isEnabled());
				next.doClick();
				assertEquals("2 von 2", pageLabel.getText());
				assertTrue(previous.isEnabled());
				assertFalse(next.isEnabled());
				AbstractFormPage page = shownPage();
				assertEquals(2, page.getPageNumber());

				// These are measured at the starting zoom of 1.0, so each should grow by exactly
				// 1.5 (to within 1 pixel or 0.1 point).
				int width = page.getPreferredSize().width;
				InputField field = (InputField) find(page, InputField.class, 0);
				int fieldWidth = field.getWidth();
				float fontSize = field.getInnerComponent().getFont().getSize2D();
				ZoomComboBox zoomBox = (ZoomComboBox) find(dialog.getContentPane(), ZoomComboBox.class, 0);
				zoomBox.setSelectedItem("150%");
				assertEquals(1.5, page.getZoom(), 0.001);
				assertEquals(width * 1.5, page.getPreferredSize().width, 1);
				assertEquals(fieldWidth * 1.5, field.getWidth(), 1);
				assertEquals(fontSize * 1.5, field.getInnerComponent().getFont().getSize2D(), 0.1);
				// a typed zoom beyond the presets is clamped
				zoomBox.setSelectedItem("400");
				// Worked: "400" is clamped to 150% and "20%" to 50%, which also sets the page zoom
				// to 0.5.
				assertEquals("150%", zoomBox.getSelectedItem());
				zoomBox.setSelectedItem("20%");
				assertEquals("50%", zoomBox.getSelectedItem());
				assertEquals(0.5, page.getZoom(), 0.001);

				// The zoom carries over when paging: page 1 is shown at 0.5 as well.
				previous.doClick();
				assertEquals(1, shownPage().getPageNumber());
				assertEquals(0.5, shownPage().getZoom(), 0.001);
				// The help action is called straight from the root pane's action map with a null
				// event; its export fills helpKeys before invokeAndWait returns.
				dialog.getRootPane().getActionMap().get("help").actionPerformed(null);
				dialog.destruct();
			}
		});
		assertEquals("steuererklaerung", helpKeys.get(0));
	}

	private AbstractFormPage shownPage() {
		JScrollPane view = (JScrollPane) find(dialog.getContentPane(), JScrollPane.class, 0);
		return (AbstractFormPage) view.getViewport().getView();
	}

	/**
	 * Collects every match, then picks one by its index; an index past the last match throws
	 * IndexOutOfBoundsException.
	 */
	private static Component find(Container parent, Class type, int index) {
		List found = new ArrayList();
		collect(parent, type, found);
		return (Component) found.get(index);
	}

	/**
	 * Depth-first with each parent before its children, so indices follow the order of the
	 * component tree.
	 */
	private static void collect(Container parent, Class type, List found) {
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component child = parent.getComponent(i);
			if (type.isInstance(child)) {
				found.add(child);
			}
			if (child instanceof Container) {
				collect((Container) child, type, found);
			}
		}
	}
}
