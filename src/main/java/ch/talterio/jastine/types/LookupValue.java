package ch.talterio.jastine.types;

import ch.talterio.jfw.model.ListItem;

/**
 * Der Wert eines Nachschlagefelds: der Schlüssel und der dazu nachgeschlagene Text.
 */
public class LookupValue extends ListItem {

  public LookupValue(String key, String text) {
    super(key, text);
  }
}
