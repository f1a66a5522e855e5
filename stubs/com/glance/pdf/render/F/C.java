/*
 * Stand-in for the opened document of the commercial PDF library com.glance.pdf (render side).
 * A java.awt.print.Pageable over the pages of a PDF; drawing is handed on to Apache PDFBox.
 */
package com.glance.pdf.render.F;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.PageDrawer;
import org.apache.pdfbox.rendering.PageDrawerParameters;

public class C implements Pageable {

    private X reader;
    private boolean antiAlias;

    public C(X reader, boolean antiAlias) {
        this.reader = reader;
        this.antiAlias = antiAlias;
    }

    /**
     * The reader the document was opened on.
     */
    public X A() {
        return reader;
    }

    public int getNumberOfPages() {
        return document().getNumberOfPages();
    }

    /**
     * The paper is the page in points, all of it imageable; a page turned by 90 or 270 degrees
     * swaps width and height.
     */
    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
        PDPage page = getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        double width = box.getWidth();
        double height = box.getHeight();
        if (page.getRotation() % 180 != 0) {
            width = box.getHeight();
            height = box.getWidth();
        }
        Paper paper = new Paper();
        paper.setSize(width, height);
        paper.setImageableArea(0, 0, width, height);
        PageFormat format = new PageFormat();
        format.setPaper(paper);
        return format;
    }

    /**
     * A Printable that draws page n 1:1 at the current origin, whatever page index it is given.
     * It draws over what is already there, so layers can be stacked.
     */
    public Printable getPrintable(final int n) throws IndexOutOfBoundsException {
        getPage(n);
        return new Printable() {
            public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
                synchronized (reader) {
                    // PDFRenderer clears the page area before drawing; it gets a scratch
                    // surface, and the page drawer paints onto the real one.
                    BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D scratchGraphics = scratch.createGraphics();
                    try {
                        PDFRenderer renderer = new LayerRenderer(document(), (Graphics2D) graphics);
                        if (!antiAlias) {
                            renderer.setRenderingHints(new RenderingHints(
                                    RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF));
                        }
                        renderer.renderPageToGraphics(n, scratchGraphics);
                    } catch (IOException e) {
                        PrinterException printerException = new PrinterException(e.toString());
                        printerException.initCause(e);
                        throw printerException;
                    } finally {
                        scratchGraphics.dispose();
                    }
                }
                return PAGE_EXISTS;
            }
        };
    }

    private PDPage getPage(int n) {
        PDDocument document = document();
        if (n < 0 || n >= document.getNumberOfPages()) {
            throw new IndexOutOfBoundsException("No page " + n);
        }
        return document.getPage(n);
    }

    private PDDocument document() {
        try {
            return reader.getDocument();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Draws onto the target graphics with the page transform that PDFRenderer set up on the
     * graphics it was given.
     */
    private static class LayerRenderer extends PDFRenderer {

        private Graphics2D target;

        LayerRenderer(PDDocument document, Graphics2D target) {
            super(document);
            this.target = target;
        }

        protected PageDrawer createPageDrawer(PageDrawerParameters parameters) throws IOException {
            return new PageDrawer(parameters) {
                public void drawPage(Graphics graphics, PDRectangle pageSize) throws IOException {
                    Graphics2D layer = (Graphics2D) target.create();
                    try {
                        layer.transform(((Graphics2D) graphics).getTransform());
                        super.drawPage(layer, pageSize);
                    } finally {
                        layer.dispose();
                    }
                }
            };
        }
    }
}
