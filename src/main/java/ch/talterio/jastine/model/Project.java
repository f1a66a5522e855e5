package ch.talterio.jastine.model;

/**
 * Sperre gegen Wiedereintritt, während Zeilen entfernt werden.
 */
public interface Project {

	boolean isUpdating();

	void setUpdating(boolean updating);
}
