/*
 * Stacks PDF views of one page on a layered pane: an opaque primary view with a white background
 * on the base layer, a translucent secondary view one layer above, and a tertiary view held
 * alongside, while plain added components go to the top layer. Each load destroys the slot's old
 * view and builds a new JstPdfComponent with the pane's current zoom and cache flag, so set those
 * before loading. Zoom, page and size queries go through the primary once it exists and fall back
 * to the pane's own fields otherwise. Optional mouse panning scrolls an enclosing scroll pane.
 */
package ch.talterio.jastine.view;

import ch.talterio.jastine.form.field.PageRegion;
import ch.talterio.jfw.Destructible;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.net.URL;

import javax.swing.JLayeredPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

public class JstPdfLayeredPane extends JLayeredPane implements Destructible {

    /**
     * Layers are offsets from the default layer, and JLayeredPane paints higher values above lower
     * ones; the values between these constants are unused here.
     */
    public static final Integer BASE_LAYER      = JLayeredPane.DEFAULT_LAYER;
    public static final Integer SECONDARY_LAYER = new Integer(BASE_LAYER.intValue() + 1);
    public static final Integer OVERLAY_LAYER   = new Integer(BASE_LAYER.intValue() + 10);
    public static final Integer TOP_LAYER       = new Integer(BASE_LAYER.intValue() + 25);
    public static final Integer POPUP_LAYER     = new Integer(BASE_LAYER.intValue() + 50);

    private JstPdfComponent primaryView   = null;
    private JstPdfComponent secondaryView = null;
    private JstPdfComponent tertiaryView  = null;

    /**
     * Zoom handed to views created later; -1 means none set yet, and a new view's setZoom raises
     * anything below 0.1 to 0.1.
     */
    private double zoom = -1;
    /**
     * Passed as each new view's cache flag; the constructors taking a cache argument set it before
     * loading so the first view already uses it.
     */
    private boolean useCache = true;

    private MouseListener panListener = null;
    private MouseMotionListener panMotionListener = null;
    private boolean panEnabled = false;
    /**
     * Point of the last mouse press while panning, null when no drag is in progress; shared by the
     * two pan listeners.
     */
    private Point dragOrigin = null;

    public JstPdfLayeredPane() {
        // With no layout manager each child keeps only the bounds set explicitly, which is why
        // addView and setZoom size views from their preferred sizes.
        setLayout(null);
        // With panEnabled still false this attaches nothing; it only records the flag.
        setPanEnabled(panEnabled);
    }


    public JstPdfLayeredPane(String path) {
        this();
        loadPrimaryPath(path);
    }

    public JstPdfLayeredPane(File file) {
        this();
        loadPrimary(file);
    }
    
    public JstPdfLayeredPane(File file, boolean cache) {
        this();
        useCache = cache;
        loadPrimary(file);
    }

    public JstPdfLayeredPane(URL url) {
        this();
        loadPrimary(url);
    }
    
    public JstPdfLayeredPane(URL url, boolean cache) {
        this();
        useCache = cache;
        loadPrimary(url);
    }

    public boolean loadPrimaryPath(String path) {
        return openPrimary(new File(path));
    }

    public boolean loadSecondaryPath(String path) {
        return openSecondary(new File(path));
    }

    public boolean loadTertiaryPath(String path) {
        return openTertiary(new File(path));
    }

    public boolean loadPrimary(File file) {
        return openPrimary(file);
    }

    public boolean loadSecondary(File file) {
        return openSecondary(file);
    }

    public boolean loadTertiary(File file) {
        return openTertiary(file);
    }

    public boolean loadPrimary(URL url) {
        return openPrimary(url);
    }

    public boolean loadSecondary(URL url) {
        return openSecondary(url);
    }

    public boolean loadTertiary(URL url) {
        return openTertiary(url);
    }

    /**
     * Each view is taken off the pane before destruct closes its document; the pan listeners are
     * removed together with the primary view.
     */
    public void destruct() {
        if (primaryView != null) {
            removeMouseListener(getPanListener());
            removeMouseMotionListener(getPanMotionListener());
            remove(primaryView);
            primaryView.destruct();
            primaryView = null;
        }
        if (secondaryView != null) {
            remove(secondaryView);
            secondaryView.destruct();
            secondaryView = null;
        }
        if (tertiaryView != null) {
            remove(tertiaryView);
            tertiaryView.destruct();
            tertiaryView = null;
        }
    }

    /**
     * The old view is removed and destroyed before the source is checked, so a null or unsupported
     * source returns false and leaves the primary slot empty.
     */
    private boolean openPrimary(Object source) {
        if (primaryView != null) {
            remove(primaryView);
            primaryView.destruct();
            primaryView = null;
        }
        if (source != null) {
            if (source instanceof File) {
                // true makes the component paint a white page background, so the primary is opaque
                // underneath the other layers.
                primaryView = new JstPdfComponent((File)source, zoom, true, useCache);
            } else if (source instanceof URL) {
                primaryView = new JstPdfComponent((URL)source, zoom, true, useCache);
            } else {
                return false;
            }
            addView(primaryView, BASE_LAYER);
            return true;
        } else {
            return false;
        }
    }

