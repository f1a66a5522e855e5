/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.gui;

/**
 * An editor that knows whether its input was changed by the user since the value was
 * last set or taken over.
 */
public interface DirtyAware {

    boolean isDirty();

    void setDirty(boolean dirty);
}
