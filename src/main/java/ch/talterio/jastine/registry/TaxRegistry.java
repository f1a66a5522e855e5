package ch.talterio.jastine.registry;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.DataElements;
import ch.talterio.jastine.model.DataRecord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Der Cache der Druckerklassen, die die Formklassen des Steuermodells nennen, geladen mit dem
 * Class-Loader des Modells. Singleton.
 */
public class TaxRegistry {
  private final static Logger LOG = Logger.getLogger("jastine.registry.TaxRegistry");

  private static TaxRegistry instance = null;

  /** Klassenname -&gt; Druckerklasse */
  private final Map printers = new HashMap();

  private TaxRegistry() {
  }

  public static synchronized TaxRegistry getInstance() {
    if (instance == null) {
      instance = new TaxRegistry();
    }
    return instance;
  }

  /**
   * Leert den Cache und lädt die Druckerklassen aller Formklassen neu. Eine Klasse, die nicht
   * geladen werden kann, wird gemeldet und übergangen.
   */
  public synchronized void refreshCache() {
    printers.clear();
    ClassLoader loader = TaxManager.getInstance().getTaxModel().getClass().getClassLoader();
    load(TaxManager.getInstance().getDataElements(), null, loader);
  }

  private void load(DataElements elements, DataRecord parent, ClassLoader loader) {
    for (Iterator i = elements.getSubRecords(parent); i.hasNext();) {
      DataRecord record = (DataRecord) i.next();
      String name = record.getPrinterClassName();
      if (name != null && !printers.containsKey(name)) {
        try {
          printers.put(name, Class.forName(name, true, loader));
        } catch (ClassNotFoundException e) {
          LOG.error("Printer class not found: " + name, e);
        }
      }
      load(elements, record, loader);
    }
  }

  public synchronized void clearCache() {
    printers.clear();
  }
}
