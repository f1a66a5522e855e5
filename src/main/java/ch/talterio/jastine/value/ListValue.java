package ch.talterio.jastine.value;

import ch.talterio.jastine.model.ElementValue;

import java.util.Iterator;

/**
 * Der Wert eines Listenfelds: die gewählten Einträge (ListItems) einer Werteliste.
 */
public class ListValue extends ElementValue {

  /**
   * Die Texte der Einträge, durch Komma getrennt.
   */
  public String toString() {
    StringBuffer text = new StringBuffer();
    for (Iterator i = iterator(); i.hasNext();) {
      text.append(i.next());
      if (i.hasNext()) {
        text.append(", ");
      }
    }
    return text.toString();
  }
}
