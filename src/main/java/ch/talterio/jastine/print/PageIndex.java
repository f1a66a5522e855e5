package ch.talterio.jastine.print;

import java.util.ArrayList;

/**
 * The ordered list of output pages of a <TT>TaxPageable</TT>,
 * blank duplex pages included.
 */
public class PageIndex
{
    private ArrayList entries = new ArrayList();

    public void add (PageEntry entry)
    {
        entries.add(entry);
    }

    /**
     * @throws IndexOutOfBoundsException for an index outside 0..getNumberOfPages()-1
     */
    public PageEntry getEntry (int index)
    {
        return (PageEntry)entries.get(index);
    }

    public int getNumberOfPages ()
    {
        return entries.size();
    }

    /**
     * The 1-based sequence number of the last page, i.e. the page total that the header and
     * footer print. Blank pages reuse their neighbour's sequence number and add nothing.
     */
    public int getLastPageNumber ()
    {
        if (entries.isEmpty())
            return 0;

        return getEntry(entries.size() - 1).getSequenceNumber() + 1;
    }
}
