/*
 * Saves the model's values as XML and loads them back, replacing the current documents and values.
 * write puts the static elements under the root and adds one document element per document,
 * walking each document's node tree with writeNode and writeCell. read parses the input first,
 * then writes the current state into a byte buffer and applies the parsed tree. If applying throws
 * a RuntimeException, the buffered state is applied back and an IOException is raised. apply
 * suspends the model while it clears and fills it, then recalculates and clears the change marks.
 */
package ch.talterio.jastine.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Steuermodell, dessen Werte (Zellen und Tabellenzeilen) als XML in einen Strom geschrieben und
 * aus ihm gelesen werden; die Verschlüsselung besorgt der Strom.
 * <p>
 * Format: &lt;values&gt; mit &lt;value path=".."&gt; für die statischen Elemente und einem
 * &lt;document record number [parent] [owner] [name]&gt; je Dokument, darin &lt;value&gt; je
 * Zelle mit Wert und &lt;table path&gt; mit &lt;row&gt;&lt;value key&gt; je Zeile.
 */
public abstract class EncryptableTaxModel extends ReportSettings {

	/**
	 * Writes the values; the stream stays open.
	 */
	public void write(OutputStream out) throws IOException {
		try {
			Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = xml.createElement("values");
			xml.appendChild(root);
			// The static elements belong to no document, so the null document makes writeNode
			// descend only into nested nodes whose getDocument() is also null.
			writeNode(root, getElement((Object) STATIC_ELEMENTS), null);
			Iterator i = getDataElements().getDocuments().iterator();
			while (i.hasNext()) {
				Document2 document = (Document2) i.next();
				// delegate documents are made anew for printing
				if ((document.getFlags() & 4) != 0) {
					continue;
				}
				Element element = xml.createElement("document");
				element.setAttribute("record", document.getRecord().getId());
				// The node's name goes into "number", and applyDocument reads it back with
				// Integer.parseInt, so a name that is not an integer cannot be loaded again.
				element.setAttribute("number", document.getNode().getName());
				if (document.getParent() != null) {
					element.setAttribute("parent", document.getParent().getNode().getId());
				}
				if (document.getOwner() != null) {
					element.setAttribute("owner", document.getOwner().getId());
				}
				if (document.getGivenName() != null) {
					element.setAttribute("name", document.getGivenName());
				}
				root.appendChild(element);
				// Passing the document itself lets writeNode skip the nodes of its sub-documents,
				// which get document elements of their own.
				writeNode(element, document.getNode(), document);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Any failure while building or transforming, checked or not, reaches the catch below
			// and is raised as an IOException carrying the original exception's text.
			transformer.transform(new DOMSource(xml), new StreamResult(out));
		} catch (Exception e) {
			throw new IOException("Cannot write the tax model: " + e);
		}
	}

	/**
	 * The cells and tables of a document's node, without its sub-documents.
	 */
	private void writeNode(Element target, FormElementNode node, Document2 document) {
		Iterator i = node.getChildren().values().iterator();
		while (i.hasNext()) {
			FormElementNode child = (FormElementNode) i.next();
			// Tables are tested before plain cells. Row cells are named by their column name under
			// "key", while other cells get their full path under "path".
			if (child instanceof RowTableModel) {
				RowTableModel table = (RowTableModel) child;
				Element element = target.getOwnerDocument().createElement("table");
				element.setAttribute("path", table.getId());
				for (int r = 0; r < table.getRowCount(); r++) {
					Element row = target.getOwnerDocument().createElement("row");
					Iterator cells = table.getRowAt(r).getChildren().values().iterator();
					while (cells.hasNext()) {
						writeCell(row, (CellContent) cells.next(), "key");
					}
					element.appendChild(row);
				}
				target.appendChild(element);
			} else if (child instanceof CellContent) {
				writeCell(target, (CellContent) child, "path");
			} else if (child.getDocument() == document) {
				writeNode(target, child, document);
			}
		}
	}

	/**
	 * A cell with a value of its own: calculated cells only in manual mode.
	 */
	private void writeCell(Element target, CellContent cell, String naming) {
		boolean manual = cell instanceof CalculatedValue && cell.isManual();
		// A calculated cell that is not manual is always skipped, and so is a blank ordinary cell.
		// A blank manual cell is kept as an empty element with manual="true", so its manual state
		// survives.
		if (!manual && (cell instanceof CalculatedValue || cell.isBlank())) {
			return;
		}
		Element element = target.getOwnerDocument().createElement("value");
		element.setAttribute(naming, naming.equals("key") ? cell.getName() : cell.getId());
		if (manual) {
			element.setAttribute("manual", "true");
		}
		// A blank cell has no text, and restore turns empty text back into null.
		if (!cell.isBlank()) {
			element.appendChild(target.getOwnerDocument().createTextNode(cell.toStored(cell.getObjectValue())));
		}
		target.appendChild(element);
	}

	/**
	 * Replaces the documents and values by those read. Damaged data leaves the model as it was
	 * and throws an IOException.
	 */
	public void read(InputStream in) throws IOException {
		// Parsing before anything else means unreadable or foreign input throws while the model is
		// still unchanged.
		Element root = parse(in);
		ByteArrayOutputStream backup = new ByteArrayOutputStream();
		write(backup);
		try {
			apply(root);
		} catch (RuntimeException e) {
			// Only RuntimeExceptions lead to the rollback; the buffer holds the state as write
			// produced it just before apply.
			apply(parse(new ByteArrayInputStream(backup.toByteArray())));
			throw new IOException("Damaged tax model data: " + e);
		}
	}

	private static Element parse(InputStream in) throws IOException {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// DefaultHandler ignores recoverable errors and throws on fatal ones, and the catch
			// below raises those as IOException.
			builder.setErrorHandler(new DefaultHandler());
			Element root = builder.parse(in).getDocumentElement();
			if (!root.getNodeName().equals("values")) {
				throw new IOException("Not tax model data: " + root.getNodeName());
			}
			return root;
		} catch (IOException e) {
			// Rethrowing keeps the "Not tax model data" message from being wrapped a second time.
			throw e;
		} catch (Exception e) {
			throw new IOException("Damaged tax model data: " + e);
		}
	}

