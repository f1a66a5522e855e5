/*
 * Holds a document and a page number, both fixed at construction; without its own equals, two
 * requests match only when they are the same object.
 */
package ch.talterio.jastine;

import ch.talterio.jastine.model.Document2;

/**
 * Anfrage, eine Seite eines Dokuments anzuzeigen.
 */
public class PageRequest {
  private final Document2 document;
  private final int page;

  public PageRequest(Document2 document, int page) {
    this.document = document;
    this.page = page;
  }

  public Document2 getDocument() {
    return document;
  }

  public int getPage() {
    return page;
  }
}
