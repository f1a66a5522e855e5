package ch.talterio.jastine;

/**
 * Verweis auf eine Formularseite, mit einer Bezeichnung für die History.
 */
public class FormPageLink extends JumpRequest {
  private final String label;

  /**
   * Verweis auf die Seite eines Dokuments: "dokumentpfad:seite:null".
   */
  public FormPageLink(PageRequest request) {
    this(request.getDocument().getNode().getId() + ":" + request.getPage() + ":null",
         request.getDocument().getTitle() + " " + request.getPage(), request);
  }

  /**
   * The reference is not kept; links are compared by their location alone.
   */
  public FormPageLink(String link, String label, Object ref) {
    super(link);
    this.label = label;
  }

  public String getLink() {
    return getLocation();
  }

  public String getLabel() {
    return label;
  }
}
