package ch.talterio.jastine.view;

import ch.talterio.jfw.Application;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.cache.ObjectCache;

import com.glance.pdf.render.F.C;
import com.glance.pdf.render.F.X;
import com.glance.pdf.render.F.i;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

/**
 * A component for rendering one PDF document / page.
 *
 */
public class JstPdfComponent extends JComponent implements Destructible {

    /**
     * Logger name is a fixed string rather than derived from the class.
     */
    private static final org.apache.log4j.Logger LOG = Logger.getLogger("jastine.gui.JstPdfComponent");
    
    /**
     * Pixels per page-format unit at zoom 1. A 595 x 842 page becomes 773 x 1094 pixels, because
     * of the int truncation in updateSize.
     */
    public static final double RENDER_SCALE = 1.3;

    /**
     * Lower bound applied by setZoom. Once it is called, zoom is always positive; only the initial
     * -1 means no zoom has been set.
     */
    private static final double MIN_ZOOM = 0.1;

    private static boolean engineInitialized = false;

    private C document = null;

    protected Pageable pageable;
    protected int currentPage = 0;

    protected double zoom = -1;

    /**
     * Static, so one zoom is shared by all instances. Cached images are only valid at that zoom.
     */
    private static double lastZoom = -1;
    /**
     * Cost limit is 35% of the maximum heap. Entries are weighed by the pixel-data estimate
     * computed in renderPageImage.
     */
    private static final ObjectCache imageCache =
            new ObjectCache((long)(0.35 * Runtime.getRuntime().maxMemory()),
                                                1L,
                                                3);
    private BufferedImage pageImage;

    private boolean drawWhiteBackground = true;
    private boolean cacheEnabled = true;
    private static boolean cachingAllowed = true;

    private static final boolean ENABLE_SAFE_RENDER = true;
    private static final boolean ENABLE_FALLBACK = true;
    private static boolean antiAliasing = true;

    /**
     * Opened documents keyed by their File or URL source, so reloading a source reuses the parsed
     * document.
     */
    private static final ObjectCache documentCache =
            new ObjectCache(15L,
                                             1L,
                                             3);

    private Object source = null;
    

    /**
     * Constructs an empty PdfComponent. Use the load* methods to load a
     * document.
     */
    public JstPdfComponent() {
        setFocusable(false);
        initEngine();

        // Add a border (gives the impression that anything outside this is not part of the pdf.)
        setBorder(new LineBorder(Color.black));
    }

    /**
     * Constructs a PdfComponent, and loads the pdf document at the given file path.
     */
    public JstPdfComponent(String path) {
        this();
        loadFromPath(path);
    }

    /**
     * Constructs a PdfComponent, and loads the pdf document from the given file.
     */
    public JstPdfComponent(File file) {
        this();
        loadFile(file);
    }

    /**
     * Constructs a PdfComponent, and loads the pdf document at the given url.
     */
    public JstPdfComponent(URL url) {
        this();
        loadUrl(url);
    }

    /**
     * Constructs a PdfComponent with a specified zoom level, and loads the pdf
     * document at the given file path, optionally drawing a white background, or not.
     * <p/>
     * This constructor can be used to correctly set transparency.
     */
    public JstPdfComponent(String path, double zoomLevel, boolean isFlattened, boolean enableCache) {
        this();
        loadFromPath(path);
        setZoom(zoomLevel);
        this.drawWhiteBackground = isFlattened;
        this.cacheEnabled = enableCache;
    }

    /**
     * Constructs a PdfComponent with a specified zoom level, and loads the pdf
     * document from the given file, optionally drawing a white background, or
     * not.
     * <p/>
     * This constructor can be used to correctly set transparency.
     */
    public JstPdfComponent(File file, double zoomLevel, boolean isFlattened, boolean enableCache) {
        this();
        loadFile(file);
        setZoom(zoomLevel);
        this.drawWhiteBackground = isFlattened;
        this.cacheEnabled = enableCache;
    }

