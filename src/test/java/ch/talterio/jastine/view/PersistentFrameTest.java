/*
 * Checks that a PersistentFrame stores its bounds and zoom under the given keys when it receives a
 * window-closing event, and that a new frame with the same keys reads them back. Both frames and
 * the final file check use the settings file named by Settings.FILE_PROPERTY.
 */
package ch.talterio.jastine.view;

import static org.junit.Assert.assertEquals;

import ch.talterio.jfw.Settings;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A PersistentFrame stores its bounds and zoom when it is closed, and the next frame
 * with the same keys opens with them.
 */
public class PersistentFrameTest {

    @BeforeClass
    public static void useTemporarySettings() throws Exception {
        // A file already set is kept; otherwise a temporary name is used, deleted at once so the
        // first frame finds no stored values, and marked for deletion when the JVM exits.
        if (System.getProperty(Settings.FILE_PROPERTY) == null) {
            File file = File.createTempFile("settings", ".properties");
            file.delete();
            file.deleteOnExit();
            System.setProperty(Settings.FILE_PROPERTY, file.getPath());
        }
    }

    @Test
    public void restoresTheBoundsAndZoomStoredOnClose() throws Exception {
        PersistentFrame first = new PersistentFrame("Test", "test.coord", "test.zoom", "test.state");
        first.setBounds(120, 80, 640, 480);
        first.setZoom(1.25);
        // WINDOW_CLOSING runs the frame's close handling before dispose releases the frame.
        first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING));
        first.dispose();

        PersistentFrame second = new PersistentFrame("Test", "test.coord", "test.zoom", "test.state");
        assertEquals(new Rectangle(120, 80, 640, 480), second.getBounds());
        assertEquals(1.25, second.getZoom(), 0);
        second.dispose();

        Properties stored = new Properties();
        InputStream in = new FileInputStream(System.getProperty(Settings.FILE_PROPERTY));
        try {
            stored.load(in);
        } finally {
            in.close();
        }
        // Bounds are stored as the text "x,y,width,height".
        assertEquals("120,80,640,480", stored.getProperty("test.coord"));
        assertEquals(1.25, Double.parseDouble(stored.getProperty("test.zoom")), 0);
    }
}
