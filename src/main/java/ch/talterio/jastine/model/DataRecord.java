package ch.talterio.jastine.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Formularklasse (Datensatz) der Modelldefinition: Seiten mit ihren Klassen und PDF-Hintergründen,
 * Drucker, Flags und die Felder, aus denen ihre Dokumente gebaut werden.
 */
public class DataRecord implements RowFilter {

	private final DataElements elements;
	private final DataRecord parent;
	private final Element element;
	private final List fields = new ArrayList();
	private final List pages = new ArrayList();

	DataRecord(DataElements elements, DataRecord parent, Element element) {
		this.elements = elements;
		this.parent = parent;
		this.element = element;
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equals("page")) {
				pages.add(node);
			} else if (node instanceof Element) {
				fields.add(new FieldDefinition(elements.getSettings(), (Element) node));
			}
		}
	}

	private String text(String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private int number(String name) {
		return element.hasAttribute(name) ? Integer.parseInt(element.getAttribute(name)) : 0;
	}

	public DataRecord getParentRecord() {
		return parent;
	}

	public String getId() {
		return element.getAttribute("id");
	}

	/**
	 * The form class id of pages and jump locations; the id unless the definition names it.
	 */
	public String getName() {
		return element.hasAttribute("name") ? element.getAttribute("name") : getId();
	}

	public String getTitle() {
		return text("title");
	}

	/**
	 * The official form number, or null.
	 */
	public String getFormId() {
		return text("formId");
	}

	/**
	 * The page number on the official form; 0 counts on from the previous record.
	 */
	public int getPageNumber() {
		return number("pageNumber");
	}

	/**
	 * Pages are counted from 1.
	 */
	public int getPageCount() {
		return pages.size();
	}

	public PageDescriptor getPageDescriptor(int page) {
		Element p = page(page);
		return new PageDescriptor(p.getAttribute("class"), p.getAttribute("background"));
	}

	public PageDescriptor getPrintPageDescriptor(int page) {
		Element p = page(page);
		return new PageDescriptor(p.hasAttribute("print") ? p.getAttribute("print") : p.getAttribute("class"), p.getAttribute("background"));
	}

	private Element page(int page) {
		return (Element) pages.get(Math.max(1, Math.min(page, pages.size())) - 1);
	}

	/**
	 * The class of the record's printer, or null.
	 */
	public String getPrinterClassName() {
		return text("printer");
	}

	/**
	 * 2: the record gets delegate documents when printing.
	 */
	public int getFlags() {
		return number("flags");
	}

	public boolean isDuplexStart() {
		return "true".equals(element.getAttribute("duplexStart"));
	}

	public boolean isDuplexEnd() {
		return "true".equals(element.getAttribute("duplexEnd"));
	}

	/**
	 * The section that selects the record for printing, or null.
	 */
	String getSection() {
		return text("section");
	}

	/**
	 * The mode of the definition; 0 for none.
	 */
	public int getModeId() {
		return number("mode");
	}

	/**
	 * 2: force printing of fields that are for the screen only.
	 */
	public int getOptions() {
		return number("options");
	}

	/**
	 * The set of records and documents this record belongs to.
	 */
	public DataElements getForm() {
		return elements;
	}

	/**
	 * The definitions of the fields, groups and tables of the record, in their order.
	 */
	public List getFields() {
		return fields;
	}

	/**
	 * The definition of a field, group or table of the record, or null.
	 */
	public FieldDefinition findField(String key) {
		return find(fields, key);
	}

	private static FieldDefinition find(List definitions, String key) {
		Iterator i = definitions.iterator();
		while (i.hasNext()) {
			FieldDefinition definition = (FieldDefinition) i.next();
			if (definition.getKey().equals(key)) {
				return definition;
			}
			FieldDefinition found = definition.isGroup() ? find(definition.getChildren(), key) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The definition of the table that is printed over several pages, or null.
	 */
	FieldDefinition getPagingDefinition() {
		Iterator i = elements.getFieldDefinitions();
		while (i.hasNext()) {
			FieldDefinition definition = (FieldDefinition) i.next();
			if (definition.isPaged() && findField(definition.getKey()) == definition) {
				return definition;
			}
		}
		return null;
	}

	/**
	 * All pages (copies) of a document are printed.
	 */
	public boolean accepts(Document2 document, int copy) {
		return copy <= document.getCopies();
	}

	public Document2 createDocument(Document2 parentDocument) {
		return createDocument(parentDocument, null, null, 0);
	}

	/**
	 * A document that belongs to the node, for example a table row.
	 */
	public Document2 createDocument(Document2 parentDocument, FormElementNode owner) {
		return createDocument(parentDocument, owner, null, 0);
	}

	public Document2 createDocument(Document2 parentDocument, String name) {
		return createDocument(parentDocument, null, name, 0);
	}

	/**
	 * The document's node is numbered under the record's node ("M|1"), which stands under the
	 * parent document's node or at the top of the model. Number 0 takes the next free number.
	 * The new calculated cells are calculated.
	 */
	Document2 createDocument(Document2 parentDocument, FormElementNode owner, String name, int number) {
		ReportSettings settings = elements.getSettings();
		FormElementNode container = parentDocument == null ? null : parentDocument.getNode();
		FormElementNode recordNode = container == null ? settings.getElement((Object) getId()) : container.getChild(getId());
		if (recordNode == null) {
			recordNode = new Group(settings, container, getId());
			if (container == null) {
				settings.getElements().put(getId(), recordNode);
			}
		}
		if (number == 0) {
			Iterator i = recordNode.getChildren().keySet().iterator();
			while (i.hasNext()) {
				number = Math.max(number, Integer.parseInt((String) i.next()));
			}
			number++;
		}
		Group node = new Group(settings, recordNode, String.valueOf(number));
		Document2 document = new Document2(this, parentDocument, owner, name, node);
		node.setOwnDocument(document);
		Iterator i = fields.iterator();
		while (i.hasNext()) {
			((FieldDefinition) i.next()).create(settings, node);
		}
		elements.add(document);
		settings.recalculate();
		return document;
	}
}
