/*
 * Turns the tax file's document nodes into an ordered list of page entries and renders them one
 * entry per call, either through the Java printing API (Pageable, Printable) or through method A.
 * buildPages fills the list from a supplied iterator or, by default, from a depth-first walk of
 * the manager's data records under an optional section filter. It adds one entry per copy that the
 * node's row filter accepts, plus a blank entry where duplex printing needs a form to start on a
 * new sheet. Each render builds a fresh form page, derives its page format from the form's primary
 * layer and the static margins and scale loaded from the report settings, then paints layers,
 * cells and header and footer lines. The Printable stores the node, sequence number, form page
 * index and resolved page number in fields before painting, and printCell binds each cell's
 * content to them, so cell printing depends on that order.
 */
package ch.talterio.jastine.print;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.model.CellSpec;
import ch.talterio.jastine.model.CellValue;
import ch.talterio.jastine.model.DataRecord;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.Document2;
import ch.talterio.jastine.model.FieldDefinition;
import ch.talterio.jastine.model.FormElementNode;
import ch.talterio.jastine.model.LineLayout;
import ch.talterio.jastine.model.ReportSettings;
import ch.talterio.jastine.model.Row;
import ch.talterio.jastine.model.RowFilter;
import ch.talterio.jastine.model.SectionPart;
import ch.talterio.jastine.pub.defaults.DefaultProperties;
import ch.talterio.jastine.view.FormPage;
import ch.talterio.jastine.view.JstPdfLayeredPane;
import ch.talterio.jastine.form.field.ReportCell;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.Platform;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.tools.Tools;
import ch.talterio.jfw.util.time.CalendarValue;

import com.glance.pdf.A.I;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The <TT>TaxPageable</TT> implements the 
 * functionality of a Pageable, which contains
 * all form pages of a tax file. Printing and
 * rendering commands are delegated to the individual
 * forms.
 */
public class TaxPageable implements Pageable, com.glance.pdf.A.D, Destructible
{
    static final Logger logger = Logger.getLogger ("jastine.print.JstTaxPageable");
    
    /**
     * These values double as column numbers: drawAlignedText switches on the column index 0..2
     * against them, and printLines sets align to ALIGN_RIGHT when a line holds placeholder 2.
     */
    public final static int ALIGN_LEFT = 0;
    public final static int ALIGN_CENTER = 1;
    public final static int ALIGN_RIGHT = 2;
    private final static boolean DEBUG = false;
    /**
     * Factor that the margin setters and the page offset getters multiply millimetre values by;
     * the margin fields therefore hold converted values, not millimetres.
     */
    private final static double POINTS_PER_MM = 2.8316498316498318;
    private final static double POINTS_TO_MM = 0.35315101070154575;
    /**
     * Shift applied to the tertiary layer whenever the page format is not portrait: added to x and
     * subtracted from y in method A, and translated in and out again around the tertiary layer in
     * the Printable.
     */
    public static final double LANDSCAPE_OFFSET_X = 113.26599326599327;
    public static final double LANDSCAPE_OFFSET_Y = 56.63299663299664;

    /**
     * Fallback used only until the constructor or ensureSettingsLoaded replaces it with the report
     * setting.
     */
    private final static double DEFAULT_SCALE = 0.90;
    /**
     * Static, so one scale is shared by every instance; the settings store it as a percentage, and
     * a setting of 90 becomes 0.9.
     */
    private static double scale = DEFAULT_SCALE;
    private static Point origin = null;
    
    /**
     * Ordered page entries rebuilt by buildPages; the indexes passed to the Pageable, the
     * Printable and method A are positions in this list, including blank duplex entries whose node
     * is null.
     */
    private PageIndex pages;
    /**
     * Single-entry cache for loadFont: it holds only the last name loaded successfully, so
     * alternating between two names reloads the font each time.
     */
    private static String cachedFontName = null;
    private static Font cachedFont = null;
    /**
     * Date source for formatDate, used by date placeholders in header and footer lines; it is
     * stored through CalendarValue.copyOf.
     */
    private CalendarValue calendar;
    /**
     * Receivers of the "PrintFormName" events fired while pages print; cleared by destruct.
     */
    private ArrayList listeners;
    /**
     * Created by the first getPrintable call and returned unchanged by every later call, so it
     * always reads the current page list and position fields of this instance.
     */
    private Printable printable = null;
    /**
     * When true, the Printable skips painting the form's primary, secondary and tertiary layers
     * but still prints cells, headers and footers; getPageFormat also passes it on as the preprint
     * flag.
     */
    private boolean contentHidden = false;
    /**
     * Selects where the tertiary layer is handled in the Printable and in method A: 2 handles it
     * before the primary and secondary layers, 1 after them, and any other value leaves it out.
     */
    private int pageSide = 0;
    /**
     * Switches header and footer layouts to their summary variants and is passed to
     * CellContent.bind by printCell.
     */
    private boolean summaryEnabled = false;
    
    /**
     * Read only by buildPages, so a change takes effect at the next rebuild through
     * setSourceIterator or setSectionFilter.
     */
    private boolean duplex = false;
    /**
     * Position of the page being printed: set by setCurrentPosition inside the Printable and read
     * by printCell when binding cell content. currentCopy actually receives the page number
     * resolved by resolvePageNumber, or keeps its previous value when a page is printed again.
     */
    private Document2 currentNode = null;
    private int currentFirstRow = 0;
    private int currentPage = 0;
    private int currentCopy = 0;
    /**
     * Static margins shared by all instances; the setters overwrite these defaults with millimetre
     * settings converted by POINTS_PER_MM.
     */
    private static double leftMargin = 29.732323232323232;
    private static double rightMargin = 29.732323232323232;
    private static double topMargin = 28.31649831649832;
    private static double bottomMargin = 42.474747474747474;
    /**
     * Static, so the first getter call in the JVM loads the settings. The constructor calls the
     * setters directly without setting this flag, so the first later getter reloads the same
     * values from the settings.
     */
    private static boolean settingsLoaded = false; // only load once
    /**
     * Filled by buildBookmarks and null until that method runs.
     */
    private I bookmarks;
    /**
     * The two page sources exclude each other: setSourceIterator clears the filter and
     * setSectionFilter clears the iterator. buildPages uses the iterator when it is non-null and
     * otherwise collects rows with this filter.
     */
    private String sectionFilter = null;
    private Iterator sourceIterator = null;
    /**
     * Accumulator for collectRows and collectSectionRows, replaced by a new list on every
     * collectRows call.
     */
    private ArrayList selectedRows;
    /**
     * Reference to the outer instance, used inside the anonymous Printable, where this refers to
     * the Printable itself.
     */
    private TaxPageable self = this;    
    /**
     * Last page number handed out per form id, kept by resolvePageNumber; reset when an unprinted
     * page 0 is printed.
     */
    private Hashtable pageNumbers = null;
    
    /**
     * Copies margins (converted from millimetres by the setters) and scale from the report
     * settings into the static fields, then builds the page list. The listener list is created
     * before buildPages, and it must exist before any print fires events.
     */
    public TaxPageable (CalendarValue calendar)
    {
        
        pageNumbers = new Hashtable();
        
        ReportSettings settings = 
            TaxManager.getInstance().getTaxModel();

        setTopMargin (settings.getTopMargin());
        setBottomMargin (settings.getBottomMargin());
        setLeftMargin (settings.getLeftMargin());
        setRightMargin (settings.getRightMargin());
        // For example, a stored scale of 90 becomes 0.9 here.
        setScale (settings.getScale()/100.0);
        
        setCalendar(calendar);
        listeners = new ArrayList();
        // sourceIterator and sectionFilter are still null here, so the first page list comes from
        // collectRows with no section filter.
        buildPages();
    }

    public boolean getDuplex ()
    {
        return duplex;
    }

