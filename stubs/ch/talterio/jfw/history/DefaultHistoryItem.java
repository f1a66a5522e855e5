/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.history;

/**
 * A history entry that holds its target.
 */
public class DefaultHistoryItem implements HistoryItem {
    private Object target;

    /**
     * @param owner the listener that goes to the entry; not kept, since a history tells
     *            all its listeners
     * @param target the target
     */
    public DefaultHistoryItem(HistoryListener owner, Object target) {
        setTarget(target);
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }
}
