package ch.talterio.jastine.server;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**     The ContextRegistry knows the contexts of the server: named file stores,
 *      configured as "context.<name>=<directory>".
 */
public class ContextRegistry {
    public static final String CONTEXT_PREFIX = "context.";

    private static final ContextRegistry instance = new ContextRegistry();

    private final Map contexts = new HashMap();

    public static ContextRegistry getInstance() {
        return instance;
    }

    /**
     *  Open the file store of every context named in the configuration.
     */
    public synchronized void configure(Properties config) throws IOException {
        for (Enumeration names = config.propertyNames(); names.hasMoreElements(); ) {
            String key = (String) names.nextElement();
            if ( key.startsWith(CONTEXT_PREFIX) ) {
                contexts.put(key.substring(CONTEXT_PREFIX.length()), new FileStore(new File(config.getProperty(key))));
            }
        }
    }

    /**
     *  Return the file store of the named context, or null if there is no such context.
     */
    public synchronized FileStore getContext(String name) {
        return (FileStore) contexts.get(name);
    }
}