    /**
     * Existing blank entries stay until the next buildPages call, which only setSourceIterator and
     * setSectionFilter trigger.
     */
    public void setDuplex (boolean duplex)
    {
        this.duplex = duplex;
    }

    
    /**
     * Stores the position that printCell binds cell content to; the Printable passes the resolved
     * page number as copyIndex.
     */
    private void setCurrentPosition (
        Document2 node, 
        int firstRow, 
        int pageIndex, 
        int copyIndex)
    {
        this.currentNode = node;
        this.currentFirstRow = firstRow;
        this.currentPage = pageIndex;
        this.currentCopy = copyIndex;
    }
 
    
    /**
     * Returns the next page number for the record's form. Forms are counted separately by form id,
     * and records without an id share the key "000". A page number above zero stored on the record
     * overrides the counter and becomes the new base. For example, records of one form with stored
     * numbers 0, 0, 5, 0 get 1, 2, 5, 6.
     */
    private int resolvePageNumber (DataRecord dataRec)
    {
        int pageNumber = 0;
        
        String form_id = dataRec.getFormId();
        int numberOnForm = dataRec.getPageNumber();
        
        if (form_id == null)
            form_id = "000";

        Integer last = (Integer)pageNumbers.get(form_id);

        // A form not seen yet starts from 0, so its first unnumbered page gets 1.
        if (last == null)
            last = new Integer(0);        

        pageNumber = last.intValue();
        
        // Zero or negative means the record has no explicit number, so the counter advances by
        // one.
        if (numberOnForm <= 0)
        {
            pageNumber++;
        }
        else
        {
            pageNumber = numberOnForm;
        }
        
        // Stored even when the number came from the record, so the next unnumbered page of that
        // form continues after it.
        pageNumbers.put(form_id, new Integer(pageNumber));
        
        return pageNumber;
    }
    
    
    public void setSummaryEnabled (boolean booleanValue)
    {
        summaryEnabled = booleanValue;
    }

    public boolean getSummaryEnabled ()
    {
        return summaryEnabled;
    }

    public void setContentHidden (boolean value)
    {
        contentHidden = value;
    }

    public boolean getContentHidden ()
    {
        return contentHidden;
    }


    public int getPageSide() 
    {
	return pageSide;
    }


    /**
     * The rendering code tests only for the values 1 and 2.
     */
    public void setPageSide(int pageSide) 
    {
	this.pageSide = pageSide;
    }

    
    /**
     * Rebuilds the page list from scratch: one entry per accepted copy of each node, in iteration
     * order. A node whose record has no row filter contributes nothing. Sequence numbers count
     * only real entries, while a blank duplex entry borrows the previous sequence number i-1.
     */
    private void buildPages()
    {
        pages = new PageIndex ();
        Iterator iter;
        
        // The iterator must yield Document2 objects, since each element is cast below.
        if (sourceIterator == null)
            iter = collectRows();
        else
            iter = sourceIterator;    
        
        Document2 lastNode = null;        
        
        DataRecord lastRecord = null;
        
        int i = 0;
        int added = 0;
        while (iter.hasNext())
        {    
            // Captures the previous node's record before advancing, so the duplex check can see
            // whether the previous form ended a duplex block.
            lastRecord = lastNode == null ? null : lastNode.getRecord();
            lastNode = (Document2)iter.next();
            // Allows at most one blank page per node, and only before its first accepted copy.
            boolean firstEntry = true;            
             
            // j is the zero-based copy index; it becomes the entry's form page index, while
            // rf.accepts receives the one-based value j+1.
            for (int j = 0; j < lastNode.getCopies(); j++)
            {
                // The filter is looked up by the record id; when none is found, every copy of this
                // node is skipped.
                RowFilter rf = lastNode.getFilters()
                    .getFilter(lastNode.getRecord().getId());
                
                if (rf != null && rf.accepts (lastNode, j+1))
                {
                    // in duplex mode, insert a blank page so the form starts on a new sheet
                    if (getDuplex() && 
                        firstEntry &&
                            (lastNode.getRecord().isDuplexStart()
                                || 
                                    lastRecord != null && lastRecord.isDuplexEnd()) && 
                                                (added+1) % 2.0d == 0.0d)
                    {
                        // The test (added+1) % 2 == 0 means the next real entry would land on an
                        // odd zero-based position. For example, with added=3 a blank goes in at
                        // index 3 and the form starts at index 4; with added=0 no blank is
                        // possible, so a blank never opens the list.
                        PageEntry blank = new PageEntry ();
                        // Blank entries carry no node: method A returns an empty result for them,
                        // the Printable prints nothing, and getPageFormatFor falls back to the
                        // preceding entry.
                        blank.setSequenceNumber (i-1);
                        pages.add(blank);
                        added++;
                    }
                    
                    
                    // Cleared so that later copies of the same node never get a blank before them.
                    firstEntry = false;
                    PageEntry entry = new PageEntry ();
                    entry.setNode(lastNode);
                    
                    // Only real entries advance i, so blanks leave no gaps in the sequence numbers
                    // used by page number placeholders.
                    entry.setSequenceNumber(i);
                    entry.setFormPageIndex(j);
                    pages.add(entry);
                    added++;
                    i++;   
                }
            }
        }
    }    
 
    
    /**
     * Walks every top-level sub-record (parent null) under the current section filter and gathers
     * qualifying nodes depth-first into a fresh selectedRows. The returned iterator runs over that
     * list.
     */
    private Iterator collectRows()
    {
        selectedRows = new ArrayList();
        
        Iterator iter = TaxManager.getInstance()
                .getDataElements().getSubRecords(null, sectionFilter);
        
        while(iter.hasNext())
        {
            DataRecord dataRec = (DataRecord)iter.next();
            collectSectionRows (dataRec, null);
            
        }
        return selectedRows.iterator();
    }

    /**
     * Adds each child node of dataRec whose flags pass Tools.hasFlag with 2. When a parent node is
     * given, the child must also have that node as its parent. It then recurses into dataRec's
     * sub-records with the child as the new parent, so a node is added before the nodes found
     * beneath it.
     */
    private void collectSectionRows (DataRecord dataRec, Document2 node)
    {
        Iterator iter = TaxManager.getInstance().getDataElements()
                .getChildren (dataRec);
            
        while(iter.hasNext())
        {
            Document2 docNode = (Document2)iter.next();
            
            // At top level node is null, so every flagged child qualifies; in recursion only
            // children of the node that led here are taken.
            if (
                        (node == null || docNode.getParent() == node)
                        && Tools.hasFlag(docNode.getFlags(), 2)
            )
            {
                selectedRows.add (docNode);
            }

            // walk the sub-records of this record
            Iterator sec_recs = TaxManager.getInstance().getDataElements()
                .getSubRecords(dataRec, sectionFilter);
           
            // The sub-records are those of dataRec, not of docNode, so with several child nodes
            // the same sub-records are walked once per child, each time matched against a
            // different parent.
            while (sec_recs.hasNext())
            {
                DataRecord rec = (DataRecord)sec_recs.next();
                collectSectionRows (rec, docNode);
            }
            
        }
    }
    
