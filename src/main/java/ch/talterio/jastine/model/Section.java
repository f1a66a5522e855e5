package ch.talterio.jastine.model;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

import org.w3c.dom.Element;

import ch.talterio.jfw.tools.Tools;

/**
 * Abschnitt beim Druck einer Tabelle über mehrere Seiten, etwa "Übertrag": ein Text an einer
 * Stelle der Seite, in Formulareinheiten wie die Felder (1.3 je Punkt). Gedruckt wird er im
 * Zustand 128.
 */
public class Section {

	private final String text;
	private final float x;
	private final float y;
	private int state = 0;

	Section(Element element) {
		this(element.getAttribute("text"), Float.parseFloat(element.getAttribute("x")), Float.parseFloat(element.getAttribute("y")));
	}

	Section(String text, float x, float y) {
		this.text = text;
		this.x = x;
		this.y = y;
	}

	public void setState(int newState) {
		state = newState;
	}

	public void paint(Graphics2D g, PageFormat format, float offset) {
		if (Tools.hasFlag(state, 128)) {
			g.drawString(text, x / 1.3F, (y + offset) / 1.3F);
		}
	}
}
