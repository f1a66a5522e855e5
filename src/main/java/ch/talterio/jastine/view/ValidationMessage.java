package ch.talterio.jastine.view;

/**
 * Meldung einer fehlgeschlagenen Prüfung: ein Textschlüssel und seine Argumente.
 */
public class ValidationMessage {
  private final String key;
  private final Object[] arguments;

  public ValidationMessage(String key, Object[] arguments) {
    this.key = key;
    this.arguments = arguments;
  }

  public String getKey() {
    return key;
  }

  /**
   * The array itself, not a copy: callers format date arguments in place.
   */
  public Object[] getArguments() {
    return arguments;
  }
}