    private boolean openSecondary(Object source) {

        if (secondaryView != null) {
            remove(secondaryView);
            secondaryView.destruct();
            secondaryView = null;
        }

        if (source != null) {
            if (source instanceof File) {
                // false leaves the page background unpainted, so the primary shows through
                // wherever the secondary page is blank.
                secondaryView = new JstPdfComponent((File)source, zoom, false, useCache);
            } else if (source instanceof URL) {
                secondaryView = new JstPdfComponent((URL)source, zoom, false, useCache);
            } else {
                return false;
            }
            addView(secondaryView, SECONDARY_LAYER);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Builds the tertiary view like the secondary one, translucent and with the pane's zoom and
     * cache flag, and returns true once the view exists.
     */
    private boolean openTertiary(Object source) {
        if (tertiaryView != null) {
            remove(tertiaryView);
            tertiaryView.destruct();
            tertiaryView = null;
        }

        if (source != null) {
            if (source instanceof File) {
                tertiaryView = new JstPdfComponent((File)source, zoom, false, useCache);
            } else if (source instanceof URL) {
                tertiaryView = new JstPdfComponent((URL)source, zoom, false, useCache);
            } else {
                return false;
            }
            return true;
        } else{
            return false;
        }
    }

    /**
     * Bounds start at the origin, so views share one top-left corner and overlap exactly; the
     * preferred size is already set because the component's constructor loads the document and
     * sizes itself.
     */
    public void addView(JstPdfComponent pdfPane, Integer layer) {
        pdfPane.setBounds(0, 0, pdfPane.getPreferredSize().width, pdfPane.getPreferredSize().height);
        add(pdfPane, layer);
        repaint();
    }

    /**
     * Returns the primary PDF component.
     */
    public JstPdfComponent getPrimary() {
        return primaryView;
    }

    /**
     * Returns the secondary PDF component.
     */
    public JstPdfComponent getSecondary() {
        return secondaryView;
    }

    /**
     * Returns the tertiary PDF component.
     */
    public JstPdfComponent getTertiary() {
        return tertiaryView;
    }

    /**
     * Sets the zoom level.
     */
    public void setZoom(double newZoom) {
        // Example: with a primary at zoom 1.0, setZoom(0.05) lets the primary clamp to 0.1 and
        // stores 0.1 here, so a later setZoom(0.05) differs again and is reapplied. Repeating the
        // stored value takes the else branch and changes nothing.
        if (primaryView != null && zoom != newZoom) {

            primaryView.setZoom(newZoom);
            // Get the applied model value, which can be bigger than the new one
            // because of the minimum zoom level.
            zoom = primaryView.getZoom();
            // The preferred size changed with the zoom, and under a null layout the bounds must
            // follow by hand or the view is clipped or leaves a gap.
            primaryView.setBounds(0, 0, primaryView.getPreferredSize().width, primaryView.getPreferredSize().height);

            if (secondaryView != null) {
                // The secondary takes the clamped value, so both layers stay the same size on
                // screen.
                secondaryView.setZoom(zoom);
                secondaryView.setBounds(0, 0, secondaryView.getPreferredSize().width, secondaryView.getPreferredSize().height);
            }
        }else{
            // If the primary pdf is not loaded yet, hold on to the desired
            // zoom level.
            zoom = newZoom;
        }
    }

    /**
     * Returns the zoom level.
     */
    public double getZoom() {
        // Before a primary exists this returns the stored value, which may be -1 or below the
        // minimum zoom.
        return primaryView != null ? primaryView.getZoom() : zoom;
    }

    /**
     * Returns the width the current page
     */
    public int getPageWidth() {
        // Without a primary the pane's own width stands in for the page width; the height below
        // works the same way.
        if (primaryView != null) {
            return primaryView.getPageWidth();
        } else {
            return getWidth();
        }
    }

    /**
     * Returns the height the current page
     */
    public int getPageHeight() {
        if (primaryView != null) {
            return primaryView.getPageHeight();
        } else {
            return getHeight();
        }
    }

    /**
     * Only the primary changes page; the other views stay on the page they show.
     */
    public void gotoPage(int p) {
        if (primaryView != null) {
            primaryView.gotoPage(p);
        }
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Without a primary, the size comes from PageRegion children scaled by zoom. A region at (100,
     * 200) with size 300 x 100 at zoom 1.5 gives width 150 + 450 = 600 and height 300 + 150 + 10
     * = 460.
     */
    public Dimension getPreferredSize() {
        if (primaryView != null) {
            return primaryView.getPreferredSize();
        } else {
            int totalWidth = 0;
            int totalHeight = 0;
            // find the minimum area being defined by the regions
            for (int i = 0; i < getComponentCount(); i++) {
                Component component = getComponent(i);
                if (component instanceof PageRegion) {
                    PageRegion region = (PageRegion)component;
                    Rectangle regionBounds = region.getRegionBounds();
                    // scale the region size with the current zoom level.
                    int x = (int)Math.round(regionBounds.x * zoom);
                    int y = (int)Math.round(regionBounds.y * zoom);
                    totalWidth =  Math.max(totalWidth, x + (int)Math.round(regionBounds.width * zoom));
                    totalHeight = Math.max(totalHeight, y + (int)Math.round(regionBounds.height * zoom));
                }
            }
            totalHeight += 10;
            return new Dimension(totalWidth, totalHeight);
        }
    }

    /**
     * Components added without a layer go to the top layer, above every PDF view, so overlays
     * added with plain add stay visible.
     */
    public Component add(Component comp) {
        add(comp, TOP_LAYER);
        return comp;
    }

    /**
     * The page is read from the view's document by index, independent of the page the view
     * currently displays.
     */
    public Printable getPrimaryPrintable(int pageIndex) {
        if (primaryView != null) {
            return primaryView.getDocument().getPrintable(pageIndex);
        } else {
            // A printable that draws nothing yet reports the page as existing lets callers print
            // every layer without checking which views are loaded.
            return new Printable() {
                public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
                    return Printable.PAGE_EXISTS;
                }
            };
        }
    }

    public Printable getSecondaryPrintable(int pageIndex) {
        if (secondaryView != null) {
            return secondaryView.getDocument().getPrintable(pageIndex);
        } else {
            return new Printable() {
                public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
                    return Printable.PAGE_EXISTS;
                }
            };
        }
    }

    public Printable getTertiaryPrintable(int pageIndex) {
        if (tertiaryView != null) {
            return tertiaryView.getDocument().getPrintable(pageIndex);
        } else {
            return new Printable() {
                public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
                    return Printable.PAGE_EXISTS;
                }
            };
        }
    }

