package ch.talterio.jastine.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * Berechnete Zahlzelle. Die Rechnung der Definition ist eine Summe von Termen, getrennt durch
 * "+" oder "-": eine Zahl, der Schlüssel einer Zelle desselben Dokuments, "tabelle.spalte" für die
 * Spaltensumme einer Tabelle, oder "@page" für die Seitennummer beim Druck. Die Zelle beobachtet,
 * was sie liest, und rechnet neu, sobald es sich ändert. Umschaltbare Zellen (auto/manuell)
 * nehmen im manuellen Modus Eingaben an.
 */
public class CalculatedValue extends NumericValue {

	private final List terms = new ArrayList();
	private boolean manual = false;
	private boolean stale = true;

	public CalculatedValue(ReportSettings report, FormElementNode parent, FieldDefinition definition) {
		super(report, parent, definition);
		String[] parts = definition.getCalculation().split("(?=[+-])");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].trim().length() > 0) {
				terms.add(new Term(parts[i].trim()));
			}
		}
	}

	public boolean isAutoManual() {
		return getDefinition().isAutoManual();
	}

	public boolean isManual() {
		return manual;
	}

	/**
	 * Back in automatic mode the cell is calculated again.
	 */
	public void toggleAutoManual() {
		if (isAutoManual()) {
			setManual(!manual);
			if (!manual) {
				recalculate();
			}
		}
	}

	void setManual(boolean newManual) {
		manual = newManual;
		notifyChanged();
	}

	boolean isStale() {
		return stale;
	}

	/**
	 * A cell or table that this cell reads has changed.
	 */
	public void update(Observable observable, Object argument) {
		recalculate();
	}

	/**
	 * Sets the sum of the terms, unless the cell is in manual mode. It stays stale while a term
	 * is not found.
	 */
	void recalculate() {
		stale = false;
		if (manual) {
			return;
		}
		double sum = 0.0;
		Iterator i = terms.iterator();
		while (i.hasNext()) {
			Term term = (Term) i.next();
			sum += term.value();
			// a cell or table not found yet is looked for again at the next calculation
			stale |= term.isUnresolved();
		}
		Double result = new Double(sum);
		if (!result.equals(getObjectValue())) {
			assign(result, true);
		}
	}

	public void bind(boolean summary, Document2 node, int firstRow, int page, int copy, Object ref) {
		super.bind(summary, node, firstRow, page, copy, ref);
		recalculate();
	}

	public void unbind() {
		super.unbind();
		recalculate();
	}

	private class Term {
		private final double sign;
		private final String name;
		private String column = null;
		private FormElementNode source = null;

		Term(String text) {
			sign = text.startsWith("-") ? -1.0 : 1.0;
			String body = text.replaceFirst("^[+-]", "").trim();
			int dot = body.indexOf('.');
			if (dot > 0 && !Character.isDigit(body.charAt(0))) {
				column = body.substring(dot + 1);
				body = body.substring(0, dot);
			}
			name = body;
		}

		double value() {
			if (Character.isDigit(name.charAt(0))) {
				return sign * Double.parseDouble(name);
			}
			if (name.equals("@page")) {
				return sign * getPrintPage();
			}
			if (source == null) {
				resolve();
			}
			if (source instanceof RowTableModel) {
				return sign * ((RowTableModel) source).sumColumnByName(column);
			}
			return source == null ? 0.0 : sign * source.getAmount();
		}

		/**
		 * A cell or table that is not found yet.
		 */
		boolean isUnresolved() {
			return source == null && !Character.isDigit(name.charAt(0)) && !name.equals("@page");
		}

		/**
		 * Looks for the node in the cell's document, sub-documents included, and observes it.
		 */
		private void resolve() {
			Document2 document = getDocument();
			source = document == null ? null : find(document.getNode());
			if (source instanceof RowTableModel) {
				source.addObserver(CalculatedValue.this);
				((RowTableModel) source).addBinding(CalculatedValue.this, column);
			} else if (source != null) {
				source.addObserver(CalculatedValue.this);
			}
		}

		private FormElementNode find(FormElementNode node) {
			Iterator i = node.getChildren().values().iterator();
			while (i.hasNext()) {
				FormElementNode child = (FormElementNode) i.next();
				if (name.equals(child.getName()) && (column == null) != (child instanceof RowTableModel)) {
					return child;
				}
				if (!(child instanceof RowTableModel)) {
					FormElementNode found = find(child);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}
	}

	static class InRow extends CalculatedValue implements CellValue {
		InRow(ReportSettings report, FormElementNode row, FieldDefinition definition) {
			super(report, row, definition);
		}
	}
}
