package ch.talterio.jastine.pub.actions;

import ch.talterio.jastine.TaxManager;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Navigationsbutton &quot;Vorherige Seite&quot;.
 */
public class PreviousPageButton extends ch.talterio.jfw.gui.ActionButton {

	
	
	/**
	 * Erzeuge und registriere den Button.
	 */
	public PreviousPageButton() {
		// Unlike NextPageButton, the no-argument constructor registers as well.
		super();

		register();
	}
	
	
	/**
	 * Setze drei Texte.
	 *
	 * @param text Erster Text.
	 * @param name Zweiter Text.
	 * @param iconLocation Dritter Text.
	 */
	public PreviousPageButton(String text, String name, String iconLocation) {
		super(text, name, iconLocation);

		register();
	}

	/**
	 * Setze Icon und Text.
	 *
	 * @param icon Icon.
	 * @param text Text.
	 */
	public PreviousPageButton(Icon icon, String text) {
		super(icon, text);

		register();
	}
	
	/**
	 * Setze Text und Icon.
	 *
	 * @param text Text.
	 * @param icon Icon.
	 */
	public PreviousPageButton(String text, Icon icon) {
		super(text, icon);

		register();
	}

	/**
	 * Setze zwei Texte und Icon.
	 *
	 * @param name Erster Text.
	 * @param text Zweiter Text.
	 * @param icon Icon.
	 */
	public PreviousPageButton(String name, String text, Icon icon ) {
		super(name, text, icon);

		register();
	}
	
	
	/**
	 * Setze drei Texte und Icon.
	 *
	 * @param text Erster Text.
	 * @param name Zweiter Text.
	 * @param helpID Dritter Text.
	 * @param icon Icon.
	 */
	public PreviousPageButton(String text, String name, String helpID, Icon icon ) {
		super(text, name, helpID, icon);

		register();
	}
	
	
	/**
	 * Setze zwei Texte.
	 *
	 * @param text Erster Text.
	 * @param icon Zweiter Text.
	 */
	public PreviousPageButton(String text, String icon) {
		super(text, icon);

		register();
	}

	public PreviousPageButton (String text){
		super(text);
		register();
	}
	
	
	
	
	
	
	
	
	/**
	 * Registriere diesen Button als Zurueck-Button.
	 */
	protected void register() {
		
		// Every constructor calls this, so each instance created is registered with the navigation history.
		TaxManager.getInstance().getNavigationHistory().registerPreviousButton(this);
	}

	
	
	
	
	protected void onAction (ActionEvent e){
		// The check makes a click on the first page with no earlier history do nothing.
		if (TaxManager.getInstance().getNavigationHistory().hasPreviousPage()) {
			TaxManager.getInstance().getNavigationHistory().goToPreviousPage();
		}
	}
	
	
}
