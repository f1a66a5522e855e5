package ch.talterio.jastine;

import java.util.ArrayList;
import java.util.List;

/**
 * Ein Hilfethema: ein Hilfeschlüssel und die Suchbegriffe in der Reihenfolge, in der sie in
 * der Wegleitung gesucht werden.
 */
public class HelpTopic {
  private final String key;
  private final List terms = new ArrayList();

  /**
   * @param key der Hilfeschlüssel, null wenn es keinen gibt
   */
  public HelpTopic(String key) {
    this.key = key;
  }

  /**
   * null wird übergangen.
   */
  public void add(String term) {
    if (term != null) {
      terms.add(term);
    }
  }

  public String getKey() {
    return key;
  }

  public List getTerms() {
    return terms;
  }
}
