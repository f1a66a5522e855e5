package ch.talterio.jastine.pub.actions;

import ch.talterio.jastine.FormPageLink;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.event.FormOpenEvent;
import ch.talterio.jastine.event.SessionEvent;
import ch.talterio.jastine.view.FormPage;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.event.EventListener;
import ch.talterio.jfw.history.History;

/**
 * <p>
 * Verwaltet einen Verlauf von besuchten Seiten.
 * </p><p>
 * Die vom Benutzer besuchten Seiten werden in einer History
 * abgelegt und koennen mittels Vor- und Zurueck-Buttons
 * in der UI der Reihe nach besucht werden.
 * </p>
 */
public class NavigationHistory extends History
	implements ch.talterio.jfw.history.HistoryNavigator, Destructible {

	/**
	 * Referenz auf einziges Objekt dieser Klasse.
	 */
	private static NavigationHistory instance;

	/**
	 * Listener fuer geoeffnete Seiten.
	 */
	private EventListener pageListener;

	/**
	 * Listener fuer Steuererklaerungen.
	 */
	private EventListener documentListener;

	/**
	 * Beinhaltet Referenz auf Navigator.
	 */
	private History navigator;

	/**
	 * Konstruktor mit Event-Registration.
	 */
	public NavigationHistory() {
		// This runs in the constructor, so every instance adds two listeners to the global
		// dispatcher until destruct is called. An override of registerListeners would run before
		// subclass fields are initialised.
		registerListeners();
	}

	/**
	 * Erzeugt eine History und liefert deren Referenz zurueck.
	 *
	 * @return Instanz einer NavigationHistory.
	 */
	public static synchronized History getInstance() {
		// Only getInstance shares one object. The public constructor still allows further
		// instances, each with its own listeners.
		if (instance == null) {
			instance = new NavigationHistory();
		}
		return instance;
	}

	/**
	 * Setze den Navigator.
	 *
	 * @param navigator Navigator.
	 */
	public void setNavigator(History navigator) {
		this.navigator = navigator;
	}

	/**
	 * Liefere den Navigator.
	 *
	 * @return Navigator.
	 */
	public History getNavigator() {
		if (navigator == null) {
			// Without an explicit navigator, the history manager decides, for example, whether
			// breadcrumb navigation is active.
			return TaxManager.getInstance().getHistoryManager();
		}
		return navigator;
	}

	/**
	 * Kann der Benutzer auf der aktuellen Seite im Formular
	 * zurueckblaettern?
	 *
	 * @return Sind wir mindestens auf der 2. Seite?
	 */
	public boolean hasPreviousPage() {
		FormPage page = TaxManager.getInstance().getCurrentPage();
		// Paging within the current form takes precedence. The stored history is only consulted on
		// page 1 or when no page is shown.
		if ((page != null) && (page.getPageNumber()>1)) {
			return true;
		}
		return super.hasPreviousPage();
	}

	/**
	 * Hat das aktuelle Formular nach der aktuellen Seite
	 * noch eine weitere Seite?
	 *
	 * @return Gibt es eine naechste Seite?
	 */
	public boolean hasNextPage() {
		FormPage page = TaxManager.getInstance().getCurrentPage();
		// For example, page 2 of a 3-page form returns true without consulting the history.
		if ((page != null) && (page.getPageNumber()<page.getFormInstance().getRecord().getPageCount())) {
			return true;
		}
		return super.hasNextPage();
	}

	/**
	 * Gehe im Formular zur naechsten Seite.
	 */
	public void goToNextPage() {
		FormPage page = TaxManager.getInstance().getCurrentPage();
		// A current page must be shown; it is used without a null check.
		int pageNumber = page.getPageNumber();
		if (pageNumber < page.getFormInstance().getRecord().getPageCount()) {
			pageNumber++;
			goToPage(pageNumber);
		}
		else {
			super.goToNextPage();
			fireChanged();
		}
	}

	/**
	 * Gehe im Formular zur vorherigen Seite.
	 */
	public void goToPreviousPage() {
		// A current page must be shown here as well; it is dereferenced directly.
		int pageNumber = TaxManager.getInstance().getCurrentPage().getPageNumber();
		if (pageNumber > 1) {
			pageNumber--;
			goToPage(pageNumber);
		}
		else {
			// On page 1 the move leaves the form and steps through the stored history. fireChanged
			// lets the views refresh the button state.
			super.goToPreviousPage();
			fireChanged();
		}
	}

	/**
	 * Fuege Seite hinter der aktuellen Seite (falls
	 * existent) ein.
	 *
	 * @param entry Seitenobjekt mit Formular und Seite.
	 */
	public void addEntry(ch.talterio.jfw.history.HistoryItem entry) {
		// Page openings caused by history navigation must not be recorded again, or going back
		// would push a new entry.
		if (isNavigating()) {
			return;
		}
		if (entry == null) {
			return;
		}
		// Re-adding the current entry restarts the log at index 0. Otherwise the history is
		// truncated before the new entry is appended.
		if (entry.equals(getEntry(getCurrentIndex()))) {
			if (getCurrentIndex() == 0)
				// Protokoll starten
				clearHistory();
			else {
				// alle nachfolgenden Eintraege loeschen
				truncate(getCurrentIndex() - 1);
				fireChanged();
			}
		}
		// neue Seite anlegen
		FormPageLink request = (FormPageLink)entry.getTarget();
		// The stored copy keeps only the link and the label; the third value is set to null.
		FormPageLink newRequest = new FormPageLink(request.getLink(), request.getLabel(), null);
		super.addEntry(new HistoryEntry(newRequest));
	}

	/**
	 * Gehe in diesem Formular zu der als Parameter angegebenen Seite.
	 *
	 * @param targetPage Zu besuchende Seite.
	 */
	protected void goToPage(int targetPage) {
		FormPage currentPage = TaxManager.getInstance().getCurrentPage();
		TaxManager.getInstance().showPage(currentPage.getFormInstance(), targetPage);
		// Notification comes after showPage, so listeners see the new page.
		super.notifyNavigation();
	}

	/**
	 * Navigiere zum Ziel.
	 *
	 * @param entry Zu besuchendes Objekt.
	 */
	public void navigateTo(ch.talterio.jfw.history.HistoryItem entry) {
		FormPageLink request = (FormPageLink)entry.getTarget();
		TaxManager.getInstance().jumpTo(request);
	}

	/**
	 * Verschiebe einen vorhandenen gleichen Eintrag an das Ende der History.
	 */
	private void moveToFront(FormPageLink request) {
		HistoryEntry item = new HistoryEntry(request);
		// Searches from the newest entry backwards and stops at the first match, down to index 0.
		// On a match, later entries are cut and the entry is re-added through addEntry,
		// which adds nothing while navigating.
		for (int i = getEntryCount() - 1; i >= 0; i--) {
			if (getEntry(i).equals(item)) {
				truncate(i);
				fireChanged();
				addEntry(item);
				break;
			}
		}
	}

	/**
	 * Registriere {@link FormOpenEvent}, um auf
	 * aufgerufene Seiten zu reagieren, und {@link SessionEvent},
	 * um die History zurueckzusetzen.
	 */
	protected void registerListeners() {
		pageListener = new EventListener() {
			public void eventReceived(ch.talterio.jfw.event.Event event) {
				FormOpenEvent openEvent = (FormOpenEvent)event;
				if (getNavigator().isBreadcrumbNavigation()) {
					// In breadcrumb mode an opened page only reorders an existing entry. A page
					// not yet in the history is not added.
					NavigationHistory.this.moveToFront(openEvent.getPageLink());
				}
				else {
					if (!isNavigating()) {
						NavigationHistory.this.addEntry(new HistoryEntry
						(openEvent.getPageLink()));
					}
				}
			}
		};
		documentListener = new EventListener() {
			public void eventReceived(ch.talterio.jfw.event.Event event) {
				SessionEvent documentEvent = (SessionEvent)event;
				switch (documentEvent.getType()) {
				// Only session event type 1 clears the history; other types are ignored.
				case 1:
					clearHistory();
					break;
				}
			}
		};
		ch.talterio.jfw.event.EventDispatcher.getInstance().addListener(FormOpenEvent.class,
		                                                     pageListener);
		ch.talterio.jfw.event.EventDispatcher.getInstance().addListener(SessionEvent.class,
		                                                      documentListener);
	}

	/**
	 * Listener deregistrieren.
	 */
	public final void destruct() {
		// The fields are nulled so that repeated calls do nothing. The method is final, so
		// subclasses cannot skip the deregistration.
		if (pageListener != null) {
			ch.talterio.jfw.event.EventDispatcher.getInstance().removeListener(pageListener);
			pageListener = null;
		}
		if (documentListener != null) {
			ch.talterio.jfw.event.EventDispatcher.getInstance().removeListener(documentListener);
			documentListener = null;
		}
	}

}
