/*
 * Builds the value lists of the two built-in functions: each entry is keyed by an ISO code and
 * labelled in the locale of the tax model's data elements, and the list is then sorted by label
 * with a collator for that locale. Any other name, null included, yields an empty list and a
 * logged warning.
 */
package ch.talterio.jastine;

import ch.talterio.jastine.model.ElementValue;
import ch.talterio.jastine.model.ReportSettings;
import ch.talterio.jfw.model.ListItem;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Erzeugt die Wertelisten der eingebauten Funktionen, in der Sprache des Steuermodells:
 * "countries" (Schlüssel: ISO-Ländercode) und "languages" (Schlüssel: ISO-Sprachcode).
 */
public class ElementValueFactory {
  public static final String COUNTRIES = "countries";
  public static final String LANGUAGES = "languages";

  private final static Logger LOG = Logger.getLogger("jastine.ElementValueFactory");

  private ElementValueFactory() {
  }

  /**
   * Die Werte der Funktion, nach ihrem Text sortiert; eine leere Liste für eine unbekannte
   * Funktion.
   */
  public static ElementValue create(String name, ReportSettings settings) {
    final Locale locale = settings.getDataElements().getLocale();
    ElementValue value = new ElementValue();
    boolean countries = COUNTRIES.equals(name);
    if (countries || LANGUAGES.equals(name)) {
      // Countries and languages share one loop; the flag picks both the code list and the way a
      // code becomes display text.
      String[] codes = countries ? Locale.getISOCountries() : Locale.getISOLanguages();
      for (int i = 0; i < codes.length; i++) {
        String text = countries ? new Locale("", codes[i]).getDisplayCountry(locale)
            : new Locale(codes[i]).getDisplayLanguage(locale);
        value.add(new ListItem(codes[i], text));
      }
      // The collator orders labels by the locale's alphabet rules rather than by raw char values,
      // so accented names sort among their letters.
      Collections.sort(value, new Comparator() {
        private final Collator collator = Collator.getInstance(locale);

        public int compare(Object a, Object b) {
          return collator.compare(((ListItem) a).getText(), ((ListItem) b).getText());
        }
      });
    } else {
      LOG.warn("Unknown function: " + name);
    }
    return value;
  }
}
