/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.swing;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The framework's table. Every constructor ends with {@link #init()}. The action map
 * holds "focusCycleForward" and "focusCycleBackward", which move the focus to the
 * next or previous component.
 */
public class JfwTable extends JTable {

    public JfwTable() {
        super();
        init();
    }

    public JfwTable(int numRows, int numColumns) {
        super(numRows, numColumns);
        init();
    }

    public JfwTable(TableModel dm) {
        super(dm);
        init();
    }

    public JfwTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        init();
    }

    public JfwTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
        init();
    }

    public JfwTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
        init();
    }

    public JfwTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
        init();
    }

    /** Sets the table up; subclasses extend it and call super.init(). */
    protected void init() {
        getActionMap().put("focusCycleForward", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                transferFocus();
            }
        });
        getActionMap().put("focusCycleBackward", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                transferFocusBackward();
            }
        });
    }
}
