package ch.talterio.jastine.pub.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.FormContainer;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.event.FormOpenEvent;
import ch.talterio.jastine.view.FormPage;
import ch.talterio.jastine.view.SplitTablePanel;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.event.Event;
import ch.talterio.jfw.event.EventDispatcher;
import ch.talterio.jfw.event.EventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The page buttons turn the pages of a form and, at its ends, go through the pages visited before.
 */
public class NavigationHistoryTest {

	private final List opened = new ArrayList();
	private NextPageButton next;
	private PreviousPageButton previous;

	@Test
	public void buttonsTurnThePagesOfAFormAndAtItsEndsGoThroughTheHistory() throws Exception {
		new Application(new JFrame());
		final TaxManager manager = TaxManager.getInstance();
		manager.setFormContainer(new FormContainer() {
			public void prepareChange() {
			}

			public void addPage(FormPage page) {
			}

			public void removePage(FormPage page) {
			}
		});
		EventDispatcher.getInstance().addListener(FormOpenEvent.class, new EventListener() {
			public void eventReceived(Event event) {
				opened.add(((FormOpenEvent) event).getPageLink().getLink());
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				next = new NextPageButton("next");
				previous = new PreviousPageButton("previous");
				manager.jumpToLocation("M:1:null");
				assertShown("M", 1, false, true);
				next.doClick();
				assertShown("M", 2, true, false);
				manager.jumpToLocation("A:1:null");
				assertShown("A", 1, true, false);
				// at the first page of a form: back to the page visited before
				previous.doClick();
				assertShown("M", 2, true, true);
				// at the last page: forward to the page visited after it
				next.doClick();
				assertShown("A", 1, true, false);
				previous.doClick();
				previous.doClick();
				assertShown("M", 1, true, true);
				// a table page is visited again in the table form
				manager.jumpToLocation("T:1:assets");
				manager.jumpToLocation("M:1:null");
				previous.doClick();
				assertTrue(manager.getCurrentPage() instanceof SplitTablePanel);
			}
		});
		// each move opens its page once
		assertEquals(Arrays.asList(new String[] { "M:1:null", "M:2:null", "A:1:null", "M:2:null", "A:1:null",
				"M:2:null", "M:1:null", "T:1:assets", "M:1:null", "T:1:assets" }), opened);
	}

	private void assertShown(String form, int page, boolean previousEnabled, boolean nextEnabled) {
		FormPage shown = TaxManager.getInstance().getCurrentPage();
		assertEquals(form + ":" + page, shown.getFormInstance().getFormClassId() + ":" + shown.getPageNumber());
		assertEquals("previous", previousEnabled, previous.isEnabled());
		assertEquals("next", nextEnabled, next.isEnabled());
	}
}
