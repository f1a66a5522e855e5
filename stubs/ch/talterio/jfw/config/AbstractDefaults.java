/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.config;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Default values of an application. The constructor calls {@link #loadDefaults()},
 * which subclasses override to {@link #load} their properties file; "${name}" in a
 * value stands for the system property of that name (e.g. ${user.home}).
 */
public abstract class AbstractDefaults extends Properties {

    protected AbstractDefaults() {
        loadDefaults();
    }

    /** Loads the default values; nothing here. */
    protected void loadDefaults() {
    }

    /** Loads the values; a missing stream (resource not found) is an IOException. */
    public synchronized void load(InputStream in) throws IOException {
        if (in == null) {
            throw new FileNotFoundException("defaults resource missing");
        }
        try {
            super.load(in);
        } finally {
            in.close();
        }
        for (Iterator i = entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            e.setValue(expand((String) e.getValue()));
        }
    }

    private static String expand(String value) {
        int start;
        while ((start = value.indexOf("${")) >= 0) {
            int end = value.indexOf('}', start);
            if (end < 0) {
                break;
            }
            String name = value.substring(start + 2, end);
            value = value.substring(0, start) + System.getProperty(name, "") + value.substring(end + 1);
        }
        return value;
    }
}
