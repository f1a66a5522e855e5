package ch.talterio.jastine.output;

import ch.talterio.jastine.dialog.DialogRequest;

/**
 * Der Ausgabe-Handler des TaxManagers: öffnet die Dialoge, die Felder anfordern.
 */
public interface JumpTarget {

  /**
   * Der Dialog der Art type, für eine DialogRequest.
   */
  public Object getDialog(int type);

  /**
   * Öffnet den Dialog von request, im Kontext von context (Titel und Seite).
   */
  public void dispatch(DialogRequest context, DialogRequest request);
}
