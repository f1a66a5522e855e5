package ch.talterio.jastine.model;

import javax.swing.table.TableModel;

/**
 * Tabellenmodell, das zu jeder Position den Knoten der Zelle liefert.
 */
public interface TableSource extends TableModel {

	FormElementNode getCell(int row, int column);
}