    // Renders the page with the given index into a PDF page.
    public com.glance.pdf.A.A A (int pageIndex) throws IndexOutOfBoundsException
    {
        // Blank duplex entries get this fresh object back unchanged. Otherwise the method builds a
        // printable form page for the entry's node, loads and lays it out, derives the page
        // format, and passes each present layer's document to pdfPage.A with a position and the
        // static scale for both axes.
        com.glance.pdf.A.A pdfPage = new com.glance.pdf.A.A ();
        
        PageEntry pe = pages.getEntry (pageIndex);
        
        if (pe.getNode() == null)
        {
            return pdfPage;
        }
        
        // Reached only for real entries, so node is non-null from here on.
        Document2 node = pe.getNode();

        // The one-based copy position is cycled through the record's page count; with a two-page
        // form, entries with form page index 0..3 map to pages 1, 2, 1, 2.
        int pageNum = cyclePageIndex(pe.getFormPageIndex() + 1, node.getRecord().getPageCount());
        
        FormPage page = TaxManager.getInstance().createPrintablePage(
                node, pageNum);
        ReportSettings settings = node.getRecord().getForm().getSettings();
        
        // The page is built fresh for every call; print mode is switched on before loading and
        // layout and switched off again, followed by destruct, at the end.
        page.setPrintMode(true);
        
        page.loadContent();
        
        page.layoutPage();
  
        // Always computed with preprint true, independent of contentHidden; getPageFormatFor
        // builds and destroys a separate page of its own for this.
        PageFormat format = 
            getPageFormatFor (pageIndex, true);
        
        try
        {
            // x_offset and y_offset position only the tertiary layer; non-portrait formats shift
            // them by the landscape offsets.
            double x_offset = format.getImageableX();
            double y_offset = format.getImageableY();
            
            if (format.getOrientation() != PageFormat.PORTRAIT)
            {
                x_offset += LANDSCAPE_OFFSET_X;
                y_offset -= LANDSCAPE_OFFSET_Y;
            }
            
            // Replaces the object created at the top, which serves only the blank-entry return.
            pdfPage = new com.glance.pdf.A.A();
            
            double x, y;
            
            // pageSide 2: the tertiary layer goes first, at the tertiary offsets rather than at
            // the form position.
            if (pageSide == 2 && ((JstPdfLayeredPane)page).getTertiary() != null)
                pdfPage.A
                (((JstPdfLayeredPane)page)
                    .getTertiary().getDocument(), 
                        1, x_offset, y_offset, getScale(), getScale());
            
            // Rotated landscape forms start at computeLandscapeShift horizontally and at the left
            // margin vertically; all other forms start at the imageable origin.
            if (format.getOrientation() == PageFormat.LANDSCAPE 
                    && settings.isRotateLandscape())
            {
                x = computeLandscapeShift (format);
                y = getLeftMargin();
            } else
            {
                x = format.getImageableX();
                y = format.getImageableY();                        
            }            
            
            // Form-specific offsets, stored in millimetres on the page, are added after
            // conversion.
            x += getPageOffsetX(page);
            y += getPageOffsetY(page);
            
            // Primary and then secondary layer, each only when present, both at the same form
            // position.
            if (((JstPdfLayeredPane)page).getPrimary() != null)
                pdfPage.A
            (((JstPdfLayeredPane)page)
                .getPrimary().getDocument(), 1, x, y, getScale(), getScale());
            
            if (((JstPdfLayeredPane)page).getSecondary()!=null)
                 pdfPage.A(((JstPdfLayeredPane)page)
                 .getSecondary().getDocument(), 1, x, y, getScale(), getScale());
            
            // pageSide 1: the tertiary layer goes last, again at the tertiary offsets.
            if (pageSide==1 && ((JstPdfLayeredPane)page).getTertiary() != null)
                 pdfPage.A(((JstPdfLayeredPane)page)
                    .getTertiary().getDocument(), 1, x_offset, y_offset, 
                        getScale(), getScale());
        } catch (IOException e)
        {
            // After the error is logged, the partly filled object is still returned once the page
            // is cleaned up below.
            logger.error("IO-Exception occurred.", e);
        }

       
        // Reached on both the normal path and the IOException path, so the page is released either
        // way.
        page.setPrintMode(false);
        page.destruct();
        
        return pdfPage;
    }    
    
    /**
     * Delegates to getPrintable; the page argument does not change which object is returned.
     */
    public Printable B (int page) 
            throws IndexOutOfBoundsException
    {
        return getPrintable (page);
    }
    
    
    /**
     * The count includes blank duplex entries.
     */
    public int getNumberOfPages()
    {
        return pages.getNumberOfPages();
    }
    
    /**
     * Entry point for the Pageable contract: uses contentHidden as the preprint flag.
     */
    public PageFormat getPageFormat(int pageIndex)
    {
        return getPageFormatFor (pageIndex, getContentHidden());
    }
    
    /**
     * A blank entry uses the format of the entry before it. That entry always exists and is real,
     * because buildPages never inserts a blank at index 0 and always follows a blank directly with
     * a real entry.
     */
    public PageFormat getPageFormatFor(int pageIndex, boolean preprint) 
        throws IndexOutOfBoundsException
    {
        PageEntry pe = pages.getEntry(pageIndex);
        
        if (pe.getNode() == null)
        {
            pe = pages.getEntry(pageIndex-1);
        }        
        
        // A throwaway page is built only to read its primary page format; it is laid out in print
        // mode and destroyed before returning.
        FormPage page = TaxManager.getInstance().createPrintablePage(pe.getNode(),
            cyclePageIndex(pe.getFormPageIndex() + 1, pe.getNode().getRecord().getPageCount()));
        
        page.setPrintMode(true);
        
        page.layoutPage();
        PageFormat format = computePageFormat (
            (JstPdfLayeredPane)page, preprint);
        
        page.setPrintMode(false);
            
        page.destruct();
        
        return format;
    }
    
    /**
     * Builds a fresh format from the primary layer's first page format. The Paper is always stored
     * portrait (width not above height), with the static margins as imageable insets. For example,
     * an original paper of 842 by 595 becomes 595 by 842 with imageable width 595 minus the left
     * and right margins, and orientation LANDSCAPE.
     */
    public static PageFormat computePageFormat (
        JstPdfLayeredPane jplp, boolean preprint)
    {
        PageFormat origFormat = 
            jplp.getPrimaryPageFormat (0);
            
        Paper origPaper = origFormat.getPaper();
        
        PageFormat format = new PageFormat();
        Paper paper = new Paper();
        
        // Width and height are swapped so the Paper stays portrait, and the orientation set below
        // turns it back for PageFormat.
        if (origPaper.getWidth() > origPaper.getHeight())
        {
            paper.setSize(origPaper.getHeight(), origPaper.getWidth());
            
            paper.setImageableArea
            (
                getLeftMargin(), 
                getTopMargin(), 
                origPaper.getHeight()
                    - getLeftMargin() - getRightMargin(),
                origPaper.getWidth() 
                    - getTopMargin() - getBottomMargin()
            );
        } else
        {        
            paper.setSize(origPaper.getWidth(), origPaper.getHeight());
            
            paper.setImageableArea
            (
                getLeftMargin(), 
                getTopMargin(), 
                origPaper.getWidth() 
                    - getLeftMargin() - getRightMargin(),
                origPaper.getHeight() 
                    - getTopMargin() - getBottomMargin()
            );
        }
        
        format.setPaper(paper);
        
        // A wider-than-tall original is always marked LANDSCAPE; otherwise the original
        // orientation is kept.
        if (origPaper.getWidth() > origPaper.getHeight())
        {
            format.setOrientation(PageFormat.LANDSCAPE);
        } else
        {
            format.setOrientation(origFormat.getOrientation());
        }
        
        return format;
    }
    
    
    private static void fixJava15Orientation (PageFormat format)
    {
        if (format.getOrientation() != PageFormat.PORTRAIT)      
        {
            // on Java 1.5, switch to reverse landscape and mirror the imageable area
            if (System.getProperty ("java.vm.version").startsWith ("1.5")
                && Platform.INSTANCE.needsReverseLandscape())
            {    
                format.setOrientation (PageFormat.REVERSE_LANDSCAPE);
                
                Paper paper = format.getPaper();
                
                double width = paper.getWidth()
                    - paper.getImageableWidth()
                    - TaxPageable.getLeftMargin();
                double height = TaxPageable.getBottomMargin();
                
                paper = new Paper ();
                paper.setSize(
                    format.getPaper().getWidth(), format.getPaper().getHeight());

                paper.setImageableArea (
                    width, 
                    height,
                    format.getPaper().getImageableWidth(), 
                    format.getPaper().getImageableHeight());
                
                format.setPaper(paper);
            }
        }
    }
    
    
    /**
     * Maps a one-based position onto 1..pagesPerDoc by counting up and wrapping. For positive
     * counts this equals ((pageIndex-1) % pagesPerDoc) + 1; for example (5, 2) counts 1, 2, 1, 2,
     * 1 and returns 1. A pageIndex below 1 returns 0, and a pagesPerDoc of 0 or less makes every
     * step wrap to 1.
     */
    private int cyclePageIndex(int pageIndex, int pagesPerDoc)
    {
        int result = 0;
        
        for (int i = 1; i <= pageIndex; i++)
        {
            result++;
            
            if (result > pagesPerDoc)
                result = 1;    
        }
        
        return result;
    }
       
