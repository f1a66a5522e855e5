package ch.talterio.jastine.model;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Definition eines Feldes, einer Feldgruppe, einer Tabelle oder einer Tabellenspalte, aus einem
 * Element der Modelldefinition. Für Tabellen beschreibt sie die Darstellung (Spalten, Köpfe,
 * Breiten, fixierte und verborgene Spalten, Listenmodus, verknüpfte Felder, Dialog, Hilfe) und
 * den Druck über mehrere Seiten (Zeilen je Seite, Abstände, Abschnitte und Summen). Als Filter
 * einer Seite verbirgt sie die Zeilen der Tabellen, die sie nennt.
 */
public class FieldDefinition {

	private final ReportSettings report;
	private final Element element;
	private final List children = new ArrayList();
	private final Map sections = new HashMap();
	private final Map parts = new HashMap();

	FieldDefinition(ReportSettings report, Element element) {
		this.report = report;
		this.element = element;
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && !node.getNodeName().equals("section") && !node.getNodeName().equals("part")) {
				children.add(new FieldDefinition(report, (Element) node));
			}
		}
	}

	private String text(String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private int number(String name, int fallback) {
		return element.hasAttribute(name) ? Integer.parseInt(element.getAttribute(name)) : fallback;
	}

	private boolean flag(String name) {
		return "true".equals(element.getAttribute(name));
	}

	/**
	 * Builds the node of this definition, with its children, under the parent.
	 */
	FormElementNode create(ReportSettings model, FormElementNode parent) {
		if (isTable()) {
			return new TaxTable(model, parent, this);
		}
		if (isGroup()) {
			Group group = new Group(model, parent, getKey());
			Iterator i = children.iterator();
			while (i.hasNext()) {
				((FieldDefinition) i.next()).create(model, group);
			}
			return group;
		}
		boolean inRow = parent instanceof Row;
		if (getCalculation() != null) {
			return inRow ? new CalculatedValue.InRow(model, parent, this) : new CalculatedValue(model, parent, this);
		}
		switch (getDatatype()) {
		case 1:
			return inRow ? new DateField.InRow(model, parent, this) : new DateField(model, parent, this);
		case 3:
			return inRow ? new NumericValue.InRow(model, parent, this) : new NumericValue(model, parent, this);
		case 4:
			return inRow ? new BooleanValue.InRow(model, parent, this) : new BooleanValue(model, parent, this);
		default:
			return inRow ? new StringValue.InRow(model, parent, this) : new StringValue(model, parent, this);
		}
	}

	// the field ______________________________________________________________________________

	public String getKey() {
		return element.getAttribute("key");
	}

	public boolean isTable() {
		return element.getNodeName().equals("table");
	}

	public boolean isGroup() {
		return element.getNodeName().equals("group");
	}

	/**
	 * 1 date, 2 text, 3 number, 4 yes/no.
	 */
	public int getDatatype() {
		return number("type", 2);
	}

	/**
	 * 1 visible, 2 editable; both unless the definition says otherwise.
	 */
	public int getFlags() {
		return number("flags", 3);
	}

	/**
	 * The page (from 1) of the form on which the field stands, 0 for none.
	 */
	public int getPage() {
		return number("page", 0);
	}

	/**
	 * The field's place on its page in PDF points, for a table column the place in the first row.
	 */
	public Rectangle getBounds() {
		return bounds("rect");
	}

	/**
	 * The place of the button that runs the cell's action, or null for none.
	 */
	public Rectangle getButtonBounds() {
		return bounds("button");
	}

	private Rectangle bounds(String name) {
		String[] r = element.getAttribute(name).split(",");
		return r.length < 4 ? null : new Rectangle(Integer.parseInt(r[0].trim()), Integer.parseInt(r[1].trim()),
				Integer.parseInt(r[2].trim()), Integer.parseInt(r[3].trim()));
	}

	/**
	 * The group of radio buttons of a yes/no cell, of which one only is on; null for none.
	 */
	public String getRadioGroup() {
		return text("radio");
	}

	/**
	 * A text that is written on several lines.
	 */
	public boolean isMultiLine() {
		return flag("multiline");
	}

	/**
	 * The fields of a group, the columns of a table.
	 */
	public List getChildren() {
		return children;
	}

	String getCalculation() {
		return text("calc");
	}

	boolean isAutoManual() {
		return flag("automan");
	}

	boolean isMandatory() {
		return flag("mandatory");
	}

	String getMinimum() {
		return text("min");
	}

	String getMaximum() {
		return text("max");
	}

	int getMaxLength() {
		return number("maxLength", -1);
	}

	String getPattern(String fallback) {
		return element.hasAttribute("format") ? element.getAttribute("format") : fallback;
	}

	String getFunctionName() {
		return text("function");
	}

	/**
	 * The value a static element starts with.
	 */
	String getInitialValue() {
		return text("value");
	}

	String getProposal() {
		return text("proposal");
	}

	String getAction() {
		return text("action");
	}

	String getComment() {
		return text("comment");
	}

	public String getTitle() {
		return text("title");
	}

	int getMinRows() {
		return number("minRows", 0);
	}

	int getMaxRows() {
		return number("maxRows", -1);
	}

	// table layout ___________________________________________________________________________

	public String[] getColumnNames() {
		String[] names = new String[children.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = column(i).getKey();
		}
		return names;
	}

	private FieldDefinition column(int index) {
		return (FieldDefinition) children.get(index);
	}

	public String getColumnHeader(int column) {
		return column(column).getTitle();
	}

	public int getColumnWidth(int column) {
		return column(column).number("width", 75);
	}

	/**
	 * The help text of a column, or null.
	 */
	public String getColumnText(int column) {
		return column >= 0 && column < children.size() ? column(column).text("text") : null;
	}

	public int[] getHiddenColumns() {
		List hidden = new ArrayList();
		for (int i = 0; i < children.size(); i++) {
			if (column(i).flag("hidden")) {
				hidden.add(new Integer(i));
			}
		}
		int[] result = new int[hidden.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Integer) hidden.get(i)).intValue();
		}
		return result;
	}

	/**
	 * Column key to the key of the cell edited with it in the same column.
	 */
	public Map getLinkedFields() {
		Map links = new HashMap();
		for (int i = 0; i < children.size(); i++) {
			if (column(i).text("link") != null) {
				links.put(column(i).getKey(), column(i).text("link"));
			}
		}
		return links;
	}

	/**
	 * The headers of the linked cells, shown as a second line.
	 */
	public Collection getSubHeaders() {
		List headers = new ArrayList();
		Iterator i = getLinkedFields().values().iterator();
		while (i.hasNext()) {
			Object key = i.next();
			for (int c = 0; c < children.size(); c++) {
				if (column(c).getKey().equals(key)) {
					headers.add(column(c).getTitle());
				}
			}
		}
		return headers;
	}

	/**
	 * The column headers, the row header of the list mode.
	 */
	public ListModel getListModel() {
		DefaultListModel model = new DefaultListModel();
		for (int i = 0; i < children.size(); i++) {
			model.addElement(getColumnHeader(i));
		}
		return model;
	}

	public int getFrozenColumns() {
		return number("frozen", 0);
	}

	/**
	 * Rows shown as columns.
	 */
	public boolean isListMode() {
		return flag("list");
	}

	/**
	 * The single record shown beside the list, or null.
	 */
	public DataTable getDetailTable() {
		return text("detail") == null ? null : (DataTable) report.getDataTable(text("detail"));
	}

	/**
	 * A table whose columns get no numbers in the list mode, or null.
	 */
	public Object getReferenceTable() {
		return text("reference") == null ? null : report.getDataTable(text("reference"));
	}

	public String getEditorFactoryClass() {
		return text("editorFactory");
	}

	public String getHelpKey() {
		return text("help");
	}

	public String getToolTip() {
		return text("tooltip");
	}

	/**
	 * The name of the table's dialog, or null when it has none.
	 */
	public Object getTableDialog() {
		return text("dialog");
	}

	/**
	 * As the filter of a page: whether the rows of the named table are hidden.
	 */
	public boolean hidesTable(String tableName) {
		return ("," + element.getAttribute("hides") + ",").indexOf("," + tableName + ",") >= 0;
	}

	/**
	 * The table of this definition in the document (not in its sub-documents), or null.
	 */
	public DataTable findTable(Document2 document) {
		return find(document.getNode(), document);
	}

	private DataTable find(FormElementNode node, Document2 document) {
		Iterator i = node.getChildren().values().iterator();
		while (i.hasNext()) {
			FormElementNode child = (FormElementNode) i.next();
			if (child instanceof TaxTable && child.getName().equals(getKey())) {
				return (DataTable) child;
			}
			if (child instanceof Group && child.getDocument() == document) {
				DataTable found = find(child, document);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// printing over several pages ____________________________________________________________

	/**
	 * Builds the print sections, which exist from here until unload.
	 */
	public void load() {
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeName().equals("section")) {
				sections.put(((Element) node).getAttribute("kind"), new Section((Element) node));
			} else if (node.getNodeName().equals("part")) {
				String kind = ((Element) node).getAttribute("kind");
				if (!parts.containsKey(kind)) {
					parts.put(kind, new ArrayList());
				}
				((List) parts.get(kind)).add(new SectionPart((Element) node));
			}
		}
	}

	public void unload() {
		sections.clear();
		parts.clear();
	}

	/**
	 * The first row printed on the given form page (from 0).
	 */
	public int getStartRow(DataTable table, int formPageIndex) {
		return formPageIndex == 0 ? 0 : getFirstPageRows() + (formPageIndex - 1) * getNextPageRows();
	}

	/**
	 * The pages a table with this many rows needs.
	 */
	int getPageCount(int rows) {
		int rest = rows - getFirstPageRows();
		return rest <= 0 || getNextPageRows() <= 0 ? 1 : 1 + (rest + getNextPageRows() - 1) / getNextPageRows();
	}

	/**
	 * Whether the table is printed over several pages.
	 */
	boolean isPaged() {
		return getFirstPageRows() > 0;
	}

	public int getRowGroupSpacing() {
		return number("groupSpacing", 0);
	}

	public int getRowGroupSize() {
		return number("groupSize", Integer.MAX_VALUE);
	}

	/**
	 * The distance from row to row on the first page, in points.
	 */
	public int getFirstPageOffset() {
		return number("firstPageOffset", 0);
	}

	public int getFirstPageRows() {
		return number("firstPageRows", 0);
	}

	public int getNextPageOffset() {
		return number("nextPageOffset", getFirstPageOffset());
	}

	public int getNextPageRows() {
		return number("nextPageRows", getFirstPageRows());
	}

	public boolean isStopAtLimit() {
		return flag("stopAtLimit");
	}

	public Section getLimitSection() {
		return (Section) sections.get("limit");
	}

	public Section getContinuationSection() {
		return (Section) sections.get("continuation");
	}

	public Section getContinuationHeader() {
		return (Section) sections.get("header");
	}

	public Section getEndSection() {
		return (Section) sections.get("end");
	}

	public Iterator getSectionParts() {
		return parts("section");
	}

	public Iterator getContinuationParts() {
		return parts("continuation");
	}

	public Iterator getLimitParts() {
		return parts("limit");
	}

	private Iterator parts(String kind) {
		List list = (List) parts.get(kind);
		return list == null ? Collections.EMPTY_LIST.iterator() : list.iterator();
	}
}
