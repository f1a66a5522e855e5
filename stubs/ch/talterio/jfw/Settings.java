/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw;

import ch.talterio.jfw.tools.FileTools;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * The user's persistent settings (window bounds and states, zoom factors, options),
 * with the application defaults behind them (see {@link UserSettings#setDefaults}).
 * They are kept in the properties file named by the system property
 * {@value #FILE_PROPERTY}, or else in ".jastine.properties" in the user's home
 * directory, and each {@link #put} writes the file back.
 */
public class Settings {
    /** System property that names the settings file, e.g. for tests. */
    public static final String FILE_PROPERTY = "jfw.settings";

    private static final Logger LOG = Logger.getLogger("jastine.jfw.settings");

    private static Settings instance;

    private final File file;
    private Properties values = new Properties();

    private Settings() {
        String name = System.getProperty(FILE_PROPERTY);
        file = name != null ? new File(name) : new File(FileTools.getUserHome(), ".jastine.properties");
        if (file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    values.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                LOG.warn("Cannot read the settings " + file, e);
            }
        }
    }

    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    /** Puts the defaults behind the stored values. */
    synchronized void setDefaults(Properties defaults) {
        Properties p = new Properties(defaults);
        p.putAll(values);
        values = p;
    }

    /** The stored value or the default; null if neither exists. */
    synchronized String getString(String key) {
        return values.getProperty(key);
    }

    public double getDouble(String key) {
        String value = getString(key);
        try {
            return value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getInt(String key) {
        return (int) getDouble(key);
    }

    /** The rectangle stored as "x,y,width,height"; an empty one if none is stored. */
    public Rectangle getRectangle(String key) {
        String value = getString(key);
        if (value != null) {
            StringTokenizer st = new StringTokenizer(value, ",");
            if (st.countTokens() == 4) {
                try {
                    return new Rectangle(Integer.parseInt(st.nextToken().trim()),
                            Integer.parseInt(st.nextToken().trim()), Integer.parseInt(st.nextToken().trim()),
                            Integer.parseInt(st.nextToken().trim()));
                } catch (NumberFormatException e) {
                    // not a rectangle: nothing stored
                }
            }
        }
        return new Rectangle();
    }

    /** Stores the value (a Rectangle as "x,y,width,height", anything else as its text) and writes the file. */
    public synchronized void put(String key, Object value) {
        if (value instanceof Rectangle) {
            Rectangle r = (Rectangle) value;
            value = r.x + "," + r.y + "," + r.width + "," + r.height;
        }
        values.setProperty(key, String.valueOf(value));
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                values.store(out, "Jastine settings");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LOG.warn("Cannot write the settings " + file, e);
        }
    }
}