    /**
     * Constructs a PdfComponent with a specified zoom level, and loads the pdf
     * document at the given url, optionally drawing a white background, or not.
     * <p/>
     * This constructor can be used to correctly set transparency.
     */
    public JstPdfComponent(URL url, double zoomLevel, boolean isFlattened, boolean enableCache) {
        this();
        loadUrl(url);
        setZoom(zoomLevel);
        this.drawWhiteBackground = isFlattened;
        this.cacheEnabled = enableCache;
    }
    
    /**
     * Disabling also empties the shared image cache, so re-enabling starts cold.
     */
    public static void setCachingEnabled(boolean caching) {
        cachingAllowed = caching;
        if (!caching) {
            imageCache.clear();
        }
    }
    /**
     * Read only by openDocument, so documents already opened or cached keep the value they were
     * opened with.
     */
    public static void setAntiAliasing(boolean antiAliasing) {
        JstPdfComponent.antiAliasing = antiAliasing;
    }

    /**
     * Ensures a page image is rendered.
     */
    public void renderPageImage(int w, int h, PageFormat pf) {

        //
        // Guard against corrupt files or access to a non-existing page.
        try {

            // if pageImage already set..   Check if it is part of the image cache
            if (pageImage != null &&
                  null == imageCache.findKey(pageImage)) {

                        // if not part of the cache..
                        pageImage.flush();
                        pageImage = null;
            }

            // Any instance rendering at a different zoom drops every cached image, including those
            // of other components.
            if(getZoom() != lastZoom) {
                lastZoom = getZoom();
                imageCache.clear();
            }

            BufferedImage im = null;

            if(cacheEnabled && cachingAllowed) {
                im = (BufferedImage)imageCache.get(getImageKey());
            }

            if(im == null) {

                // if no image exists
                try {
                    if(null != Application.instance &&
                       null != Application.instance.getMainFrame()) {
                        // Opaque when a white background is drawn, since no alpha is needed;
                        // translucent otherwise, so overlays let lower layers show through.
                        pageImage = Application.instance.getMainFrame().getGraphicsConfiguration().
                           createCompatibleImage(w, h,
                              drawWhiteBackground ? Transparency.OPAQUE:Transparency.TRANSLUCENT);
                    } else {
                        pageImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                    }
                } catch (OutOfMemoryError error) {
                    // An indexed image needs less memory but cannot keep translucency, so it is
                    // only an option for opaque pages. Otherwise the error reaches the outer
                    // handler.
                    if (drawWhiteBackground) {
                        pageImage = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED);
                    } else {
                        throw error;
                    }
                }

                // Draw into a buffered image.
                Graphics2D bg2 = (Graphics2D) (pageImage.getGraphics());
                // Same factor updateSize used for w and h, so the page fills the image exactly.
                bg2.scale(zoom * RENDER_SCALE, zoom * RENDER_SCALE);

                Printable printable = pageable.getPrintable(currentPage);
                
                if(drawWhiteBackground) {
                    paintBackground(bg2, pf);
                }
                // Page index 0 because the Printable is already bound to currentPage.
                printable.print(bg2, pf, 0);
                bg2.dispose();

                if(cacheEnabled && cachingAllowed) {
                    // cache cost derived from the size of the pixel data
                    long size = 1000l + (((long) pageImage.getWidth() * pageImage.getHeight() *
                        pageImage.getColorModel().getPixelSize())>>3);
                    imageCache.put(getImageKey(), pageImage, size);
                }

            } else {
                pageImage = im;
            }

        } catch (PrinterException exception) {
            LOG.error("Exception occurred in createPdfAsImage()", exception);
        } catch (IndexOutOfBoundsException exception) {
            LOG.error("Exception occurred in createPdfAsImage()", exception);
        } catch (OutOfMemoryError exception) {
            LOG.error("Out of Memory occurred in createPdfAsImage(). Trying to free some memory.", exception);
            pageImage = null;
            imageCache.clear();
        }
    }

    /**
     * Loads the document at the given file path.
     */
    public boolean loadFromPath(String path) {
        return loadDocument(new File(path));
    }

    /**
     * Loads the given file as a pdf document.
     */
    public boolean loadFile(File file) {
        return loadDocument(file);
    }

    /**
     * Loads the document at the given URL.
     */
    public boolean loadUrl(URL url) {
        return loadDocument(url);
    }

    /**
     * If a file or URL is given, closes any loaded document and loads the new one.
     */
    private boolean loadDocument(Object source) {

        if (source != null) {

            // The previous document and its page image are released before lookup. A false return
            // below therefore leaves the component with no document.
            closeDocument();

            C pdfDocument = (C)documentCache.get(source);

            if(pdfDocument == null) {

                try {
                    X r;
                    if (source instanceof File) {
                        r = new X((File) source);
                    } else if (source instanceof URL) {
                        r = new X((URL) source);
                    } else {
                        return false;
                    }

                    pdfDocument = openDocument(r);
                    documentCache.put(source, pdfDocument);

                } catch (IOException ioException) {
                    return false;
                }
            }

            document = pdfDocument;
            this.source = source;
            // The loaded document must implement Pageable.
            pageable = pdfDocument;
            // Needs document and pageable assigned first.
            updateSize();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Closes the document and releases any references to it. A document still in the cache stays
     * open for the other components.
     */
    public void closeDocument() {
        if (null != document && null == documentCache.findKey(document)) {
            try {
                document.A().E().getSafeFile().close();
            } catch (IOException ioExc) {
                // cannot do much with that exception
            }
        }
        document = null;
        pageable = null;

        if (pageImage != null) {
            pageImage.flush();
            pageImage = null;
        }
    }

    public void destruct() {
        closeDocument();
    }

    protected void finalize() throws Throwable {
        closeDocument();
    }

    /**
     * Moves to the specified page
     */
    public void gotoPage(int page) {
        if (pageable == null) {
            return;
        }
        // getPrintable serves as a range check. An out-of-range page throws, and the current page
        // stays unchanged.
        try {
            pageable.getPrintable(page);
            this.currentPage = page;
            updateSize();
        } catch (IndexOutOfBoundsException exception) {
        }
    }

    /**
     * Sets the zoom level.
     */
    public void setZoom(double newZoom) {
        zoom = Math.max(MIN_ZOOM, newZoom);
        updateSize();
    }

    /**
     * Returns the zoom level.
     */
    public double getZoom() {
        return zoom;
    }

    public void updateSize() {
        if (document == null) {
            setPreferredSize(new Dimension(0, 0));
            return;
        }

        // Zoom not yet set: only the preferred size at RENDER_SCALE is recorded, and nothing is
        // rendered.
        if (getZoom() > 0) {
            PageFormat pageFormat = document.getPageFormat(currentPage);
            int width = (int) (pageFormat.getWidth() * zoom * RENDER_SCALE);
            int height = (int) (pageFormat.getHeight() * zoom * RENDER_SCALE);

            setPreferredSize(new Dimension(width, height));

            // Rendering is skipped while off screen; paintComponent renders lazily when pageImage
            // is still null.
            if(isShowing()) {
                renderPageImage(width, height, pageFormat);
            }

            revalidate();
        } else {

            PageFormat pageFormat = document.getPageFormat(currentPage);
            int width = (int) (pageFormat.getWidth() * RENDER_SCALE);
            int height = (int) (pageFormat.getHeight() * RENDER_SCALE);

            setPreferredSize(new Dimension(width, height));
        }
    }

    /** Returns the width of the current page */
    public int getPageWidth() {
        return document == null ? 0 : (int) (document.getPageFormat(currentPage).getWidth() * RENDER_SCALE);
    }

    /** Returns the height of the current page */
    public int getPageHeight() {
        return document == null ? 0 : (int) (document.getPageFormat(currentPage).getHeight() * RENDER_SCALE);
    }

    /**
     * initializes the PdfEngine, if not already done this run.
     */
    private static void initEngine() {
        // Runs once per JVM, shared by all instances and preloadDocument.
        if (!engineInitialized) {
            i.A();
            engineInitialized = true;
        }
    }

    protected void paintBackground(Graphics graphics, PageFormat pageFormat) {
        graphics.setColor(Color.white);
        graphics.fillRect(0,0,(int)pageFormat.getWidth(),(int)pageFormat.getHeight());
    }

    public void paintComponent(final Graphics graphics) {
        super.paintComponent(graphics);

        // Only draw the pdf itself, if the zoom level is above zero
        if (getZoom() > 0 && pageable != null) {

            boolean paintFallback = ENABLE_FALLBACK;
            if (isShowing() && pageImage == null) {
                updateSize();
            }

            if(null != pageImage) {

                try {

                    graphics.drawImage(pageImage, 0, 0,
                                 pageImage.getWidth(),
                                 pageImage.getHeight(),
                                 this);

                    paintFallback = false;

                } catch (OutOfMemoryError error) {

                    // Drawing in 64-row strips is a second attempt that needs less memory at once.
                    try {
                        // Draw the image in strips of 64 rows.
                        for(int y = 0; y < pageImage.getHeight(); y+=64) {
                            graphics.drawImage(pageImage, 0, y,
                                 pageImage.getWidth(),
                                 y+64,
                                 0, y,
                                 pageImage.getWidth(),
                                 y+64, null);
                        }
                        paintFallback = false;
                    } catch (OutOfMemoryError err2) {

                       // paintFallback is still true here, so the page is then painted straight
                       // into graphics.
                       pageImage.flush();
                       pageImage = null;
                    }
                }
            }


            if (paintFallback) {

                try {

                    // Scales the component's own Graphics, so the page is drawn at the same size
                    // as a rendered image would be.
                    Graphics2D g2 = (Graphics2D) graphics;

                    g2.scale(zoom * RENDER_SCALE,
                             zoom * RENDER_SCALE);


                    Printable printable = pageable.getPrintable(currentPage);

                    PageFormat pageFormat = document.getPageFormat(currentPage);

                    if (drawWhiteBackground) {
                        paintBackground(g2, pageFormat);
                    }

                    printable.print(g2, pageFormat, 0);

                } catch (PrinterException exception) {
                    LOG.error("Exception occurred in paintComponent()", exception);
                } catch (IndexOutOfBoundsException exception) {
                    LOG.error("Exception occurred in paintComponent()", exception);
                }
            }
        }
    }

    /**
     * Minimum and maximum equal the preferred size, so layouts keep the page at its zoomed size.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public C getDocument() {
        return document;
    }

    /**
     * Rendered images are cached by source, page and zoom.
     */
    private Object getImageKey() {
        return Arrays.asList(new Object[] {source, new Integer(currentPage), new Double(zoom)});
    }

    /**
     * Null for File sources.
     */
    public URL getSourceUrl() {
        if (source instanceof URL){
            return (URL)source;
        } else {
            return null;
        }
    }

    /**
     * Loads the document so it is cached.
     */
    public static void preloadDocument(URL url) {

        JstPdfComponent.initEngine();
        try {
            X r = new X(url, X.D);
            C doc = openDocument(r);
            documentCache.put(url, doc);

        } catch (Exception e) {
            // Checked load failures are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Open a C on an existing X.
     */
    private static C openDocument(X reader) {

        // Needs Application.instance to be set. Print-as-image mode passes false instead of the
        // antiAliasing setting.
        if (Application.instance.isPrintMode() && Application.instance.isPrintAsImage()) {
            return new C(reader, false);
        } else {
            return new C(reader, antiAliasing);
        }
    }
}
