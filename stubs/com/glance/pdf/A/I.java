/*
 * Stand-in for the bookmark root (the outline) of the commercial PDF library com.glance.pdf
 * (writer side). E.write builds the PDF outline from it with Apache PDFBox.
 */
package com.glance.pdf.A;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

public class I {

    ArrayList children = new ArrayList();

    /**
     * Adds the bookmarks below this one to the outline node, each pointing at its page.
     */
    void addTo(PDOutlineNode node, PDDocument document) {
        for (Iterator it = children.iterator(); it.hasNext();) {
            C child = (C) it.next();
            PDOutlineItem item = new PDOutlineItem();
            item.setTitle(child.title);
            PDPageFitDestination destination = new PDPageFitDestination();
            destination.setPage(document.getPage(child.page - 1));
            item.setDestination(destination);
            node.addLast(item);
            child.addTo(item, document);
        }
    }
}
