/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.model;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * A combo box model over a list of entries (ListItems).
 */
public class ElementListModel extends AbstractListModel implements ComboBoxModel {
    private final List items;
    private Object selected;

    public ElementListModel(List items) {
        this.items = items;
    }

    public int getSize() {
        return items == null ? 0 : items.size();
    }

    public Object getElementAt(int index) {
        return items.get(index);
    }

    public Object getSelectedItem() {
        return selected;
    }

    public void setSelectedItem(Object item) {
        selected = item;
        fireContentsChanged(this, -1, -1);
    }
}
