package ch.talterio.jastine;

import java.net.URL;

/**
 * Öffnet die Wegleitung des Steuermodells bei einem Hilfethema. Wird mit
 * <CODE>TaxManager.setDocumentExporter</CODE> gesetzt.
 */
public interface DocumentExporter {

  public void export(URL document, HelpTopic topic);

  /**
   * Schliesst, was export geöffnet hat.
   */
  public void finish();
}
