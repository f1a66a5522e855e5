package ch.talterio.jastine.model;

import java.text.DecimalFormat;

import org.w3c.dom.Element;

/**
 * Berechneter Teil eines Abschnitts: die Summe einer Spalte über einen Bereich von Zeilen.
 */
public class SectionPart {

	private final String column;
	private final float x;
	private final float y;
	private final String pattern;
	private int fromRow = 0;
	private int toRow = -1;

	SectionPart(Element element) {
		column = element.getAttribute("column");
		x = Float.parseFloat(element.getAttribute("x"));
		y = Float.parseFloat(element.getAttribute("y"));
		pattern = element.hasAttribute("format") ? element.getAttribute("format") : "#,##0.##";
	}

	/**
	 * Rows from and to (inclusive, from 0); a toRow of -1 means up to the last row.
	 */
	public void setRange(int from, int to) {
		fromRow = from;
		toRow = to;
	}

	/**
	 * The sum over the range, as a section ready to be printed.
	 */
	public Section createElement(DataTable table) {
		double sum = ((RowTableModel) table).sumColumnRange(column, fromRow, toRow);
		Section element = new Section(new DecimalFormat(pattern).format(sum), x, y);
		element.setState(128);
		return element;
	}
}
