package ch.talterio.jastine.print;

import ch.talterio.jastine.model.Document2;

/**
 * One output page of a <TT>TaxPageable</TT>: the document and the form page (counted from 0)
 * it shows. An entry without a document is a blank duplex page.
 */
public class PageEntry
{
    private Document2 node = null;
    private int sequenceNumber = 0;
    private int formPageIndex = 0;
    private boolean printed = false;

    public void setSequenceNumber (int sequenceNumber)
    {
        this.sequenceNumber = sequenceNumber;
    }

    public int getSequenceNumber ()
    {
        return sequenceNumber;
    }

    public void setNode (Document2 node)
    {
        this.node = node;
    }

    public Document2 getNode ()
    {
        return node;
    }

    public void setFormPageIndex (int formPageIndex)
    {
        this.formPageIndex = formPageIndex;
    }

    public int getFormPageIndex ()
    {
        return formPageIndex;
    }

    public void setPrinted (boolean printed)
    {
        this.printed = printed;
    }

    public boolean isPrinted ()
    {
        return printed;
    }
}
