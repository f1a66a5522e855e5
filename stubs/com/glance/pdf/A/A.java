/*
 * Stand-in for an output page of the commercial PDF library com.glance.pdf (writer side).
 * It records pages of other PDFs placed on it; E.write imports them as vector content with
 * Apache PDFBox.
 */
package com.glance.pdf.A;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.util.Matrix;

public class A {

    private ArrayList placements = new ArrayList();

    /**
     * Places the 1-based page pageNo of source at (x, y), in points from the top left of this
     * page, scaled by (scaleX, scaleY).
     */
    public void A(com.glance.pdf.render.F.C source, int pageNo, double x, double y,
            double scaleX, double scaleY) throws IOException {
        if (pageNo < 1 || pageNo > source.A().getDocument().getNumberOfPages()) {
            throw new IOException("No page " + pageNo);
        }
        placements.add(new Placement(source, pageNo, x, y, scaleX, scaleY));
    }

    /**
     * Draws the placed pages onto the output page, in the order they were placed.
     */
    void writeTo(LayerUtility layers, PDPage page) throws IOException {
        PDPageContentStream content = new PDPageContentStream(layers.getDocument(), page,
                PDPageContentStream.AppendMode.APPEND, true, true);
        try {
            float pageHeight = page.getMediaBox().getHeight();
            for (Iterator it = placements.iterator(); it.hasNext();) {
                Placement placement = (Placement) it.next();
                PDFormXObject form = layers.importPageAsForm(
                        placement.source.A().getDocument(), placement.pageNo - 1);
                double height = placement.source.getPageFormat(placement.pageNo - 1).getHeight();
                // PDF counts y upwards from the bottom of the page.
                content.saveGraphicsState();
                content.transform(new Matrix((float) placement.scaleX, 0, 0, (float) placement.scaleY,
                        (float) placement.x,
                        (float) (pageHeight - placement.y - height * placement.scaleY)));
                content.drawForm(form);
                content.restoreGraphicsState();
            }
        } finally {
            content.close();
        }
    }

    private static class Placement {
        com.glance.pdf.render.F.C source;
        int pageNo;
        double x, y, scaleX, scaleY;

        Placement(com.glance.pdf.render.F.C source, int pageNo, double x, double y,
                double scaleX, double scaleY) {
            this.source = source;
            this.pageNo = pageNo;
            this.x = x;
            this.y = y;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }
    }
}
