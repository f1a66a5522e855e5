package ch.talterio.jastine.model;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ch.talterio.jastine.print.FormDelegate;
import ch.talterio.jastine.print.FormPrinter;
import ch.talterio.jastine.print.ListPrinter;

/**
 * Ein ausgefülltes Formular: ein Dokument eines Datensatzes mit seinem Knoten im Modell.
 */
public class Document2 {

	private final DataRecord record;
	private final Document2 parent;
	private final FormElementNode owner;
	private final String name;
	private final Group node;
	private int flags = 2;
	private int stage = 0;
	private String printerId = null;
	private FormPrinter formPrinter = null;
	private FormDelegate delegate = null;
	private final Map elements = new HashMap();
	private final Map positions = new HashMap();
	private final Map groups = new HashMap();

	Document2(DataRecord record, Document2 parent, FormElementNode owner, String name, Group node) {
		this.record = record;
		this.parent = parent;
		this.owner = owner;
		this.name = name;
		this.node = node;
	}

	public DataRecord getRecord() {
		return record;
	}

	/**
	 * The name given at creation, else the record's title.
	 */
	public String getName() {
		return name != null ? name : record.getTitle();
	}

	String getGivenName() {
		return name;
	}

	public String getTitle() {
		return record.getTitle();
	}

	/**
	 * The form class id that shows the document's pages again.
	 */
	public String getFormClassId() {
		return record.getName();
	}

	/**
	 * The parent document, or null at the top.
	 */
	public Document2 getParent() {
		return parent;
	}

	public FormElementNode getNode() {
		return node;
	}

	/**
	 * The node the document belongs to, or null.
	 */
	public FormElementNode getOwner() {
		return owner;
	}

	/**
	 * 1 has a printer, 2 to be printed (every document from its creation), 4 delegate document.
	 */
	public int getFlags() {
		return flags;
	}

	public void addFlag(int flag) {
		flags |= flag;
	}

	/**
	 * The pages to print: the record's pages, and more for a table printed over several pages.
	 */
	public int getCopies() {
		FieldDefinition paging = record.getPagingDefinition();
		DataTable table = paging == null ? null : paging.findTable(this);
		return table == null ? record.getPageCount() : record.getPageCount() - 1 + paging.getPageCount(table.getRowCount());
	}

	/**
	 * The print filters, by record id.
	 */
	public DataElements getFilters() {
		return record.getForm();
	}

	/**
	 * The element to go to when the page opens.
	 */
	public void setElement(int page, String elementId) {
		elements.put(new Integer(page), elementId);
	}

	public String getElement(int page) {
		return (String) elements.get(new Integer(page));
	}

	/**
	 * The row of that element; -1 for none.
	 */
	public void setPosition(int page, int position) {
		positions.put(new Integer(page), new Integer(position));
	}

	public int getPosition(int page) {
		Integer position = (Integer) positions.get(new Integer(page));
		return position == null ? -1 : position.intValue();
	}

	/**
	 * The preparation stage of printing: 1 prepared, 2 ready.
	 */
	public void setStage(int newStage) {
		stage = newStage;
	}

	public void setFormPrinter(FormPrinter printer) {
		formPrinter = printer;
	}

	/**
	 * The printer that prints this document's pages; null when the printer is a list printer.
	 */
	public FormPrinter getPagePrinter() {
		return formPrinter instanceof ListPrinter ? null : formPrinter;
	}

	public ListPrinter getListPrinter() {
		return formPrinter instanceof ListPrinter ? (ListPrinter) formPrinter : null;
	}

	public void setPrinterId(String id) {
		printerId = id;
	}

	/**
	 * The pages the document has for its printer; 0 without one.
	 */
	public int getPrinterCount() {
		return printerId == null ? 0 : getCopies();
	}

	public FormDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(FormDelegate newDelegate) {
		delegate = newDelegate;
	}

	/**
	 * Hands the delegate over and forgets it.
	 */
	public FormDelegate takeDelegate() {
		FormDelegate taken = delegate;
		delegate = null;
		return taken;
	}

	/**
	 * Records a member of a field group of a page.
	 */
	public void addGroupMember(int group, double number) {
		Integer key = new Integer(group);
		if (!groups.containsKey(key)) {
			groups.put(key, new HashSet());
		}
		((Set) groups.get(key)).add(new Double(number));
	}

	/**
	 * Brings the calculated values up to date.
	 */
	public void refresh() {
		record.getForm().getSettings().recalculate();
	}

	/**
	 * A changed document changes the model.
	 */
	public void setDirty(boolean dirty) {
		if (dirty) {
			record.getForm().getSettings().setDirty(true);
		}
	}

	/**
	 * The documents of the model; removing one takes it out of the model.
	 */
	public Collection getCollection() {
		final DataElements form = record.getForm();
		return new AbstractCollection() {
			public Iterator iterator() {
				return form.getDocuments().iterator();
			}

			public int size() {
				return form.getDocuments().size();
			}

			public boolean remove(Object document) {
				boolean contained = form.getDocuments().contains(document);
				form.removeRecord((Document2) document);
				return contained;
			}
		};
	}
}
