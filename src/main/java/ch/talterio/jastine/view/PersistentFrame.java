/*
 * Base frame that remembers its bounds, extended state and a zoom level in Settings under the keys
 * given to init. init registers a closing listener, then restores bounds, state and zoom in that
 * order; saveState writes them back when the window closes or close is called. A null key skips
 * that value, so bounds fall back to the screen minus a margin, the state to maximized and the
 * zoom to 1.0. The x, y, width and height fields keep the last normal bounds, so a maximized frame
 * stores the size it had before being maximized.
 */
package ch.talterio.jastine.view;

import ch.talterio.jfw.Settings;
import ch.talterio.jfw.ui.BaseFrame;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Basisklasse für Frames, welche Position, eine Zoomstufe und einen Zustand
 * zwischenspeichern.
 * 
 */
public class PersistentFrame extends BaseFrame implements Zoomable {

    private String rectKey = null;

    private String zoomKey = null;

    private String stateKey = null;

    private double zoom;

    /**
     * Restored bounds, updated by saveState only while the frame is not maximized.
     */
    private int x, y, width, height;

    /**
     * Without a later init call no listener is added and nothing is restored or saved on closing.
     */
    public PersistentFrame() {
    }

    public PersistentFrame(String title, String rectKey, String zoomKey, String stateKey) {
        super(title);
        this.init(rectKey, zoomKey, stateKey);
    }

    public void init(String rectKey, String zoomKey, String stateKey) {
        this.rectKey = rectKey;
        this.zoomKey = zoomKey;
        this.stateKey = stateKey;

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent ev) {
                saveState();
            }
        });

        restoreBounds();
        restoreState();
        restoreZoom();
    }

    private void restoreBounds() {
        Rectangle bounds = null;
        if (rectKey != null) {
            bounds = Settings.getInstance().getRectangle(rectKey);
            // A stored rectangle with zero width or height falls back to the default bounds.
            if ((bounds.width == 0) || (bounds.height == 0)) {
                bounds = defaultBounds(100, 50);
            }
        } else {
            bounds = defaultBounds(100, 50);
        }
        height = (int)bounds.getHeight();
        width  = (int)bounds.getWidth();
        x = (int)bounds.getX();
        y = (int)bounds.getY();
        setSize(new Dimension((int)bounds.getWidth(), (int)bounds
                .getHeight()));
        setLocation((int)bounds.getX(), (int)bounds.getY());
    }

    private void restoreState() {
        // Without a state key the frame opens maximized.
        int state = Frame.MAXIMIZED_BOTH;
        if (stateKey != null) {
            state = Settings.getInstance().getInt(stateKey);
            // a stored iconified state is restored as a normal window
            if (state == Frame.ICONIFIED) {
                state = Frame.NORMAL;
            }
        }
        setExtendedState(state);
    }

    public Rectangle defaultBounds(int x, int y) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: on a 1920x1080 screen, defaultBounds(100, 50) gives x 100, y 50, width 1720 and
        // height 980.
        return new Rectangle(x, y, screenSize.width - x * 2,
                screenSize.height - y * 2);
    }

    private void restoreZoom() {
        double zoom = 1.0;
        if (zoomKey != null) {
            zoom = Settings.getInstance().getDouble(zoomKey);
        }
        this.zoom = zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    public double getZoom() {
        return zoom;
    }

    private void saveState() {
        if (rectKey != null) {
            // A maximized frame keeps the remembered bounds instead of storing the screen-sized
            // ones.
            if ((getExtendedState() & Frame.MAXIMIZED_BOTH) != Frame.MAXIMIZED_BOTH) {
                x = getX();
                y = getY();
                width  = getWidth();
                height  = getHeight();
            }
            Settings.getInstance().put(rectKey,
                    new Rectangle(x, y, width, height));
        }
        if (zoomKey != null) {
            Settings.getInstance().put(zoomKey, new Double(getZoom()));
        }
        if (stateKey != null) {
            // The full extended state is stored; restoreState turns a stored ICONIFIED back into
            // NORMAL.
            Settings.getInstance().put(stateKey, new Integer(getExtendedState()));
        }
    }

    /**
     * Saves the same values as closing the window does, without closing the frame.
     */
    public void close() {
        saveState();
    }
}