	private void apply(Element root) {
		// Suspension is lifted in finally even when apply fails, so the rollback's second apply
		// starts from a working model.
		setSuspended(true);
		try {
			removeDocuments();
			resetStaticElements();
			// elements() looks only at direct children, so the value elements inside documents are
			// not restored here.
			Iterator i = elements(root, "value").iterator();
			while (i.hasNext()) {
				Element value = (Element) i.next();
				// If a path is unknown, getElement gives null and restore then throws
				// NullPointerException, which makes read roll back.
				restore(value, (CellContent) getElement(value.getAttribute("path")));
			}
			i = elements(root, "document").iterator();
			while (i.hasNext()) {
				applyDocument((Element) i.next());
			}
		} finally {
			setSuspended(false);
		}
		recalculateAll();
		clearChanged();
	}

	private void applyDocument(Element element) {
		// An unknown record, parent or owner throws IllegalArgumentException through required,
		// which read also treats as damaged data.
		DataRecord record = (DataRecord) required(getDataElements().findRecord(element.getAttribute("record")), "record");
		Document2 parent = null;
		if (element.hasAttribute("parent")) {
			parent = (Document2) required(getDataElements().findDocument(element.getAttribute("parent")), "parent");
		}
		FormElementNode owner = element.hasAttribute("owner") ? (FormElementNode) required(getElement(element.getAttribute("owner")), "owner") : null;
		String name = element.hasAttribute("name") ? element.getAttribute("name") : null;
		record.createDocument(parent, owner, name, Integer.parseInt(element.getAttribute("number")));
		Iterator i = elements(element, "value").iterator();
		while (i.hasNext()) {
			Element value = (Element) i.next();
			restore(value, (CellContent) getElement(value.getAttribute("path")));
		}
		i = elements(element, "table").iterator();
		while (i.hasNext()) {
			Element tableElement = (Element) i.next();
			RowTableModel table = (RowTableModel) getElement(tableElement.getAttribute("path"));
			ArrayList rows = elements(tableElement, "row");
			// All rows are appended first. Each saved row's values are then matched to cells by
			// row index and column key.
			table.appendRows(rows.size());
			for (int r = 0; r < rows.size(); r++) {
				Iterator values = elements((Element) rows.get(r), "value").iterator();
				while (values.hasNext()) {
					Element value = (Element) values.next();
					restore(value, (CellContent) table.getCellByColumn(r, value.getAttribute("key")));
				}
			}
		}
	}

	private static Object required(Object found, String what) {
		if (found == null) {
			throw new IllegalArgumentException("unknown " + what);
		}
		return found;
	}

	private static void restore(Element element, CellContent cell) {
		// A manual attribute on a cell that is not a CalculatedValue fails the cast with
		// ClassCastException, which rolls the read back.
		if ("true".equals(element.getAttribute("manual"))) {
			((CalculatedValue) cell).setManual(true);
		}
		String text = element.getTextContent();
		cell.assign(text.length() == 0 ? null : cell.fromStored(text), true);
	}

	private static ArrayList elements(Element parent, String name) {
		ArrayList found = new ArrayList();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Indentation whitespace comes as text nodes named "#text", so it never matches an
			// element name.
			if (node.getNodeName().equals(name)) {
				found.add(node);
			}
		}
		return found;
	}
}
