/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The classes whose packages hold the resources. Texts are read from the
 * ResourceBundle {@link #MESSAGES} (theme values from {@link #THEME}) in the
 * package of each location, images and other files through Class.getResource.
 * The default location is searched first, the others in the order they were added.
 */
public class ResourceLocator {
    /** Base name of the text bundles, e.g. ch/talterio/jastine/resources/messages_de.properties. */
    public static final String MESSAGES = "messages";

    /** Base name of the theme bundles (colours and fonts). */
    public static final String THEME = "theme";

    private static ResourceLocator instance;

    private Class defaultLocation;
    private final List locations = new ArrayList();

    public static synchronized ResourceLocator getInstance() {
        if (instance == null) {
            instance = new ResourceLocator();
        }
        return instance;
    }

    public synchronized void addLocation(Class location) {
        if (!locations.contains(location)) {
            locations.add(location);
        }
    }

    public synchronized void setDefaultLocation(Class location) {
        defaultLocation = location;
    }

    /** The locations in search order. */
    synchronized Class[] getLocations() {
        List all = new ArrayList();
        if (defaultLocation != null) {
            all.add(defaultLocation);
        }
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i) != defaultLocation) {
                all.add(locations.get(i));
            }
        }
        return (Class[]) all.toArray(new Class[all.size()]);
    }

    /** The value of the key in the first bundle that has it, or null. */
    String findString(String bundleName, String key, Locale locale) {
        if (key == null) {
            return null;
        }
        Class[] classes = getLocations();
        for (int i = 0; i < classes.length; i++) {
            String pkg = classes[i].getName().substring(0, classes[i].getName().lastIndexOf('.') + 1);
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(pkg + bundleName, locale,
                        classes[i].getClassLoader());
                if (bundle.containsKey(key)) {
                    return bundle.getString(key);
                }
            } catch (MissingResourceException e) {
                // this location has no such bundle
            }
        }
        return null;
    }

    /** The named file next to the first location that has it, or null. */
    URL findResource(String name) {
        Class[] classes = getLocations();
        for (int i = 0; i < classes.length; i++) {
            URL url = classes[i].getResource(name);
            if (url != null) {
                return url;
            }
        }
        return null;
    }
}
