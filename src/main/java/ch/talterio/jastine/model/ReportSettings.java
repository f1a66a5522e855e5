package ch.talterio.jastine.model;

import java.awt.Font;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wurzel eines geladenen Steuermodells: die Elemente (Datensatzknoten mit ihren Dokumenten und
 * die statischen Elemente), das Verzeichnis der Datensätze, die Druckeinstellungen und der
 * Zustand (geändert, benachrichtigend).
 */
public abstract class ReportSettings implements Project {

	/** The key of the group of elements that belong to no document. */
	public static final String STATIC_ELEMENTS = "StaticElements";

	private final DataElements dataElements = new DataElements(this);
	private final Map elements = new LinkedHashMap();
	private final List fontNames = new ArrayList();
	private final List staticDefinitions = new ArrayList();
	private PageDescriptor theme = null;
	private int displayMode = 0;
	private double[] margins = { 10, 15, 10.5, 10.5 };
	private double scale = 100;
	private boolean rotateLandscape = false;
	private boolean changed = false;
	private boolean notifying = true;
	private boolean updating = false;
	private boolean suspended = false;
	private boolean pending = false;

	/**
	 * Reads the model definition: print settings, fonts, static elements, records.
	 */
	protected void load(URL definition) {
		try {
			InputStream in = definition.openStream();
			Element root;
			try {
				root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			} finally {
				in.close();
			}
			displayMode = root.hasAttribute("displayMode") ? Integer.parseInt(root.getAttribute("displayMode")) : 0;
			if (root.hasAttribute("theme")) {
				theme = new PageDescriptor(root.getAttribute("theme"), null);
			}
			Group statics = new Group(this, null, STATIC_ELEMENTS);
			elements.put(STATIC_ELEMENTS, statics);
			NodeList nodes = root.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeName().equals("font")) {
					fontNames.add(((Element) node).getAttribute("name"));
				} else if (node.getNodeName().equals("print")) {
					Element print = (Element) node;
					String[] names = { "top", "bottom", "left", "right" };
					for (int m = 0; m < names.length; m++) {
						if (print.hasAttribute(names[m])) {
							margins[m] = Double.parseDouble(print.getAttribute(names[m]));
						}
					}
					scale = print.hasAttribute("scale") ? Double.parseDouble(print.getAttribute("scale")) : scale;
					rotateLandscape = "true".equals(print.getAttribute("rotateLandscape"));
				} else if (node.getNodeName().equals("static")) {
					NodeList cells = node.getChildNodes();
					for (int c = 0; c < cells.getLength(); c++) {
						if (cells.item(c) instanceof Element) {
							FieldDefinition cell = new FieldDefinition(this, (Element) cells.item(c));
							staticDefinitions.add(cell);
							cell.create(this, statics);
						}
					}
				}
			}
			resetStaticElements();
			dataElements.load(root, definition);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the model definition " + definition, e);
		}
	}

	void resetStaticElements() {
		FormElementNode statics = getElement((Object) STATIC_ELEMENTS);
		Iterator i = staticDefinitions.iterator();
		while (i.hasNext()) {
			FieldDefinition definition = (FieldDefinition) i.next();
			CellContent cell = (CellContent) statics.getChild(definition.getKey());
			cell.assign(definition.getInitialValue() == null ? null : cell.fromStored(definition.getInitialValue()), true);
		}
	}

	public DataElements getDataElements() {
		return dataElements;
	}

	// life cycle _____________________________________________________________________________

	/**
	 * The model of the session tells its observers of changes.
	 */
	public void activate() {
		setNotifying(true);
	}

	public void deactivate() {
		setNotifying(false);
	}

	/**
	 * Starts afresh: no values, one document for each record.
	 */
	public void initialize() {
		removeDocuments();
		resetStaticElements();
		dataElements.init();
		recalculateAll();
		clearChanged();
	}

	void removeDocuments() {
		Iterator i = dataElements.getChildren();
		while (i.hasNext()) {
			dataElements.removeRecord((Document2) i.next());
		}
	}

	/**
	 * After loading: documents for records that have none, and calculated values.
	 */
	public void postLoad() {
		dataElements.init();
		recalculate();
	}

	/**
	 * Releases the print state of all elements.
	 */
	public void reset() {
		Iterator i = new ArrayList(elements.values()).iterator();
		while (i.hasNext()) {
			((FormElementNode) i.next()).reset();
		}
	}

	/**
	 * Calculates the new cells and those whose inputs are not found yet; all cells if something
	 * changed while the model did not notify.
	 */
	public void recalculate() {
		boolean all = pending;
		pending = false;
		Iterator i = collect(CalculatedValue.class).iterator();
		while (i.hasNext()) {
			CalculatedValue cell = (CalculatedValue) i.next();
			if (all || cell.isStale()) {
				cell.recalculate();
			}
		}
	}

	void markPending() {
		pending = true;
	}

	public void recalculateAll() {
		markPending();
		recalculate();
	}

	/**
	 * Ends the print bindings of all cells.
	 */
	public void disposeFunctions() {
		Iterator i = collect(CellContent.class).iterator();
		while (i.hasNext()) {
			((CellContent) i.next()).unbind();
		}
	}

	/**
	 * The nodes of the given type in the whole model, parents before children.
	 */
	List collect(Class type) {
		List found = new ArrayList();
		Iterator i = elements.values().iterator();
		while (i.hasNext()) {
			collect((FormElementNode) i.next(), type, found);
		}
		return found;
	}

	private static void collect(FormElementNode node, Class type, List found) {
		if (type.isInstance(node)) {
			found.add(node);
		}
		Iterator i = node.getChildren().values().iterator();
		while (i.hasNext()) {
			collect((FormElementNode) i.next(), type, found);
		}
	}

	// state __________________________________________________________________________________

	public boolean hasChanged() {
		return changed;
	}

	public void clearChanged() {
		changed = false;
		Iterator i = collect(CellContent.class).iterator();
		while (i.hasNext()) {
			((CellContent) i.next()).markSaved();
		}
	}

	public void setDirty(boolean dirty) {
		changed = dirty;
	}

	public boolean isNotifying() {
		return notifying;
	}

	public void setNotifying(boolean newNotifying) {
		notifying = newNotifying;
	}

	public boolean isUpdating() {
		return updating;
	}

	public void setUpdating(boolean newUpdating) {
		updating = newUpdating;
	}

	/**
	 * While suspended (loading), removing rows leaves dependent documents alone.
	 */
	public boolean isSuspended() {
		return suspended;
	}

	void setSuspended(boolean newSuspended) {
		suspended = newSuspended;
	}

	/**
	 * The documents, which may belong to nodes of the model.
	 */
	public Collection getDependencies() {
		return dataElements.getDocuments();
	}

	// elements _______________________________________________________________________________

	/**
	 * A top-level element by its key.
	 */
	public FormElementNode getElement(Object key) {
		return (FormElementNode) elements.get(key);
	}

	/**
	 * An element by its path ("M|1|name"), or null.
	 */
	public FormElementNode getElement(String taxModelPath) {
		StringTokenizer names = new StringTokenizer(taxModelPath, "|");
		FormElementNode node = names.hasMoreTokens() ? getElement((Object) names.nextToken()) : null;
		while (node != null && names.hasMoreTokens()) {
			node = node.getChild(names.nextToken());
		}
		return node;
	}

	/**
	 * A table by its path, else the first table with that name; null if there is none.
	 */
	public Object getDataTable(String id) {
		FormElementNode node = getElement(id);
		if (node instanceof DataTable) {
			return node;
		}
		Iterator i = collect(DataTable.class).iterator();
		while (i.hasNext()) {
			DataTable table = (DataTable) i.next();
			if (table.getName().equals(id)) {
				return table;
			}
		}
		return null;
	}

	/**
	 * The top-level elements: the record nodes and the static elements.
	 */
	public Map getElements() {
		return elements;
	}

	// settings _______________________________________________________________________________

	public Iterator getFontNames() {
		return fontNames.iterator();
	}

	public String getLocaleLanguage() {
		return dataElements.getLocale().getLanguage();
	}

	public String getLocaleCountry() {
		return dataElements.getLocale().getCountry();
	}

	public String getLocaleVariant() {
		return dataElements.getLocale().getVariant();
	}

	/**
	 * 1 is the accessible mode.
	 */
	public int getDisplayMode() {
		return displayMode;
	}

	public Font getDefaultFont() {
		return dataElements.getDefaultFont();
	}

	public Font getSummaryFont() {
		return dataElements.getSummaryFont();
	}

	/**
	 * The class next to which the fonts of the model lie, or null.
	 */
	public PageDescriptor getTheme() {
		return theme;
	}

	/** In millimetres. */
	public double getTopMargin() {
		return margins[0];
	}

	public double getBottomMargin() {
		return margins[1];
	}

	public double getLeftMargin() {
		return margins[2];
	}

	public double getRightMargin() {
		return margins[3];
	}

	/** In percent. */
	public double getScale() {
		return scale;
	}

	public boolean isRotateLandscape() {
		return rotateLandscape;
	}
}
