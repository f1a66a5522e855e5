/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.gui;

/**
 * Marks a field that can switch between an automatic and a manual value.
 */
public interface ToggleableField {
}