    /**
     * Returns the <TT>Printable</TT> that renders the pages
     * of this <TT>Pageable</TT>. The page to print is chosen
     * by the index passed to its <TT>print</TT> method.
     * 
     * @return
     *          The <TT>Printable</TT>-object of the pages
     */
    public Printable getPrintable(final int pageId) throws IndexOutOfBoundsException
    {
    	// Created only once; later rebuilds of the page list are still seen because the Printable
    	// reads the pages field on every call.
    	if (printable == null)
        {
            printable = new Printable()
            {
                // Renders one page entry. Blank entries are only marked printed. Otherwise the
                // method resolves the page number on first print, records the current position,
                // notifies listeners, sets the transform (origin, form offsets, scale) and paints
                // the form layers unless they are hidden. It then prints cells through the node's
                // page printer, its list printer or the generic field logic, and finally the
                // header and footer lines.
                public int print(Graphics graphics, PageFormat format,
                        int logicalPageIndex)
                        throws PrinterException
                {
                    // Indexes at or past the end return NO_SUCH_PAGE, which tells the print system
                    // the document has ended.
                    if (logicalPageIndex >= getNumberOfPages())
                        return NO_SUCH_PAGE;

                    PageEntry pe = pages
                        .getEntry(logicalPageIndex);
                    
                    Document2 node = pe.getNode();
                    
                    if (node == null)
                    {
                        // A blank duplex page paints nothing but reports PAGE_EXISTS, so an empty
                        // sheet side is still emitted.
                        pe.setPrinted(true);
    		    	return Printable.PAGE_EXISTS;
                    }
                    
                    ReportSettings settings = node.getRecord().getForm().getSettings();
                    int formPageIndex = pe.getFormPageIndex();

                    int pageNo;
                    
                    // The print system may call print more than once per page. Only the first call
                    // advances the per-form counters; a repeat reuses currentCopy, which still
                    // holds the number of the page resolved last.
                    if (pe.isPrinted() == false)
                    {
                        // An unprinted first page resets the per-form counters so that numbering
                        // starts at 1.
                        if (logicalPageIndex == 0)
                            pageNumbers = new Hashtable();
                        
                        pageNo = resolvePageNumber(node.getRecord());
                    } else              
                        pageNo = currentCopy;
                    
                    // From here on, printCell binds cell content to this node, sequence number,
                    // form page index and page number.
                    setCurrentPosition (node, pe.getSequenceNumber(), 
                            formPageIndex, pageNo);
                    // Listeners receive the node name and the one-based form page, for example
                    // "Name (2)" for form page index 1; the event source is the Printable, and
                    // delivery happens on the Swing event thread.
                    firePropertyChange (new PropertyChangeEvent(
                        this, "PrintFormName", "", node.getName()
                            + " (" + (formPageIndex + 1) + ")"));
                    
                    Graphics2D g2 = (Graphics2D)graphics;
                    
                    // Same cycling as in method A, so the printed and the exported output pick the
                    // same form page.
                    int pageNum = cyclePageIndex(formPageIndex + 1, 
                                node.getRecord().getPageCount());
                                        
                    FormPage page = TaxManager.getInstance()
                            .createPrintablePage(node, pageNum);
                    
                    if (UserSettings.getInstance().isEnabled(
                            DefaultProperties.PRINT_MARGIN_RECTANGLE))
                    {
                        // Drawn before any translation, so it uses the untransformed page
                        // coordinates of the imageable area.
                        g2.drawRect(
                            (int)format.getImageableX(), 
                            (int)format.getImageableY(), 
                            (int)format.getImageableWidth(), 
                            (int)format.getImageableHeight());
                    }
                    
                    // The translations add up: origin first, then form offsets in unscaled units,
                    // then the scale. Everything painted later is in scaled form coordinates,
                    // which printLines partly undoes by dividing the offsets by the scale.
                    if (format.getOrientation() == PageFormat.LANDSCAPE
                        && settings.isRotateLandscape())
                    {
                        g2.translate(computeLandscapeShift(format), getLeftMargin());
                    } else 
                    {
                        g2.translate(format.getImageableX(),
                            format.getImageableY());
                    }
                    g2.translate(getPageOffsetX(page),
                        getPageOffsetY(page));
                    g2.scale(getScale(), getScale());
                    
                    page.setPrintMode(true);
                    // Content is loaded and laid out only after the transform is set; prepareRows
                    // runs on this path and not in method A.
                    page.loadContent();
                    page.layoutPage();
                    page.prepareRows();
                    
                    if (contentHidden == false)
                    {
                        if (Platform.isWindows() && Platform.isXpStyle())
                        {
                            // no platform-specific adjustment is applied
                        }
                        
                        // pageSide 2: the tertiary layer is painted first, and the landscape
                        // translation around it is reversed right away so the primary and
                        // secondary layers keep the form position.
                        if (pageSide == 2)
                        {
                        	if (format.getOrientation() 
                                    != PageFormat.PORTRAIT)
                        	{
                                    g2.translate (LANDSCAPE_OFFSET_X, -LANDSCAPE_OFFSET_Y);
                        	}
                        	((JstPdfLayeredPane)page)
                                    .getTertiaryPrintable(0).print(
                                        g2, format, 0);
                        		
                        	if (format.getOrientation() 
                                    != PageFormat.PORTRAIT)
                        	{
                                    g2.translate (-LANDSCAPE_OFFSET_X, LANDSCAPE_OFFSET_Y);
                        	}
                        }
                        
                        ((JstPdfLayeredPane)page)
                            .getPrimaryPrintable(0).print(g2, format, 0);
                    
                        ((JstPdfLayeredPane)page).getSecondaryPrintable(0).print(g2, format, 0);
                        
                        // pageSide 1: the tertiary layer is painted after the primary and
                        // secondary layers, with the same temporary landscape translation.
                        if (pageSide == 1)
                        {
                            if (format.getOrientation() != PageFormat.PORTRAIT)
                        	{
                                    g2.translate (LANDSCAPE_OFFSET_X, -LANDSCAPE_OFFSET_Y);
                        	}
                        	
                            ((JstPdfLayeredPane)page).getTertiaryPrintable(0).print(
                                g2, format, 0);
                            
                            if (format.getOrientation() != PageFormat.PORTRAIT)
                        	{
                                    g2.translate (-LANDSCAPE_OFFSET_X, LANDSCAPE_OFFSET_Y);
                        	}
                        }
                    }
                    
                    // Font, colour and stroke are reset after the layers are painted, so cell and
                    // line printing start from a known state.
                    g2.setFont(TaxPageable.getTextFont());
                    g2.setColor(Color.BLACK);
                    g2.setStroke(new BasicStroke(1f));
                    
                    // Three routes that exclude each other: a node-specific page printer, a list
                    // printer (which receives the page number held in currentCopy), or the generic
                    // field logic below.
                    if (node.getPagePrinter() != null)
                    {
                        node.getPagePrinter().print(self, g2, format, page, 
                            formPageIndex + 1, pe.getSequenceNumber());
                    } else if (node.getListPrinter() != null)
                    {
                        node.getListPrinter().print(self, g2, 
                                formPageIndex + 1,  pe.getSequenceNumber(), currentCopy);
                    } else
                    {               
                        FieldDefinition filter;
                        
                        // Without a paging filter on the page, all cells print as laid out; with
                        // one, the page shows a window of rows from the paged table.
                        if ((filter = page.getFilter()) == null)
                        {
                            // Collects the field definitions whose table for this node holds more
                            // rows than its maximum and that define a limit section; they decide
                            // whether groups go through printGroup.
                            Iterator filterCandidates = 
                                TaxManager.getInstance()
                                .getDataElements().getFieldDefinitions();
                            
                            ArrayList matches = new ArrayList();
                            
                            while (filterCandidates
                                    .hasNext())
                            {
                                FieldDefinition candidate = 
                                        (FieldDefinition)
                                   filterCandidates.next();
                                DataTable t = candidate.findTable(node);
                                if (t != null 
                                        && t.getRowCount() 
                                        > t.getMaxRows())
                                    if (candidate.getLimitSection() != null)
                                    matches.add (candidate);
                                
                            }
                            
                            // all single rows
                            Iterator singleRowCells = 
                                    page.allComponents();
                            
                            while (singleRowCells
                                        .hasNext())
                            {
                                ReportCell cell = 
                                    (ReportCell)singleRowCells
                                        .next(); 
                                
                                printCell(cell, g2, format, 0.0f);
                            }                  
                            
                            // all groups
                            Iterator groupedCells = 
                                page.groupBindings();
                            
                            while (groupedCells.hasNext())
                            {
                                DataTable table = 
                                    (DataTable)groupedCells.next();
                                
                                // With no limit violation anywhere, each group's cells print as
                                // they are; otherwise printGroup looks for a violation on this
                                // particular table.
                                if (matches.isEmpty())
                                {
                                    Iterator rowCells = 
                                            page.componentsFor(
                                                table);
                                    
                                    while (rowCells.hasNext())
                                    {
                                        ReportCell cell = 
                                                (ReportCell)
                                                    rowCells.next();
                                        
                                        printCell(
                                        cell, g2, format, 
                                                0.0f);
                                    }
                                } else
                                {
                                    printGroup (page, table, 
                                        matches, g2, format);
                                }
                            }
                        
                        } else
                        {
                            // The table paged across form pages; its rows are printed in the
                            // window computed below.
                            DataTable table = filter.findTable(node);
                                
                            // cells not belonging to the paged table
                            Iterator rowCells = page.ownComponents();
                            
                            while (rowCells.hasNext())
                            {
                                ReportCell cell = 
                                    (ReportCell)rowCells.next();
                                
                                DataTable cellTable = null;
                                
                                // Only value cells carry a row. Other cells keep cellTable null
                                // and print unless the paged table itself is null.
                                if (cell.getContent()
                                        instanceof CellValue)
                                {
                                    cellTable = 
                                        (DataTable)cell.getContent()
                                                    .getRow().getTable();                                            
                                }
                                
                                if (cellTable != table)
                                    printCell(cell, g2, format, 0.0f);
                            }
                            
                            // First row for this form page index, as computed by the filter.
                            int position = 
                                filter.getStartRow (table, formPageIndex);
                            
                            int startRow = position;

                            int dispLines = filter.getRowGroupSpacing();
                            int dispRows = filter.getRowGroupSize();
                            int y = 0;
                            int rowCapacity = 0;
                            
                            // The first form page and the following pages have their own vertical
                            // offset and row capacity.
                            if (formPageIndex == 0)
                            {
                                y = filter.getFirstPageOffset();
                                rowCapacity = filter.getFirstPageRows();
                            } else
                            {
                                y = filter.getNextPageOffset();
                                rowCapacity = filter.getNextPageRows();
                                
                                // With a continuation section, each following page gives up one
                                // row for the repeated header. It draws the continuation parts
                                // over the rows from the first page's start row up to the row
                                // before this page's first row; for example, startRow 20 gives a
                                // range ending at 19.
                                if (filter.getContinuationSection() != null)
                                {
                                    rowCapacity--;
                                    filter.getContinuationHeader()
                                    .setState(128);
                                    
                                    filter.getContinuationHeader().paint(g2, format, 0.0f);
                                    Iterator sections =
                                            filter.getContinuationParts();
                                    while (sections.hasNext())
                                    {
                                        SectionPart sec = 
                                            (SectionPart)sections.next();
                                        sec.setRange(
                                            filter.getStartRow (table, 0), 
                                            startRow - 1);
                                        
                                        sec.createElement(table).
                                        paint(g2, format, 0.0f);
                                    }
                                }
                            }
                            
                            int num = 0;
                            
                            // The row window ends at the end of the table or after rowCapacity
                            // rows; for example, capacity 15 and startRow 30 print rows 30..44
                            // when the table has them.
                            while (position < table.getRowCount() 
                                && position - startRow < rowCapacity)
                            {
                                rowCells = page.componentsFor(table);
                                // ry is this row's offset; the group spacing is added to it only
                                // for the row where a group break falls.
                                int ry = y;
                                
                                // Once num exceeds the group size, extra spacing is added and num
                                // restarts. With a group size of 5, the spacing first applies to
                                // the seventh row printed (num 6), then to every sixth row after
                                // that.
                                if (num > dispRows)
                                {
                                    ry += dispLines;
                                    num = 0;
                                }
                                
                                while (rowCells.hasNext())
                                {
                                    ReportCell rc
                                        = (ReportCell)rowCells.next();
                                                                                        
                                    // The first row of the window keeps the cell's layout
                                    // position, except on a continuation page, where the header
                                    // took that slot. Every other row moves the cell down by ry
                                    // from its current bounds.
                                    if (position-startRow > 0 || (position-startRow == 0 && 
                                            formPageIndex > 0 && 
                                            filter.getContinuationSection() != null))
                                    {                                                  
                                        Rectangle r = rc.getBounds();
                                            
                                        rc.setBounds(new Rectangle (
                                            r.x, r.y + ry, r.width, r.height));
                                    }
                                        
                                    // The cell's column key is read before destruct is called on
                                    // the cell; its content is then replaced by the table's cell
                                    // at the current row for that key, so one component prints
                                    // each row in turn.
                                    String key =
                                        rc.getContent().getKey();
                                    ((Destructible)rc).destruct();
                                    
                                    CellContent cc = (CellContent)
                                            table.getCellByColumn (position, key);
                                    
                                    rc.setContent(cc);
                                    printCell (rc, g2, format, 0.0f);
                                }
                                
                                position++;
                                num++;
                            }
                                
                            // position equals the row count only when the table's last row is on
                            // this page, so the end section is painted. Otherwise the continuation
                            // section marks that more rows follow.
                            if (position == table.getRowCount())
                            {
                                // paint footer section
                                if (filter.getEndSection() != null)
                                {
                                    filter.getEndSection()
                                    .setState(128);
                                    filter.getEndSection().paint(g2, format, 0.0f);
                                }
                            } else
                            {
                                if (filter.getContinuationSection() != null)
                                {
                                    filter.getContinuationSection()
                                    .setState(128);
                                    filter.getContinuationSection().paint(g2, format, 0.0f);
                                }
                            }
                                
                            // Section parts cover rows from the first page's start row up to the
                            // last row printed on this page.
                            Iterator sections = filter.getSectionParts();
                            while (sections.hasNext())
                            {                                    
                                SectionPart sec = 
                                        (SectionPart)sections.next();
                                        
                                sec.setRange(
                                    filter.getStartRow (table, 0), 
                                        position-1);
                                
                                sec.createElement(table).paint(g2, format, 0.0f);
                                
                            }
                        }
                    }
                    
                    // page header
                    if (!page.isHeaderHidden())
                    {
                        // Gets the sequence number, the one-based form page and the node's copy
                        // count for the page number placeholders.
                        printLines(g2, page, format, pe.getSequenceNumber(), formPageIndex + 1, 
                            node.getCopies(), true, 
                                settings.isRotateLandscape());
                    }
                    
                    // page footer
                    if (!page.isFooterHidden())
                    {
                        printLines(g2, page, format, pe.getSequenceNumber(), formPageIndex + 1, 
                            node.getCopies(), 
                                false, settings.isRotateLandscape());
                    }
                
                    // Runs after every route; marking the entry printed makes a repeated call for
                    // this page skip page number resolution.
                    page.setPrintMode(false);
					page.destruct();
                    
                    pe.setPrinted(true);
                    
                    return Printable.PAGE_EXISTS;    
                }
            };
        }
	return printable;
    }

