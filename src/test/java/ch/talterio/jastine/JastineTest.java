package ch.talterio.jastine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.view.FormPage;
import ch.talterio.jastine.view.MainFrame;
import ch.talterio.jfw.Application;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The start opens the main window with the first page of the main form in it.
 */
public class JastineTest {

	@Test
	public void startShowsFirstPageOfMainFormInTheMainWindow() throws Exception {
		Jastine.main(new String[0]);

		final MainFrame frame = (MainFrame) Application.instance.getMainFrame();
		FormPage page = TaxManager.getInstance().getCurrentPage();
		assertTrue(frame.isShowing());
		assertSame(frame, SwingUtilities.getWindowAncestor(page.asComponent()));
		assertEquals("M", page.getFormInstance().getFormClassId());
		assertEquals(1, page.getPageNumber());
		assertTrue(page.ownComponents().hasNext());

		// the zoom of the window goes to its page
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.setZoom(0.75);
			}
		});
		assertEquals(0.75, page.getZoom(), 0.001);
		frame.dispose();
	}
}
