package ch.talterio.jastine.print;

import ch.talterio.jastine.form.field.ReportCell;
import ch.talterio.jastine.view.FormPage;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.util.Iterator;

/**
 * The page printer that a record of the tax model names: it prints every cell of the form page
 * at its place, each bound to the page being printed.
 */
public class PagePrinter implements FormPrinter
{
    /**
     * Documents count their pages for this printer under its class name.
     */
    public String getPrinterId ()
    {
        return getClass().getName();
    }

    public void print (TaxPageable pageable, Graphics2D g2, PageFormat format, 
            FormPage page, int formPageNumber, int sequenceNumber)
    {
        Iterator cells = page.ownComponents();

        while (cells.hasNext())
        {
            pageable.printCell((ReportCell)cells.next(), g2, format, 0.0f);
        }
    }
}