    /**
     * Prints rows of a <TT>DataTable</TT> - instance
     * that have a maximum number for them defined.
     */
    public void printGroup (FormPage page, DataTable table, 
            ArrayList constraintViolations, 
                Graphics2D g2, 
                    PageFormat format)
    {
        // Picks the first violation whose table, resolved against the page's form instance, is
        // this table; when none is found, all cells print normally.
        FieldDefinition violator = null;
        Iterator rowConstraints;
        
        rowConstraints = constraintViolations.iterator();
        
        while (violator == null && rowConstraints.hasNext())
        {
            violator = (FieldDefinition)rowConstraints.next();
                    
            if (violator.findTable(page.getFormInstance()) != table)
            {
                violator = null;
            }
        }
        
        Iterator rowCells = page.componentsFor(table);
        
        if (violator==null)
        {
            while (rowCells.hasNext())
            {
                ReportCell cell = (ReportCell)rowCells
                        .next();
                printCell(cell, g2, format, 0.0f);
            }
        } else
        {    
            boolean violated = false; 
            while (rowCells.hasNext())
            {
                ReportCell cell = (ReportCell)rowCells
                    .next();
                // The limit section is painted at the first cell lying on the last allowed row
                // (index maxRows-1), and only once per call; for example, maxRows 10 triggers on
                // the first cell of row index 9.
                if (
                    ((Row)cell
                        .getContent().getRow())
                            == table.getRowAt(
                                table.getMaxRows() - 1)
                                    && violated==false)
                {
                    // paint limit overflow section
                    violator.getLimitSection()
                    .setState(128);
                            
                    violator.getLimitSection().paint(g2, format, 0.0f);
                            
                    Iterator sections = 
                        violator.getLimitParts();
                    
                    while (sections.hasNext())
                    {
                        SectionPart sec = 
                            (SectionPart)sections.next();
                                
                        // Limit parts range from the start row to the table's last row, including
                        // the rows beyond the limit.
                        sec.setRange
                        (violator.getStartRow (table, 0), 
                            table.getRowCount()-1);
                                
                        sec.createElement(table)
                        .paint(g2, format, 0.0f);
                    }
                            
                    violated=true;
                            
                    // With stop at limit, the triggering cell and all remaining cells of the group
                    // stay unprinted; otherwise that cell prints and the loop continues.
                    if (violator.isStopAtLimit())
                        break; // terminate loop
                            
                    printCell(cell, g2, format, 0.0f);
                            
                }
                else
                {
                    printCell(cell, g2, format, 0.0f);
                }    
            }    
        }        
    }
    
