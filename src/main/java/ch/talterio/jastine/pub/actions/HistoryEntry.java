package ch.talterio.jastine.pub.actions;

import ch.talterio.jastine.FormPageLink;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.PageRequest;

/**
 * Eintrag in der Steuerseiten-History.
 *
 * @see NavigationHistory
 */
public class HistoryEntry extends ch.talterio.jfw.history.DefaultHistoryItem {

	/**
	 * Setze das Objekt, welches die Seite referenziert.
	 *
	 * @param pageRequest Referenziert die Steuerseite.
	 */
	public HistoryEntry(PageRequest pageRequest) {
		
		// The request is wrapped in a FormPageLink. Together with setTarget, this keeps every
		// target a FormPageLink, which the casts in equals rely on.
		super(TaxManager.getInstance().getNavigationHistory(), new FormPageLink(pageRequest));
	}

	/**
	 * Setze das Objekt, welches die Seite referenziert.
	 *
	 * @param pageRequest Referenziert die Steuerseite.
	 */
	public HistoryEntry(FormPageLink pageRequest) {
		
		super(TaxManager.getInstance().getNavigationHistory(), pageRequest);
	}

	/**
	 * Setze den Referenten.
	 *
	 * @param anObject Referent.
	 */
	public void setTarget(Object anObject) {
		// Other target types are silently ignored and the previous target stays.
		if (anObject instanceof FormPageLink) {
			super.setTarget(anObject);
		}
	}

	/**
	 * Sind die Links gleich?
	 * <p>
	 * Vergleiche die beiden <code>link</code>-Attribute
	 * der Informationspakete auf Gleichheit.
	 *
	 * @param obj Information zu einem anderen History-Eintrag.
	 *
	 * @return Sind die <code>link</code>-Attribute dieser und
	 * der uebergebenen Informationen gleich?
	 */
	public boolean equals(Object obj) {
		if ((obj == null) ||
			!(obj instanceof HistoryEntry)) {
			return false;
		}

		FormPageLink otherObj = (FormPageLink)((HistoryEntry)obj).getTarget();
		FormPageLink thisObj = (FormPageLink)getTarget();

		// Only the link decides equality; the label and other fields are ignored. Two entries
		// pointing to the same link compare equal.
		return thisObj.getLink().equals(otherObj.getLink());
	}
}
