package ch.talterio.jastine;

import ch.talterio.jastine.model.DataRecord;
import ch.talterio.jastine.model.Document2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Führt die Liste der angeforderten Seiten.
 */
public class Navigator {
  private final List requests = new ArrayList();

  /**
   * Die Anfrage für eine Seite des index-ten Dokuments (ab 1) der Formklasse classId; null,
   * wenn die Formklasse oder das Dokument fehlt.
   */
  public PageRequest createRequest(String classId, int index, int page) {
    DataRecord record = TaxManager.getInstance().getDataElements().findRecord(classId);
    if (record != null) {
      int n = 0;
      for (Iterator i = TaxManager.getInstance().getDataElements().getChildren(record); i.hasNext();) {
        Document2 document = (Document2) i.next();
        if (++n == index) {
          return new PageRequest(document, page);
        }
      }
    }
    return null;
  }

  public void addRequest(PageRequest request) {
    if (request != null && !requests.contains(request)) {
      requests.add(request);
    }
  }

  public void removeRequest(PageRequest request) {
    requests.remove(request);
  }
}
