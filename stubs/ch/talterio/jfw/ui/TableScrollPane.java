/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.ui;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A scroll pane around a table.
 */
public class TableScrollPane extends JScrollPane {

    public TableScrollPane(JTable table) {
        super(table);
    }
}
