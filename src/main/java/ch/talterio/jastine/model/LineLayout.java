package ch.talterio.jastine.model;

import java.util.ArrayList;

/**
 * Kopf- oder Fusszeilen: eine Liste von Zeilen, jede eine Liste von CellSpec.
 */
public class LineLayout extends ArrayList {

	private final float topOffset;
	private final float leftInset;
	private final float rightInset;

	LineLayout(float topOffset, float leftInset, float rightInset) {
		this.topOffset = topOffset;
		this.leftInset = leftInset;
		this.rightInset = rightInset;
	}

	public Float getTopOffset() {
		return new Float(topOffset);
	}

	public float getLeftInset() {
		return leftInset;
	}

	public float getRightInset() {
		return rightInset;
	}
}
