/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The configuration of the running application: the command line that the start
 * hands to {@link #setArguments}, then the system properties. "-name" (or
 * "--name") sets a bare flag, "-name=value" a value; "-Dname=value" on the java
 * command line does the same.
 */
public class AppConfig {
    /** The key of the resource name, as in "-resource=name". */
    public static final String RESOURCE = "resource";

    /** name -&gt; value (null for a bare flag) */
    private static final Map arguments = new HashMap();

    public static synchronized void setArguments(String[] args) {
        arguments.clear();
        for (int i = 0; args != null && i < args.length; i++) {
            String arg = args[i];
            if (!arg.startsWith("-")) {
                continue;
            }
            arg = arg.startsWith("--") ? arg.substring(2) : arg.substring(1);
            int eq = arg.indexOf('=');
            if (eq < 0) {
                arguments.put(arg, null);
            } else {
                arguments.put(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
    }

    /** Is the key given, with or without a value? */
    public static synchronized boolean isSet(String key) {
        return arguments.containsKey(key) || System.getProperty(key) != null;
    }

    /** The value of the key; null if it is not given or given as a bare flag. */
    public static synchronized String getValue(String key) {
        String value = arguments.containsKey(key) ? (String) arguments.get(key) : System.getProperty(key);
        return value == null || value.length() == 0 ? null : value;
    }

    /** The resource name, given as "-resource=name"; null if none. */
    public static String getResourceName() {
        return getValue(RESOURCE);
    }
}
