package ch.talterio.jastine;

/**
 * Führt die anstehenden Aktionen der Oberfläche aus. Wird mit
 * <CODE>TaxManager.setActionHandler</CODE> gesetzt.
 */
public interface ActionHandler {

  public void trigger();
}
