package ch.talterio.jastine.model;

import java.awt.Font;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Verzeichnis des Modells: Datensätze, Dokumente, Tabellendefinitionen, Datumsformate, Kopf- und
 * Fusszeilen, Schriften und Sprache.
 */
public class DataElements {

	private final ReportSettings settings;
	private final List records = new ArrayList();
	private final List documents = new ArrayList();
	private final Map definitions = new LinkedHashMap();
	private final Map datePatterns = new HashMap();
	private final Map layouts = new HashMap();
	private Locale locale = Locale.getDefault();
	private URL url = null;
	private Font defaultFont = new Font("SansSerif", Font.PLAIN, 10);
	private Font summaryFont = new Font("SansSerif", Font.PLAIN, 8);

	DataElements(ReportSettings settings) {
		this.settings = settings;
	}

	/**
	 * The model these records belong to, with its print settings.
	 */
	public ReportSettings getSettings() {
		return settings;
	}

	/**
	 * Reads the records, formats, layouts and fonts of the model definition.
	 */
	void load(Element root, URL base) throws java.net.MalformedURLException {
		if (root.hasAttribute("locale")) {
			String[] parts = root.getAttribute("locale").split("_");
			locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
		}
		if (root.hasAttribute("guide")) {
			url = new URL(base, root.getAttribute("guide"));
		}
		if (root.hasAttribute("font")) {
			defaultFont = Font.decode(root.getAttribute("font"));
		}
		if (root.hasAttribute("summaryFont")) {
			summaryFont = Font.decode(root.getAttribute("summaryFont"));
		}
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equals("record")) {
				Element e = (Element) node;
				DataRecord record = new DataRecord(this, e.hasAttribute("parent") ? findRecord(e.getAttribute("parent")) : null, e);
				records.add(record);
				collectTables(record.getFields());
			} else if (node.getNodeName().equals("dateformat")) {
				datePatterns.put(new Integer(((Element) node).getAttribute("style")), ((Element) node).getAttribute("pattern"));
			} else if (node instanceof Element && node.getNodeName().matches("header|footer|summaryHeader|summaryFooter")) {
				layouts.put(node.getNodeName(), layout((Element) node));
			}
		}
	}

	private void collectTables(List fields) {
		Iterator i = fields.iterator();
		while (i.hasNext()) {
			FieldDefinition definition = (FieldDefinition) i.next();
			if (definition.isTable()) {
				definitions.put(definition.getKey(), definition);
			} else if (definition.isGroup()) {
				collectTables(definition.getChildren());
			}
		}
	}

	private LineLayout layout(Element e) {
		LineLayout layout = new LineLayout(number(e, "top"), number(e, "left"), number(e, "right"));
		NodeList lines = e.getElementsByTagName("line");
		for (int l = 0; l < lines.getLength(); l++) {
			ArrayList line = new ArrayList();
			NodeList specs = ((Element) lines.item(l)).getElementsByTagName("spec");
			for (int s = 0; s < specs.getLength(); s++) {
				Element spec = (Element) specs.item(s);
				Object content = spec.getAttribute("text");
				if (spec.hasAttribute("code")) {
					content = Integer.valueOf(spec.getAttribute("code"));
				} else if (spec.hasAttribute("node")) {
					content = settings.getElement(spec.getAttribute("node"));
				}
				line.add(new CellSpec((int) number(spec, "column"), (int) number(spec, "width"), content,
						spec.hasAttribute("format") ? spec.getAttribute("format") : null));
			}
			layout.add(line);
		}
		return layout;
	}

	private static float number(Element e, String name) {
		return e.hasAttribute(name) ? Float.parseFloat(e.getAttribute(name)) : 0;
	}

	// locale and formats _____________________________________________________________________

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale newLocale) {
		locale = newLocale;
	}

	/**
	 * A date format of the model; style 2 is the display format. Styles without a pattern of
	 * their own use the locale's format of that DateFormat style.
	 */
	public DateFormat getDateFormat(int style) {
		String pattern = (String) datePatterns.get(new Integer(style));
		if (pattern != null) {
			return new SimpleDateFormat(pattern, locale);
		}
		return DateFormat.getDateInstance(style >= DateFormat.FULL && style <= DateFormat.SHORT ? style : DateFormat.MEDIUM, locale);
	}

	public Font getDefaultFont() {
		return defaultFont;
	}

	Font getSummaryFont() {
		return summaryFont;
	}

	/**
	 * The guidance document, or null.
	 */
	public URL getUrl() {
		return url;
	}

	public LineLayout getHeader() {
		return (LineLayout) layouts.get("header");
	}

	public LineLayout getFooter() {
		return (LineLayout) layouts.get("footer");
	}

	public LineLayout getSummaryHeader() {
		return (LineLayout) layouts.get("summaryHeader");
	}

	public LineLayout getSummaryFooter() {
		return (LineLayout) layouts.get("summaryFooter");
	}

	// records ________________________________________________________________________________

	/**
	 * Creates a document for every record that has none yet, under every document of its parent
	 * record. Records that get delegate documents (flag 2) are left to the printing.
	 */
	public void init() {
		Iterator i = records.iterator();
		while (i.hasNext()) {
			DataRecord record = (DataRecord) i.next();
			if ((record.getFlags() & 2) != 0) {
				continue;
			}
			if (record.getParentRecord() == null) {
				if (!getChildren(record).hasNext()) {
					record.createDocument(null);
				}
			} else {
				// over a list of its own, which the new documents leave alone
				Iterator parents = getChildren(record.getParentRecord());
				while (parents.hasNext()) {
					Document2 parent = (Document2) parents.next();
					if (!getChildrenOf(parent, record).hasNext()) {
						record.createDocument(parent);
					}
				}
			}
		}
	}

	/**
	 * A record by its id or its name, or null.
	 */
	public DataRecord findRecord(String idOrName) {
		Iterator i = records.iterator();
		while (i.hasNext()) {
			DataRecord record = (DataRecord) i.next();
			if (record.getId().equals(idOrName) || record.getName().equals(idOrName)) {
				return record;
			}
		}
		return null;
	}

	/**
	 * The records under the parent record; null gives the top-level records.
	 */
	public Iterator getSubRecords(DataRecord parent) {
		return getSubRecords(parent, null);
	}

	/**
	 * The records under the parent record that belong to the section; a null section takes all.
	 */
	public Iterator getSubRecords(DataRecord parent, String section) {
		List found = new ArrayList();
		Iterator i = records.iterator();
		while (i.hasNext()) {
			DataRecord record = (DataRecord) i.next();
			if (record.getParentRecord() == parent && (section == null || section.equals(record.getSection()))) {
				found.add(record);
			}
		}
		return found.iterator();
	}

	/**
	 * The print filter of a record.
	 */
	public RowFilter getFilter(Object recordId) {
		return findRecord(String.valueOf(recordId));
	}

	// documents ______________________________________________________________________________

	void add(Document2 document) {
		documents.add(document);
	}

	List getDocuments() {
		return documents;
	}

	/**
	 * The top-level documents.
	 */
	public Iterator getChildren() {
		return getChildrenOf(null);
	}

	/**
	 * The documents of a record.
	 */
	public Iterator getChildren(DataRecord record) {
		List found = new ArrayList();
		Iterator i = documents.iterator();
		while (i.hasNext()) {
			Document2 document = (Document2) i.next();
			if (document.getRecord() == record) {
				found.add(document);
			}
		}
		return found.iterator();
	}

	/**
	 * The documents under the parent document; null gives the top-level documents.
	 */
	public Iterator getChildrenOf(Document2 parent) {
		return getChildrenOf(parent, null);
	}

	private Iterator getChildrenOf(Document2 parent, DataRecord record) {
		List found = new ArrayList();
		Iterator i = documents.iterator();
		while (i.hasNext()) {
			Document2 document = (Document2) i.next();
			if (document.getParent() == parent && (record == null || document.getRecord() == record)) {
				found.add(document);
			}
		}
		return found.iterator();
	}

	/**
	 * A document by the path of its node ("M|1"), or null.
	 */
	public Document2 findDocument(String path) {
		Iterator i = documents.iterator();
		while (i.hasNext()) {
			Document2 document = (Document2) i.next();
			if (document.getNode().getId().equals(path)) {
				return document;
			}
		}
		return null;
	}

	/**
	 * Removes a document with its sub-documents, and takes its node out of the model.
	 */
	public void removeRecord(Document2 document) {
		Iterator children = getChildrenOf(document);
		while (children.hasNext()) {
			removeRecord((Document2) children.next());
		}
		documents.remove(document);
		FormElementNode node = document.getNode();
		node.deleteObservers();
		node.detach();
	}

	// table definitions ______________________________________________________________________

	public Iterator getFieldDefinitions() {
		return definitions.values().iterator();
	}

	/**
	 * The definition of a table, given the table or its definition key.
	 */
	public FieldDefinition getFieldDefinition(Object tableOrKey) {
		Object key = tableOrKey instanceof DataTable ? ((DataTable) tableOrKey).getDefinitionKey() : tableOrKey;
		return (FieldDefinition) definitions.get(key);
	}
}
