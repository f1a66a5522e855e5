package ch.talterio.jastine.dialog;

import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.view.FormPage;

/**
 * Anfrage an den Ausgabe-Handler, einen Dialog zu öffnen. Art 1 trägt den Seitenkontext (Titel
 * und Seite), Art 0 den Dialog mit der Tabelle und der Seite, aus der er geöffnet wird.
 */
public class DialogRequest {
  private String title = null;
  private int groupIndex = 0;
  private Object dialog = null;
  private DataTable table = null;
  private FormPage page = null;

  public DialogRequest(int type, String title, int groupIndex) {
    this.title = title;
    this.groupIndex = groupIndex;
  }

  public DialogRequest(int type, Object dialog, DataTable table, FormPage page) {
    this.dialog = dialog;
    this.table = table;
    this.page = page;
  }

  public String getTitle() {
    return title;
  }

  public int getGroupIndex() {
    return groupIndex;
  }

  public Object getDialog() {
    return dialog;
  }

  public DataTable getTable() {
    return table;
  }

  public FormPage getPage() {
    return page;
  }
}
