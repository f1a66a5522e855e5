/*
 * Fills the sample return once through the TaxManager singleton with a name, a salary and 21 asset
 * rows, then reloads the forms. Tests render each page at twice its size and count dark pixels
 * inside given regions, write a PDF and read its bookmarks and text back with PDFBox, and check
 * that header and footer printing restores the Graphics2D transform. All tests share the filled
 * model, and the one that installs a model without a footer puts it back in finally.
 */
package ch.talterio.jastine.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.TaxManagerTest;
import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.model.EncryptableTaxModel;
import ch.talterio.jastine.model.ReportSettings;
import ch.talterio.jastine.model.RowTableModel;
import ch.talterio.jfw.Application;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Prints the sample tax return and writes it as PDF: the main form (2 pages) with a name and a
 * salary, and the list of assets, whose 21 rows go over 2 pages (20 rows a page).
 */
public class TaxPageableTest {

	private static TaxManager manager;

	@BeforeClass
	public static void fillTaxReturn() {
		new Application(new JFrame());
		manager = TaxManager.getInstance();
		ReportSettings model = manager.getTaxModel();
		((CellContent) model.getElement("M|1|person|name")).setValue("Muster");
		((CellContent) model.getElement("M|1|salary")).setValue("850");
		RowTableModel assets = (RowTableModel) model.getDataTable("assets");
		for (int row = 0; row < 21; row++) {
			// Rows are added only once the loop passes the end, so rows 0 to 20 all exist
			// afterwards.
			if (row >= assets.getRowCount()) {
				assets.addRow();
			}
			((CellContent) assets.getCellByColumn(row, "name")).setValue("Posten " + (row + 1));
		}
		manager.reloadForms();
	}

	@Test
	public void printsValuesHeaderAndFooterOfEveryPage() throws Exception {
		TaxPageable pageable = manager.createPrinter();
		assertEquals(4, pageable.getNumberOfPages());
		BufferedImage[] pages = new BufferedImage[4];
		for (int i = 0; i < 4; i++) {
			PageFormat format = pageable.getPageFormat(i);
			// The image is twice the page in each direction, and scale(2, 2) below maps page
			// points onto it, which is why ink doubles coordinates.
			pages[i] = new BufferedImage((int) format.getWidth() * 2, (int) format.getHeight() * 2, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = pages[i].createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, pages[i].getWidth(), pages[i].getHeight());
			g.scale(2, 2);
			pageable.getPrintable(i).print(g, format, i);
			g.dispose();

			// the header above the form, the footer below it, within the margins
			double top = format.getImageableY();
			// formEnd lies 842 scaled units below the imageable top; the footer is looked for
			// between it and the imageable bottom.
			double formEnd = top + 842 * TaxPageable.getScale();
			double bottom = top + format.getImageableHeight();
			assertTrue("header " + i, ink(pages[i], 0, 0, format.getWidth(), top) > 0);
			assertTrue("footer " + i, ink(pages[i], 0, formEnd, format.getWidth(), bottom - formEnd) > 0);
			// Nothing may be drawn more than a point below the imageable area.
			assertEquals("below footer " + i, 0, ink(pages[i], 0, bottom + 1, format.getWidth(), format.getHeight() - bottom));
		}
		PageFormat format = pageable.getPageFormat(0);
		assertTrue(ink(pages[0], format, new Rectangle(150, 140, 200, 18)) > 0); // name
		assertEquals(0, ink(pages[0], format, new Rectangle(150, 165, 200, 18))); // first name
		assertTrue(ink(pages[1], format, new Rectangle(400, 140, 120, 18)) > 0); // salary
		// row 20 closes the first page of assets; row 21 follows the carry-over on the next
		assertTrue(ink(pages[2], format, new Rectangle(60, 150 + 19 * 18, 220, 16)) > 0);
		assertTrue(ink(pages[3], format, new Rectangle(285, 150, 140, 16)) > 0); // carry-over
		assertTrue(ink(pages[3], format, new Rectangle(60, 150 + 18, 220, 16)) > 0);
		// Row slots lie 18 form units apart from 150 on, so 150 + 19 * 18 = 492 is the 20th slot
		// on the third page; on the fourth, the slot after row 21 stays blank.
		assertEquals(0, ink(pages[3], format, new Rectangle(60, 150 + 2 * 18, 220, 16)));
	}

	/**
	 * The dark pixels inside a field, given in form units (1.3 a point, y at its lower edge).
	 */
	private static int ink(BufferedImage page, PageFormat format, Rectangle field) {
		// Dividing by 1.3 turns form units into points; the field's top is y minus its height, and
		// 2 points are trimmed on each side so borders are not counted.
		double scale = TaxPageable.getScale() / 1.3;
		return ink(page, format.getImageableX() + field.x * scale + 2, format.getImageableY() + (field.y - field.height) * scale + 2,
				field.width * scale - 4, field.height * scale - 4);
	}

