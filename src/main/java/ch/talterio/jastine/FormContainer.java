package ch.talterio.jastine;

import ch.talterio.jastine.view.FormPage;

/**
 * Der Seitenbereich des Hauptfensters. Jede Seite steht in einem JScrollPane, denn die
 * Zoom-Modi der Seiten richten sich nach ihm.
 */
public interface FormContainer {

  /**
   * Wird vor jedem Seitenwechsel aufgerufen.
   */
  public void prepareChange();

  public void addPage(FormPage page);

  public void removePage(FormPage page);
}
