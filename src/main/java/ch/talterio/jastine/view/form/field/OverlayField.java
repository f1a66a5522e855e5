package ch.talterio.jastine.view.form.field;

/**
 * Markiert einen Editor, der über die anderen Felder der Seite gezeichnet wird. Die Seite legt
 * ihn in eine höhere Ebene.
 */
public interface OverlayField {
}
