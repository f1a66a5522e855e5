/*
 * Renders small generated PDFs through JstPdfLayeredPane and JstPdfComponent and checks pixels of
 * the painted result. makePdf writes a one-page 200 x 100 point file with a black 20 point square
 * into a temporary folder. paint prints a component at its preferred size into an ARGB image, and
 * pixel maps a page point to an image pixel through RENDER_SCALE. The tests cover the page format
 * and width, an overlay layer that keeps the primary page visible, and cached images that stay
 * apart per file. They also check that a missing file leaves an empty pane that can still be paged
 * and painted.
 */
package ch.talterio.jastine.view;

import static org.junit.Assert.assertEquals;

import ch.talterio.jfw.Application;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;

import javax.swing.JComponent;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JstPdfLayeredPaneTest {

    /**
     * Opaque ARGB values in the form BufferedImage.getRGB returns them.
     */
    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startApplication() {
        // One Application for the whole class, created without a frame.
        new Application(null);
    }

    /**
     * A 200 x 100 point page with a black 20 point square whose top left corner is at (x, y),
     * counted from the top left as Java2D does.
     */
    private File makePdf(String name, float x, float y) throws Exception {
        PDDocument document = new PDDocument();
        PDPage page = new PDPage(new PDRectangle(200, 100));
        document.addPage(page);
        PDPageContentStream content = new PDPageContentStream(document, page);
        content.setNonStrokingColor(Color.BLACK);
        // PDF coordinates run upward from the bottom left, so the bottom edge is 100 - y - 20; for
        // y = 20 that is 60, and the square covers Java2D rows 20 to 40.
        content.addRect(x, 100 - y - 20, 20, 20);
        content.fill();
        content.close();
        File file = folder.newFile(name);
        document.save(file);
        document.close();
        return file;
    }

    private BufferedImage paint(JComponent component) {
        // The image takes the component's size, so the size must be set first; a width or height
        // of 0 would make the BufferedImage constructor throw.
        component.setSize(component.getPreferredSize());
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        component.printAll(graphics);
        graphics.dispose();
        return image;
    }

    /** The pixel at page point (x, y) at zoom 1. */
    private int pixel(BufferedImage image, double x, double y) {
        // Scaling the point by RENDER_SCALE and truncating to int picks the pixel that contains
        // the point.
        return image.getRGB((int) (x * JstPdfComponent.RENDER_SCALE), (int) (y * JstPdfComponent.RENDER_SCALE));
    }

    @Test
    public void loadsAndPaintsThePage() throws Exception {
        JstPdfLayeredPane pane = new JstPdfLayeredPane(makePdf("form.pdf", 20, 20));
        pane.setZoom(1.0);

        assertEquals(1, pane.getPrimary().getDocument().getNumberOfPages());
        PageFormat format = pane.getPrimaryPageFormat(0);
        assertEquals(200, format.getWidth(), 0.01);
        assertEquals(100, format.getHeight(), 0.01);
        assertEquals(260, pane.getPageWidth());

        BufferedImage image = paint(pane);
        // (30, 30) lies inside the square from (20, 20) to (40, 40), and (100, 50) lies outside
        // it.
        assertEquals(BLACK, pixel(image, 30, 30));
        assertEquals(WHITE, pixel(image, 100, 50));
    }

    @Test
    public void secondaryLayerLeavesThePrimaryVisible() throws Exception {
        JstPdfLayeredPane pane = new JstPdfLayeredPane(makePdf("form.pdf", 20, 20));
        pane.setZoom(1.0);
        pane.loadSecondary(makePdf("overlay.pdf", 160, 60));

        BufferedImage image = paint(pane);
        assertEquals(BLACK, pixel(image, 30, 30));
        // The overlay square spans (160, 60) to (180, 80), so (170, 70) comes from the secondary
        // layer while (30, 30) still shows the primary square.
        assertEquals(BLACK, pixel(image, 170, 70));
        assertEquals(WHITE, pixel(image, 100, 50));
    }

    @Test
    public void cachedImagesOfFilesAreKeptApart() throws Exception {
        File first = makePdf("first.pdf", 20, 20);
        File second = makePdf("second.pdf", 160, 60);
        // Caching stays on for both views, so the second view would show the first file's square
        // if the two files shared a cached image.
        JstPdfComponent.setCachingEnabled(true);
        for (int i = 0; i < 2; i++) {
            JstPdfComponent view = new JstPdfComponent(i == 0 ? first : second, 1.0, true, true);
            // 260 x 130 keeps the 2:1 ratio of the 200 x 100 point page.
            view.renderPageImage(260, 130, view.getDocument().getPageFormat(0));
            BufferedImage image = paint(view);
            // The first file is black only at (30, 30) and the second only at (170, 70).
            assertEquals(i == 0 ? BLACK : WHITE, pixel(image, 30, 30));
            assertEquals(i == 0 ? WHITE : BLACK, pixel(image, 170, 70));
        }
    }

    @Test
    public void missingPdfLeavesAnEmptyPane() throws Exception {
        // A path under the temporary folder that is never written.
        JstPdfLayeredPane pane = new JstPdfLayeredPane(new File(folder.getRoot(), "missing.pdf"));
        pane.setZoom(1.0);
        // Paging, measuring and printing must all work without a document; the page width is 0.
        pane.gotoPage(1);

        assertEquals(0, pane.getPageWidth());
        pane.setSize(100, 100);
        pane.printAll(new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB).createGraphics());
    }
}
