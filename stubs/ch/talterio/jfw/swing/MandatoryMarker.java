/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

/**
 * Marks an editor that shows "*" for a mandatory field.
 */
public interface MandatoryMarker {
}
