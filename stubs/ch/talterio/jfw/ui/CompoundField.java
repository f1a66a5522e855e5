/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.ui;

import java.awt.Component;

/**
 * A field made of several parts, one of which edits its text.
 */
public interface CompoundField {

    Component getEditor();
}