    /**
     * Estimates the summary header height as lines times font line height times 1.3, or 0 when no
     * summary header exists; for example, 3 lines at height 12 give 46.8.
     */
    public static float measureHeader (Graphics2D g2)
    {
        float lineBreak =  
            g2.getFontMetrics().getHeight();
        
        float headerHeight = 0.0f;
        
        ArrayList header = TaxManager
            .getInstance().getDataElements().getSummaryHeader();
            
        if (header != null)
            headerHeight = header.size() * lineBreak * 1.3f;

        return headerHeight;
    }
    
    /**
     * Same estimate for the summary footer, and also 0 when none exists.
     */
    public static float measureFooter (Graphics2D g2)
    {
        float lineBreak =  
            g2.getFontMetrics().getHeight();
        
        float footerHeight = 0.0f;
        
        ArrayList footer = TaxManager
            .getInstance().getDataElements().getSummaryFooter();
            
        if (footer != null)
            footerHeight = footer.size() * lineBreak * 1.3f;

        return footerHeight;
    }
    
    
    /**
     * Prints some text-lines on a <TT>FormPage</TT> which 
     * are intended to be rendered at the top or bottom of 
     * a page and can hold special-value-cells which
     * have to be substituted by their real value
     * when printing.
     */
    public void printLines (Graphics2D g2, FormPage page, 
            PageFormat format, int sequenceNumber, int formPageNumber, int copies, boolean header, boolean rotate)
    {
        // The summary font stays set on the graphics after return; only the transform is restored.
        g2.setFont(getSummaryFont());
        
        // set graphics top to the page's top left corner; the transform is restored on return
        AffineTransform transform = g2.getTransform();
        // Offsets are divided by the scale because the graphics is already scaled, which brings
        // the origin back to the imageable origin.
        g2.translate (-getPageOffsetX (page) / getScale(), 
            -getPageOffsetY (page)  / getScale());
        
        // Rotates about the current origin.
        if (format.getOrientation() == PageFormat.LANDSCAPE 
                && rotate)
        {
            g2.rotate(Math.toRadians(90.0), 0.0, 0.0);
        }
        
        LineLayout l_layout;
        
        // Picks the header or footer layout, using the summary variant when summary mode is on.
        if (header)
        {
            if (getSummaryEnabled())
            {
                l_layout = TaxManager.getInstance().getDataElements()
                        .getSummaryHeader();
            } else
            {
                l_layout = TaxManager.getInstance().getDataElements()
                        .getHeader();
            }
        } else
        {
            if (getSummaryEnabled())
            {
                l_layout = TaxManager.getInstance().getDataElements()
                    .getSummaryFooter();
            } else
            {
                l_layout = TaxManager.getInstance().getDataElements()
                        .getFooter();
            }
        }
        
        // Without a layout nothing is drawn, but the transform is still restored.
        if (l_layout == null)
        {
            g2.setTransform(transform);
            return;
        }
        
        float lineBreak =  
            g2.getFontMetrics().getHeight();
            
        // For a header with imageable Y 28, scale 0.9, line height 12 and top offset 0: 28/0.9/1.3
        // ≈ 23.9, plus 12 gives ≈ 35.9. For a two-line footer with imageable height 770: 770/0.9 −
        // 24 ≈ 831.6.
        float startY = 0.0f;
        
        // A header starts the imageable top divided by the scale and by 1.3, plus one line height
        // and the layout's top offset, below the origin. A footer starts its own height (one line
        // height per line) above the scaled imageable height.
        if (header)
            startY += (float)format.getImageableY()/(float)getScale()/1.3f
                + lineBreak + l_layout.getTopOffset();
        else
            startY += (float)format.getImageableHeight()/
                (float)getScale() - l_layout.size() * lineBreak;

        // A rotated landscape page replaces startY with the landscape shift minus the imageable X
        // in scaled units, less the layout's height, truncated to an int.
        if (format.getOrientation() == PageFormat.LANDSCAPE 
                && rotate)
        {
            startY = 
            (int)(((computeLandscapeShift(format)
                    - format.getImageableX())/getScale()) 
                        - l_layout.size() * lineBreak);                    
        }
            
            
        g2.setStroke(new BasicStroke(.5f));
        
        // Each line has three columns, 0..2, each drawn by drawAlignedText; cells are matched to a
        // column by their column number, and their texts and positive widths add up.
        for (ArrayList line : (Iterable<ArrayList>) l_layout)
        {
            // align is reset per line, not per column, so a right-align placeholder affects its
            // own column and every later column of that line.
            int align = 0;
            
            for (int j = 0; j < 3; j++)
            {
                int columnWidth = 0;
                String text = "";
                
                for (CellSpec cspec : (ArrayList<CellSpec>) line)
                {
                    if (cspec.getColumn() == j)
                    {
                        if (cspec.getWidth() > 0)
                            columnWidth += cspec.getWidth();
                        
                        if (cspec.getContent() instanceof FormElementNode)
                        {
                            if (((FormElementNode)cspec.getContent())
                                    .getText() != null)
                                text+= ((FormElementNode)cspec.getContent()).getText();
                        } else if (cspec.getContent() instanceof String)
                        {
                            text += cspec.getContent();
                        } else if (cspec.getContent() instanceof Integer)
                        {
                            // Integer contents are placeholders: 1 the date (or the language when
                            // the manager is locked and the language is not "-"), 2 right
                            // alignment, which draws a rule instead of text, 3 the one-based
                            // sequence number, 4 the last page number, 5 the system name, 6 the
                            // one-based form page, 7 copies. Other values add nothing.
                            switch ((Integer)cspec.getContent())
                            {
						          
                                case 1:
                                    if (TaxManager.getInstance().isLocked() && 
                                            !TaxManager.getInstance()
                                                .getLanguage().equals("-"))
                                    {
                                        text += TaxManager.getInstance().getLanguage();
				    } else
                                    {
                                        text += formatDate (cspec.getFormat());
                                    }
                                
                                    break;
				    
                                case 2:
                                    align = ALIGN_RIGHT;
                                    break;
                                case 3:
                                    // The int sum is evaluated first and then appended, so
                                    // sequence 0 shows 1, not "01".
                                    text += sequenceNumber + 1;
                                    break;
                                case 4:
                                    // Depends on the current page list, which counts blank duplex
                                    // entries as well.
                                    text += pages.getLastPageNumber();
                                    break;
                                case 5:
                                    text += Platform.INSTANCE.getSystemName();
                                    break;
                                case 6:
                                    text += formPageNumber;
                                    break;
                                case 7:
                                    text += copies;
                                    break;
                            }
                        }
                    }
                }
                    
                drawAlignedText (
                    g2,
                    format,
                    text,
                    align,
                    j,
                    startY,
                    columnWidth, rotate
                );
            }
            
            // Lines advance by one font line height in scaled units.
            startY += lineBreak;
        }
        g2.setTransform(transform);
    }

