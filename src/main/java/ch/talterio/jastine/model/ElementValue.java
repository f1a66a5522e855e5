package ch.talterio.jastine.model;

import java.util.ArrayList;

/**
 * Werteliste einer Funktion: ListItem-Einträge für Auswahlfelder.
 */
public class ElementValue extends ArrayList {
}