    /**
     * Without a primary, a default java.awt.print PageFormat is returned.
     */
    public PageFormat getPrimaryPageFormat(int pageIndex) {
        if (primaryView != null) {
            return primaryView.getDocument().getPageFormat(pageIndex);
        } else {
            return new PageFormat();
        }
    }

    /**
     * Listeners change only when the flag actually flips, so repeated calls with the same value
     * never register duplicates; each listener also checks the flag itself.
     */
    public void setPanEnabled(final boolean enabled) {
        if (panEnabled != enabled) {
            if (enabled) { // need to add
                addMouseListener(getPanListener());
                addMouseMotionListener(getPanMotionListener());
            } else { // need to remove
                if (getMouseListeners() != null && getMouseListeners().length > 0){
                    removeMouseListener(getPanListener());
                }
                if (getMouseMotionListeners() != null && getMouseMotionListeners().length > 0){
                    removeMouseMotionListener(getPanMotionListener());
                }
            }
        }
        panEnabled = enabled;
    }

    /**
     * Created once and kept, so add and remove use the same instance; removing a different
     * instance would leave the registered one in place.
     */
    private MouseListener getPanListener() {
        if (panListener == null) {
            panListener = createPanListener();
        }
        return panListener;
    }

    private MouseMotionListener getPanMotionListener() {
        if (panMotionListener == null) {
            panMotionListener = createPanMotionListener();
        }
        return panMotionListener;
    }

    /**
     * Creates a new mouse listener to pan around this view.
     * Subclasses can override this method to change the panning behaviour.
     */
    protected MouseListener createPanListener() {
        return new MouseAdapter() {
            Cursor savedCursor = null;

            // Panning works only when this pane sits directly in a viewport; the current cursor is
            // saved so the release can restore it.
            public void mousePressed(MouseEvent e) {
                if (panEnabled && getParent() instanceof JViewport) {
                    dragOrigin = e.getPoint();
                    savedCursor = getCursor();
                    setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                }
            }

            // Restores the saved cursor, or the default one if none was saved, and clears the drag
            // origin so further drags do nothing until the next press.
            public void mouseReleased(MouseEvent e) {
                if (panEnabled && getParent() instanceof JViewport) {
                    setCursor(savedCursor != null ? savedCursor : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    savedCursor = null;
                    dragOrigin = null;
                }
            }
        };
    }

    /**
     * Creates a new mouse motion listener to pan around this view.
     * Subclasses can override this method to change the panning behaviour.
     */
    protected MouseMotionListener createPanMotionListener() {
        return new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                if (panEnabled && getParent() instanceof JViewport) {
                    if (dragOrigin != null) {
                        // Assumes the viewport's parent is a JScrollPane, as when this pane is a
                        // scroll pane's view; any other parent throws ClassCastException here.
                        JScrollPane scrollPane = (JScrollPane)getParent().getParent();
                        JScrollBar verticalSB = scrollPane.getVerticalScrollBar();
                        JScrollBar horizontalSB = scrollPane.getHorizontalScrollBar();
                        // Scrollbars move against the mouse: pressed at y 100 and dragged to y 80
                        // adds 20 to the vertical value, moving the content up with the hand;
                        // setValue keeps the result within the scrollbar's range.
                        verticalSB.setValue(verticalSB.getValue() + dragOrigin.y - e.getPoint().y);
                        horizontalSB.setValue(horizontalSB.getValue() + dragOrigin.x - e.getPoint().x);
                    }
                }
            }
        };
    }
}