	private static int ink(BufferedImage page, double x, double y, double width, double height) {
		int count = 0;
		// Points are doubled into pixels, and both loops stop at the image edge.
		for (int px = (int) (2 * x); px < 2 * (x + width) && px < page.getWidth(); px++) {
			for (int py = (int) (2 * y); py < 2 * (y + height) && py < page.getHeight(); py++) {
				// A pixel counts as dark when its lowest byte, the blue channel, is below 128.
				if ((page.getRGB(px, py) & 0xff) < 128) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void writesPdfWithBookmarksAndValuesAsText() throws Exception {
		TaxPageable pageable = manager.createPrinter();
		pageable.setContentHidden(true);
		pageable.buildBookmarks();
		manager.embedFonts();
		File file = File.createTempFile("steuererklaerung", ".pdf");
		file.deleteOnExit();
		com.glance.pdf.A.E.A().write(pageable, new FileOutputStream(file));

		PDDocument pdf = PDDocument.load(file);
		try {
			assertEquals(4, pdf.getNumberOfPages());
			List titles = new ArrayList();
			for (Iterator i = pdf.getDocumentCatalog().getDocumentOutline().children().iterator(); i.hasNext();) {
				PDOutlineItem form = (PDOutlineItem) i.next();
				titles.add(form.getTitle() + ":" + form.getFirstChild().getTitle() + "," + form.getLastChild().getTitle());
			}
			// Each top-level outline item is a form, and its first and last children are its page
			// titles; the list of assets has 2 pages for its 21 rows.
			assertEquals("[Steuererklärung:Seite 1,Seite 2, Wertschriftenverzeichnis:Seite 1,Seite 2]", titles.toString());
			// the form backgrounds, the values, the header and the footer
			assertTrue(text(pdf, 1).matches("(?s).*Personalien.*Muster.*Steuererklärung 2024.*"));
			assertTrue(text(pdf, 2).indexOf("850") >= 0);
			assertTrue(text(pdf, 3).indexOf("Posten 20") >= 0);
			// Page 3 ends at Posten 20, and Posten 21 moves to the fourth page after the
			// carry-over.
			assertFalse(text(pdf, 3).indexOf("Posten 21") >= 0);
			assertTrue(text(pdf, 4).matches("(?s).*Übertrag.*Posten 21.*Total.*"));
		} finally {
			pdf.close();
		}
	}

	private static String text(PDDocument pdf, int page) throws Exception {
		PDFTextStripper stripper = new PDFTextStripper();
		// PDFTextStripper counts pages from 1, so start and end select a single page.
		stripper.setStartPage(page);
		stripper.setEndPage(page);
		return stripper.getText(pdf);
	}

	@Test
	public void headerAndFooterLeaveTheTransformAsTheyFoundIt() {
		TaxPageable pageable = manager.createPrinter();
		Graphics2D g = new BufferedImage(600, 850, BufferedImage.TYPE_INT_RGB).createGraphics();
		// Translating first makes the check cover a transform that is not the identity.
		g.translate(30, 40);
		AffineTransform before = g.getTransform();
		PageFormat landscape = new PageFormat();
		landscape.setOrientation(PageFormat.LANDSCAPE);
		pageable.printLines(g, manager.createPrintablePage(manager.getDataElements().findDocument("M|1"), 1),
				landscape, 0, 1, 2, true, true);
		assertEquals(before, g.getTransform());
	}

	@Test
	public void printsTheHeaderOfAModelWithoutFooter() throws Exception {
		ReportSettings filled = manager.getTaxModel();
		// (?s) lets the dot match line breaks, and the reluctant .*? stops at the first closing
		// footer tag.
		final URL url = TaxManagerTest.changedSample("<footer", "(?s)<footer.*?</footer>", "");
		manager.setTaxModel(new EncryptableTaxModel() {
			{
				load(url);
				getDataElements().init();
			}
		});
		try {
			BufferedImage page = new BufferedImage(600, 850, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = page.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 600, 850);
			g.setColor(Color.BLACK);
			manager.createPrinter().printLines(g, manager.createPrintablePage(manager.getDataElements().findDocument("M|1"), 1),
					new PageFormat(), 0, 1, 2, true, false);
			// The image was not scaled here, and ink doubles coordinates, so 300 by 425 covers the
			// whole 600 by 850 image.
			assertTrue(ink(page, 0, 0, 300, 425) > 0);
		} finally {
			manager.setTaxModel(filled);
		}
	}

	@Test
	public void writesPagesWithoutABackSideLayer() {
		TaxPageable pageable = manager.createPrinter();
		pageable.setPageSide(1);
		// The test passes if neither call throws, for page side 1 or 2.
		pageable.A(0);
		pageable.setPageSide(2);
		pageable.A(0);
	}
}
