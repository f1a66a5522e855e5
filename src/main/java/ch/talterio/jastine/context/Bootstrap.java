/*
 * Chooses the platform defaults from the os.name system property and installs them beneath the
 * user settings; getInstance hands out one lazily created shared instance, and start does the
 * choosing.
 */
package ch.talterio.jastine.context;

import ch.talterio.jastine.pub.defaults.DefaultProperties;
import ch.talterio.jastine.pub.defaults.linux.LinuxDefaultProperties;
import ch.talterio.jastine.pub.defaults.mac.MacDefaultProperties;
import ch.talterio.jastine.pub.defaults.windows.WindowsDefaultProperties;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.config.AbstractDefaults;

import org.apache.log4j.Logger;

/**
 * Bereitet die Applikation vor, bevor die Manager geholt werden: die Default-Werte des
 * Betriebssystems kommen hinter die Benutzereinstellungen. Ruft den TaxManager nicht auf.
 */
public class Bootstrap {
  private final static Logger LOG = Logger.getLogger("jastine.context.Bootstrap");

  private static Bootstrap instance = null;

  private Bootstrap() {
  }

  /**
   * Synchronized so that two threads making the first call at once cannot create two instances.
   */
  public static synchronized Bootstrap getInstance() {
    if (instance == null) {
      instance = new Bootstrap();
    }
    return instance;
  }

  public void start() {
    // The empty fallback for a missing property matches no prefix, so the generic defaults apply.
    String os = System.getProperty("os.name", "");
    AbstractDefaults defaults;
    // Prefixes are tested in the order Windows, Mac, Linux; the first case-sensitive match wins.
    if (os.startsWith("Windows")) {
      defaults = WindowsDefaultProperties.getInstance();
    } else if (os.startsWith("Mac")) {
      defaults = MacDefaultProperties.getInstance();
    } else if (os.startsWith("Linux")) {
      defaults = LinuxDefaultProperties.getInstance();
    } else {
      defaults = DefaultProperties.getInstance();
    }
    LOG.debug("Defaults for " + os + ": " + defaults.getClass().getName());
    UserSettings.getInstance().setDefaults(defaults);
  }
}
