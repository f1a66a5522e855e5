package ch.talterio.jastine.print;

import java.awt.Graphics2D;

/**
 * A printer that prints a document's pages as a list, without the form page's cells. A
 * <TT>FormPrinter</TT> that is also a <TT>ListPrinter</TT> is its document's list printer
 * rather than its page printer.
 */
public interface ListPrinter
{
    /**
     * Prints the list part of one output page. The graphics are already translated to the
     * page's origin and scaled to form units.
     *
     * @param formPageNumber
     *          the form page, counted from 1
     * @param sequenceNumber
     *          the page's position among all printed pages, counted from 0
     * @param copy
     *          the running page number of the form
     */
    public void print (TaxPageable pageable, Graphics2D g2, 
            int formPageNumber, int sequenceNumber, int copy);
}
