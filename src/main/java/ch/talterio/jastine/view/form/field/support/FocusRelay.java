package ch.talterio.jastine.view.form.field.support;

/**
 * Marks a component that may take the focus from a field without the field
 * losing its menu actions, so that it can act on that field.
 */
public interface FocusRelay {
}
