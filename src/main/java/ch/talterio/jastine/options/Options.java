package ch.talterio.jastine.options;

import ch.talterio.jfw.UserSettings;

/**
 * Die Optionen des Benutzers, zum Beispiel "JstOpt.AutoManMode". Sie stehen in den
 * Benutzereinstellungen, mit den Default-Werten der Plattform dahinter.
 */
public class Options {
  private static Options instance = null;

  private Options() {
  }

  public static synchronized Options getInstance() {
    if (instance == null) {
      instance = new Options();
    }
    return instance;
  }

  /**
   * Ist die Option eingeschaltet ("true")?
   */
  public boolean isSet(String key) {
    return UserSettings.getInstance().isEnabled(key);
  }
}