    /**
     * Draws one column of a header or footer line between the insets of the footer layout, or of
     * the header layout when no footer exists. Column 0 starts at the left inset, column 1 is
     * centred on the imageable width (height when rotated), and column 2 ends at the right end.
     */
    private void drawAlignedText (
            Graphics2D g2, PageFormat format, 
                String text, int align, int column, float y, int width, boolean rotate)
    {
        if (text == null)
            text = "";
        
        LineLayout insetLayout;
        
        if (getSummaryEnabled())
        {
            insetLayout = TaxManager.getInstance()
                .getDataElements().getSummaryFooter();
        } else
        {
            insetLayout = TaxManager.getInstance()
                .getDataElements().getFooter();
        }
        
        // Without a footer layout the insets come from the header layout.
        if (insetLayout == null)
        {
            insetLayout = getSummaryEnabled()
                ? TaxManager.getInstance().getDataElements().getSummaryHeader()
                : TaxManager.getInstance().getDataElements().getHeader();
        }
        
        // endX is the right end within the imageable extent, in scaled units, minus the right
        // inset.
        float startX = 0 + insetLayout.getLeftInset();
        float endX = 0;
        
            
        if (format.getOrientation() == PageFormat.LANDSCAPE 
                && rotate)
        {
            endX = (float) (format.getImageableHeight()/getScale() - insetLayout.getRightInset());
        } else
        {
            endX = (float)(format.getImageableWidth()/getScale() - insetLayout.getRightInset());
        }
            
        float textCoordX = startX;
        FontMetrics fm = g2.getFontMetrics();
        
        double text_shrink = 0d;
        double text_width_d = 0d;
        double max_text_width = 0d;
        double scale_x = 0d;
        
        // shrink the text horizontally if it does not fit into the column width
        if (width > 0)
        {
            // Only columns with a positive width can shrink. The available width is width/1.3, and
            // a wider text gets a horizontal scale of available/actual; for example, width 130 and
            // a text 150 wide give 100 available, a shrink of 0.667, and 1.5 to undo it later.
            text_width_d = fm.getStringBounds(text, g2).getWidth();
            max_text_width = width / 1.3d;
         
            if (text_width_d > max_text_width)
            {
                text_shrink = max_text_width / text_width_d;
                scale_x = text_width_d / max_text_width;
                
                g2.scale (text_shrink, 1.0d);
            } else
            {
                // The text fits, so width becomes -1 and the later steps treat the column as
                // unshrunk.
                width = -1;
            }
        }
        
        // the column decides the alignment
        switch (column)
        { 
            case ALIGN_LEFT:
                textCoordX = startX;
                break;
            case ALIGN_CENTER:
                // A shrunk text is centred by its available width rather than its natural width.
                if (format.getOrientation() == PageFormat.LANDSCAPE 
                        && rotate)
                {
                    textCoordX = (float)(format.getImageableHeight()
                            /getScale() 
                            - (width > 0 ? max_text_width : fm.stringWidth(text))) / 2.0f;    
                } else
                {
                    textCoordX = (float)(format.getImageableWidth()
                            /getScale() 
                                - (width > 0 ? max_text_width : fm.stringWidth(text))) / 2.0f;
                }
                break;
            case ALIGN_RIGHT:
                // A shrunk text occupies the available width, so it ends exactly at endX.
                if (width > 0)
                {
                    textCoordX = endX - (float)max_text_width;
                } else
                {
                textCoordX = endX - (float)fm.getStringBounds(text, g2).getWidth();
                }
                break;
        }

        // Empty text becomes a space only after the positions are computed, so it does not affect
        // alignment.
        if (text.length() == 0)
            text = " ";
        
        // y is the top of the line; adding the ascent moves it to the baseline.
        float textCoordY = y + fm.getAscent();
        
        if (align == ALIGN_RIGHT)
        {
            g2.drawLine(
                (int)startX, (int)textCoordY, (int)endX, (int)textCoordY);
        } else
        {
            // Under the horizontal scale, a position x maps to x multiplied by the shrink, so
            // dividing keeps the computed spot; x 300 with shrink 0.5 is drawn at 600, which lands
            // at 300.
            if (width > 0)
                textCoordX = textCoordX / (float)text_shrink;
            
            g2.drawString (text, textCoordX, textCoordY);
        }
        
        if (width > 0)
        {
            // Multiplying by actual/available restores the previous horizontal scale; this also
            // runs on the rule path.
            g2.scale (scale_x, 1.0d);
        }
    }
    
    public void printCell (
            ReportCell cell, 
                Graphics2D g, 
                    PageFormat format, 
                        float tx)
    {      
        // Cells without content paint unbound.
        CellContent content = cell.getContent();
        
        if (content != null)
        {
            // bind the content to the current page position while painting
            content.bind(getSummaryEnabled(), currentNode, currentFirstRow, 
                    currentPage, currentCopy, null);
        }

        // Painting happens while the content is bound to the current node, sequence number, form
        // page and page number set by the Printable.
        cell.paint(g, format, tx);
        
        if (content != null)
        {
            content.unbind();
        
        }
    }

    /**
     * Bottom margin plus the paper's imageable height minus the scaled paper height; with height
     * 842, imageable height 772, scale 0.9 and bottom margin 42 this gives 42 + 772 − 757.8 =
     * 56.2.
     */
    private double computeLandscapeShift (PageFormat format) 
    {
        double reverseLandscapeY = getBottomMargin ();
        reverseLandscapeY +=
                format.getPaper().getImageableHeight()
                    - format.getPaper().getHeight() * getScale();
                
        return reverseLandscapeY;
    }

    
    /**
     * The page stores its offset in millimetres; for example, an offset of 10 becomes about 28.3
     * after conversion.
     */
    private double getPageOffsetX (FormPage page) 
    {
        return page.getOffsetX() * POINTS_PER_MM; 
    }
    
    
    private double getPageOffsetY (FormPage page)
    {
        return page.getOffsetY() * POINTS_PER_MM; 
    }
    
    
    public void setCalendar(CalendarValue calendar)
    {
        // Stores the value returned by CalendarValue.copyOf rather than the argument itself.
        this.calendar = CalendarValue
            .copyOf(calendar);
    }
    
    public CalendarValue getCalendar ()
    {
        // Passes the field through setCalendar again before returning, so callers get the value
        // produced by copyOf for the current field.
        setCalendar(calendar);
        return calendar;
    }
    
    /**
     * A given pattern is applied with the message locale; without one, that locale's long date and
     * short time format is used.
     */
    public String formatDate (String format)
    {
        if (format != null)
        {
            SimpleDateFormat sdp = 
                new SimpleDateFormat (
                    format, 
                        Messages.getInstance().getLocale());
            
            return sdp.format(this.getCalendar().getTime());
        }
        else
        {    
            DateFormat df = 
                DateFormat.getDateTimeInstance
                    (DateFormat.LONG, 
                        DateFormat.SHORT, 
                            Messages.getInstance().getLocale()); 
            
            return df.format(this.getCalendar().getTime());
        }
    }
    
    
    /**
     * Bases the <TT>Pageable</TT> on an <TT>Iterator</TT>
     * returning <TT>Document2</TT> - objects and rebuilds
     * the <TT>PageIndex</TT> of <TT>PageEntry</TT> - objects.
     */
    public void setSourceIterator(Iterator iterator)
    {
        // The page list is rebuilt immediately from this iterator, which must yield Document2
        // objects.
        sectionFilter = null;
        sourceIterator = iterator;
        buildPages();
    }
    
