package ch.talterio.jastine.pub.actions;

import ch.talterio.jastine.TaxManager;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Navigationsbutton &quot;N&auml;chste Seite&quot;.
 */
public class NextPageButton extends ch.talterio.jfw.gui.ActionButton {

	/**
	 * Erzeuge den Button ohne Registrierung.
	 */
	public NextPageButton (){
		
	}
	
	/**
	 * Setze drei Texte.
	 *
	 * @param text Erster Text.
	 * @param name Zweiter Text.
	 * @param iconLocation Dritter Text.
	 */
	public NextPageButton(String text, String name, String iconLocation) {
		super(text, name, iconLocation);

		// Registration happens after super(...), so the button is fully built when handed to the
		// navigation history.
		register();
	}

	/**
	 * Setze Icon und Text.
	 *
	 * @param icon Icon.
	 * @param text Text.
	 */
	public NextPageButton(Icon icon, String text) {
		super(icon, text);

		register();
	}

	
	/**
	 * Setze Text und Icon.
	 *
	 * @param text Text.
	 * @param icon Icon.
	 */
	public NextPageButton(String text, Icon icon) {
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
	public NextPageButton(String name, String text, Icon icon ) {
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
	public NextPageButton(String text, String name, String helpID, Icon icon ) {
		super(text, name, helpID, icon);

		register();
	}
	
	
	/**
	 * Setze zwei Texte.
	 *
	 * @param text Erster Text.
	 * @param icon Zweiter Text.
	 */
	public NextPageButton(String text, String icon) {
		super(text, icon);

		register();
	}
	
	
	
	
	

	/**
	 * Registriere diesen Button als Vorwaerts-Button.
	 */
	protected void register() {
		// Every constructor except the no-argument one calls this. A button built without
		// arguments is not registered until register is called.
		TaxManager.getInstance().getNavigationHistory().registerNextButton(this);
	}

	public NextPageButton (String text){
		super(text);
		register();
	}
	
	
	protected void onAction (ActionEvent e){
		// The check makes a click on the last page with no further history do nothing.
		if (TaxManager.getInstance().getNavigationHistory().hasNextPage()) {
			TaxManager.getInstance().getNavigationHistory().goToNextPage();
		}
	}
	
}
