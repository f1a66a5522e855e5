package ch.talterio.jastine.print;

import ch.talterio.jastine.model.Document2;
import ch.talterio.jfw.Destructible;

/**
 * Druckt ein Stellvertreter-Dokument. Es meldet sich beim Dokument an.
 */
public class FormDelegate implements Destructible {
  private Document2 document;

  public FormDelegate(Document2 document) {
    this.document = document;
    document.setDelegate(this);
  }

  /**
   * The id of the document's record, so that the document counts all its pages.
   */
  public String getPrinterId() {
    return document.getRecord().getId();
  }

  public void destruct() {
    document = null;
  }
}