    public void setSectionFilter(String sectionID)
    {
        // The page list is rebuilt immediately from the data tree, restricted by this section id.
        sectionFilter = sectionID;
        sourceIterator = null;
        buildPages();
    }


    public void buildBookmarks()
    {
        // Starts from a new root each call. Each run of consecutive pages of one node gets a C
        // under the root labelled with the node name, and each page gets a C under that, labelled
        // with the "_Seite" message and the one-based form page; all receive the one-based list
        // index.
        bookmarks = new I();

        com.glance.pdf.A.C lastChild = null;
        Document2 previousNode;
        
        previousNode = null;
        int pageNo = 0;

        PageEntry pe;
        
        // The label is always looked up in the de-CH locale, regardless of the user's locale.
        String description = Messages.getInstance()
            .getString("_Seite", new Locale("de", "CH"));
        
        for (int i = 0; i < getNumberOfPages(); i++)
        {
            pe = pages.getEntry(i);
            Document2 node = pe.getNode();
            
            // Blank pages are skipped without resetting previousNode, so copies of one node split
            // by a blank stay under one parent.
            if (node == null)
                continue;

            pageNo = pe.getFormPageIndex() + 1;
            
            if (previousNode != node)
            {    
                // When the manager is locked, the top-level label also carries the record id after
                // an underscore.
                if (TaxManager.getInstance().isLocked())
                {
                    lastChild = new com.glance.pdf.A.C (
                        bookmarks, 
                            node.getName() + "_" + node.getRecord().getId(), 
                                i+1);
                } else
                {
                    lastChild = new com.glance.pdf.A.C (
                        bookmarks, 
                            node.getName(), 
                                i+1);
                }
                        
                new com.glance.pdf.A.C (
                    lastChild, description + " " 
                        + pageNo, i+1);
            } else
            {
                new com.glance.pdf.A.C (
                    lastChild, description + " " 
                        + pageNo, i+1);
            }
                    
            previousNode = node;
        }
    }

    public I getBookmarks()
    {
        return bookmarks;
    }
                
    
    
    public static Font getDefaultFont()
    {
        return TaxManager
            .getInstance().getTaxModel().getDefaultFont();
    }
    
    public static Font getTextFont()
    {
        return getDefaultFont();
    }
    
    private Font getSummaryFont()
    {
        return TaxManager
            .getInstance().getTaxModel().getSummaryFont();
    }
    
    /**
     * Loads a TrueType font from a resource path relative to the theme class named in the
     * settings, using TaxManager's class loader. Any failure returns the text font without caching
     * it. ttfFontName must not be null, since it is the receiver of equalsIgnoreCase, and names
     * that differ only in case hit the cache.
     */
    public static Font loadFont(
    	String ttfFontName) 
    {
        // check if font is already cached
    	
        if (ttfFontName.equalsIgnoreCase(cachedFontName)) 
        {
    	    return cachedFont;
    	}
    	
    	// load the custom font
    	Class resourceClass
            = null;
    	
    	try
        {
            // The theme class is loaded and initialised only to serve as the anchor for resource
            // lookup.
            resourceClass = Class.forName(
                    TaxManager
                    .getInstance().getTaxModel().getTheme().getClassName(), 
                    	true,
                        TaxManager.getInstance()
                            .getClass()
                                .getClassLoader());
    	}
        catch (Exception e) 
        {
    	    return getTextFont();
    	}

        Font dynamicFont = null;
        InputStream fontStream = null;
    	try
        {
    	    // A missing resource or an invalid font ends up in the catch below and returns the
    	    // text font.
    	    fontStream = resourceClass.getResourceAsStream(ttfFontName);
    	    dynamicFont = Font.createFont(Font.TRUETYPE_FONT, fontStream);
    	}
        catch (Exception e) 
        {
    	    return getTextFont();
    	}
        finally
        {
            // createFont does not close the stream
            try
            {
                if (fontStream != null)
                    fontStream.close();
            }
            catch (IOException e) {}
        }
    	
    	// The cache is updated only after a successful load.
    	cachedFontName = ttfFontName;
    	cachedFont = dynamicFont;
    	
        return cachedFont;
    }
    
    
	public static void setScale (double scale)
	{
		// Static, so this affects every instance; ensureSettingsLoaded overwrites it on the first
		// getter call if the settings are not loaded yet.
		TaxPageable.scale = scale;
	}
    
	public static void setOrigin (Point origin)
	{
		TaxPageable.origin = origin;
	}
    
	/**
	 * Triggers the one-time settings load before returning.
	 */
	public static double getScale ()
	{
        ensureSettingsLoaded();
		return scale;
	}
    
	public static Point getOrigin ()
	{
		return origin;
	}

    public static void setLeftMargin(double leftMarginMM)
    {
        // The argument is in millimetres; for example, 10 is stored as about 28.3.
        TaxPageable.leftMargin = POINTS_PER_MM * leftMarginMM;
    }

    public static double getLeftMargin()
    {
        ensureSettingsLoaded();
        return leftMargin;
    }

    public static void setRightMargin(double rightMarginMM)
    {
        TaxPageable.rightMargin = POINTS_PER_MM * rightMarginMM;
    }

    public static double getRightMargin()
    {
        ensureSettingsLoaded();
        return rightMargin;
    }    

    public static void setTopMargin(double topMarginMM)
    {
        TaxPageable.topMargin = POINTS_PER_MM * topMarginMM;
    }

    public static double getTopMargin()
    {
        ensureSettingsLoaded();
        return topMargin;
    }    

    public static void setBottomMargin(double bottomMarginMM)
    {
        TaxPageable.bottomMargin = POINTS_PER_MM * bottomMarginMM;
    }

    public static double getBottomMargin()
    {
        ensureSettingsLoaded();
        return bottomMargin;
    }    
    
    /**
     * Loads the same values as the constructor, once per JVM. Only the getters call it, so setter
     * values made before the first getter call are replaced.
     */
    private static void ensureSettingsLoaded()
    {
        if (settingsLoaded == false)
        {
            ReportSettings settings = 
                TaxManager.getInstance().getTaxModel();
        
            setTopMargin (settings.getTopMargin());
            setBottomMargin (settings.getBottomMargin());
            setLeftMargin (settings.getLeftMargin());
            setRightMargin (settings.getRightMargin());
            setScale (settings.getScale()/100.0);
            
            // Set after all values are applied, so later getters return whatever the setters store
            // from then on.
            settingsLoaded = true;
        }
    }
    
    
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        listeners.add(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        listeners.remove(listener);
    }

    private void firePropertyChange(final PropertyChangeEvent event)
    {
        // Iterates the listener list at delivery time, so listeners added or removed before a
        // queued event runs are taken into account.
        Runnable runnable = new Runnable() 
        {
        
            public void run() 
            {
                PropertyChangeListener listener;
                Iterator iterator = listeners.iterator();
                while (iterator.hasNext()) 
                {
                    listener = (PropertyChangeListener) iterator.next();
                    listener.propertyChange(event);
                }
            }
        };
        
        // Delivered directly when already on the event thread and queued otherwise, so listeners
        // always run on the Swing event thread, possibly after print has returned.
        if(SwingUtilities.isEventDispatchThread())
        {
            runnable.run();
        } else
        {
            SwingUtilities.invokeLater(runnable);
        }
    }

    
    public void destruct()
    {
        // The page list and bookmarks stay; queued events that run later find no listeners.
        sourceIterator = null;
        listeners.clear();
    }
    
    public void finalize()
    {
        // Only logs at debug level when the object is collected; no resources are released here.
        logger.debug("TaxPageable will be destroyed.");
    }
}
