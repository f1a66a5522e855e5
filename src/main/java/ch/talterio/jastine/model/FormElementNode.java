package ch.talterio.jastine.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Knoten des Steuermodells: Zelle, Gruppe, Zeile oder Tabelle. Die Kinder sind nach Namen
 * geordnet abgelegt; der Pfad eines Knotens ("M|1|name") verbindet die Namen mit "|".
 */
public abstract class FormElementNode extends Observable implements ModelNode, Observer {

	private final ReportSettings report;
	private FormElementNode parent;
	private String name;
	private final Map children = new LinkedHashMap();

	/**
	 * The node is entered into the parent's children under its name.
	 */
	protected FormElementNode(ReportSettings report, FormElementNode parent, String name) {
		this.report = report;
		this.parent = parent;
		this.name = name;
		if (parent != null && name != null) {
			parent.children.put(name, this);
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Renames the node; a null name takes it out of the parent's children.
	 */
	public void setName(String newName) {
		if (parent != null && name != null && parent.children.get(name) == this) {
			parent.children.remove(name);
		}
		name = newName;
		if (parent != null && name != null) {
			parent.children.put(name, this);
		}
	}

	public String getKey() {
		return name;
	}

	/**
	 * The path in the tax model, the names from the top element down joined by "|".
	 */
	public String getId() {
		return parent == null ? name : parent.getId() + "|" + name;
	}

	public String getValue() {
		return null;
	}

	public String getText() {
		return null;
	}

	/**
	 * The value as a number; 0 for nodes without one.
	 */
	public double getNumber() {
		return 0.0;
	}

	public double getAmount() {
		return 0.0;
	}

	public FormElementNode getParent() {
		return parent;
	}

	/**
	 * Takes the node out of its parent.
	 */
	void detach() {
		if (parent != null && name != null && parent.children.get(name) == this) {
			parent.children.remove(name);
		}
		parent = null;
	}

	public Map getChildren() {
		return children;
	}

	public FormElementNode getChild(String childName) {
		return (FormElementNode) children.get(childName);
	}

	/**
	 * The group (a table row or a group of fields) that holds this node directly, or null.
	 */
	public Group getRow() {
		return parent instanceof Group ? (Group) parent : null;
	}

	/**
	 * The document whose node holds this node.
	 */
	public Document2 getDocument() {
		for (FormElementNode node = this; node != null; node = node.getParent()) {
			if (node instanceof Group && ((Group) node).getOwnDocument() != null) {
				return ((Group) node).getOwnDocument();
			}
		}
		return null;
	}

	public ReportSettings getProject() {
		return report;
	}

	/**
	 * Marks the node changed and tells its observers while the model notifies; otherwise the
	 * model's next recalculation calculates everything.
	 */
	public void notifyChanged() {
		setChanged();
		if (report == null || report.isNotifying()) {
			notifyObservers();
		} else {
			report.markPending();
		}
	}

	public void update(Observable observable, Object argument) {
	}

	public boolean hasDirtyDescendant() {
		Iterator i = childList().iterator();
		while (i.hasNext()) {
			if (((FormElementNode) i.next()).hasDirtyDescendant()) {
				return true;
			}
		}
		return false;
	}

	public void reset() {
		Iterator i = childList().iterator();
		while (i.hasNext()) {
			((FormElementNode) i.next()).reset();
		}
	}

	public void compact() {
		Iterator i = childList().iterator();
		while (i.hasNext()) {
			((FormElementNode) i.next()).compact();
		}
	}

	public void trimRows() {
		Iterator i = childList().iterator();
		while (i.hasNext()) {
			((FormElementNode) i.next()).trimRows();
		}
	}

	public void rebuildBindings() {
		Iterator i = childList().iterator();
		while (i.hasNext()) {
			((FormElementNode) i.next()).rebuildBindings();
		}
	}

	/**
	 * A copy of the children, safe against changes while it is walked.
	 */
	List childList() {
		return children.isEmpty() ? Collections.EMPTY_LIST : new ArrayList(children.values());
	}

	public String toString() {
		return getId();
	}
}
