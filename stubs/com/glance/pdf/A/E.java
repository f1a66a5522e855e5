/*
 * Stand-in for the writer of the commercial PDF library com.glance.pdf (writer side): the font
 * registry, and the one call that writes a D as a PDF. The work is handed on to Apache PDFBox,
 * and the Printables are turned into vector content with de.rototor.pdfbox:graphics2d.
 */
package com.glance.pdf.A;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.FontMappers;
import org.apache.pdfbox.pdmodel.font.FontMapping;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;

import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;
import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2DFontTextDrawer;

public class E {

    private static E instance = null;

    /**
     * TrueType data of the fonts to embed, by the name they were registered with.
     */
    private Map fonts = new LinkedHashMap();

    public static synchronized E A() {
        if (instance == null) {
            instance = new E();
        }
        return instance;
    }

    /**
     * Registers a TrueType font to embed in the PDFs written from now on: a file path, a class
     * path resource or the PostScript name of an installed font. Text in other fonts is written
     * as outlines.
     */
    public synchronized void D(String fontName) throws B {
        try {
            InputStream in = openFont(fontName);
            if (in == null) {
                throw new IOException("Font not found");
            }
            byte[] data;
            try {
                data = IOUtils.toByteArray(in);
            } finally {
                in.close();
            }
            Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(data));
            fonts.put(fontName, data);
        } catch (Exception e) {
            throw new B("Cannot embed font " + fontName + ": " + e.getMessage(), e);
        }
    }

    private static InputStream openFont(String fontName) throws IOException {
        File file = new File(fontName);
        if (file.isFile()) {
            return new FileInputStream(file);
        }
        URL resource = E.class.getClassLoader().getResource(
                fontName.startsWith("/") ? fontName.substring(1) : fontName);
        if (resource != null) {
            return resource.openStream();
        }
        FontMapping mapping = FontMappers.instance().getTrueTypeFont(fontName, null);
        return mapping.isFallback() ? null : ((TrueTypeFont) mapping.getFont()).getOriginalData();
    }

    /**
     * Writes the pageable as a PDF to the stream, and closes the stream. Each page gets the
     * backgrounds of A(i), then what B(i) draws on top; the bookmarks form the outline.
     */
    public synchronized void write(D pageable, OutputStream out) throws IOException, PrinterException {
        PDDocument document = new PDDocument();
        PdfBoxGraphics2DFontTextDrawer fontDrawer = new PdfBoxGraphics2DFontTextDrawer();
        try {
            for (Iterator it = fonts.values().iterator(); it.hasNext();) {
                fontDrawer.registerFont(new ByteArrayInputStream((byte[]) it.next()));
            }
            LayerUtility layers = new LayerUtility(document);
            for (int i = 0; i < pageable.getNumberOfPages(); i++) {
                PageFormat format = pageable.getPageFormat(i);
                float width = (float) format.getWidth();
                float height = (float) format.getHeight();
                PDPage page = new PDPage(new PDRectangle(width, height));
                document.addPage(page);
                pageable.A(i).writeTo(layers, page);

                PdfBoxGraphics2D graphics = new PdfBoxGraphics2D(document, width, height);
                graphics.setFontTextDrawer(fontDrawer);
                pageable.B(i).print(graphics, format, i);
                graphics.dispose();
                PDPageContentStream content = new PDPageContentStream(document, page,
                        PDPageContentStream.AppendMode.APPEND, true, true);
                content.drawForm(graphics.getXFormObject());
                content.close();
            }
            if (pageable.getBookmarks() != null) {
                PDDocumentOutline outline = new PDDocumentOutline();
                pageable.getBookmarks().addTo(outline, document);
                document.getDocumentCatalog().setDocumentOutline(outline);
            }
            document.save(out);
        } finally {
            fontDrawer.close();
            document.close();
        }
    }
}
