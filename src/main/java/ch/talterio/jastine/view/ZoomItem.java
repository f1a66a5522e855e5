package ch.talterio.jastine.view;

import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.ui.ToolItem;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

/**
 * Zoom control of a tool bar: a ZoomComboBox that sets the zoom of its Zoomable.
 */
public class ZoomItem extends ToolItem implements Destructible {

    private ZoomComboBox zoomBox;

    public ZoomItem(Zoomable zoomObject, String toolTip) {
        setLayout(new BorderLayout());
        setOpaque(false);
        zoomBox = new ZoomComboBox(zoomObject, toolTip);
        add(zoomBox, BorderLayout.CENTER);
    }

    /**
     * Shows the zoom in the box and applies it to the page; a zoom of 0 or less fits the page
     * into the viewport width.
     */
    public void applyZoom(double zoom, int viewportWidth, JstPdfLayeredPane page, int horBorder) {
        zoomBox.applyZoom(zoom, viewportWidth, page, horBorder);
    }

    /**
     * Detaches the box from the Zoomable it sets.
     */
    public void destruct() {
        ActionListener[] listeners = zoomBox.getActionListeners();
        for (int i = 0; i < listeners.length; i++) {
            zoomBox.removeActionListener(listeners[i]);
        }
        removeAll();
    }
}
