package ch.talterio.jastine.view;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.ColumnSplit;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.Document2;
import ch.talterio.jastine.model.FieldDefinition;
import ch.talterio.jastine.model.FormElementNode;
import ch.talterio.jastine.model.Row;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.CompoundField;
import ch.talterio.jfw.ui.Control;
import ch.talterio.jfw.gui.DirtyAware;
import ch.talterio.jfw.ui.ScrollBar;
import ch.talterio.jfw.ui.TableScrollPane;
import ch.talterio.jfw.tools.Tools;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Panel that shows a data table for editing. One or more leading columns can be frozen in a separate table, or the
 * table can be shown as a list with a row header and an optional detail record. The layout is taken from the
 * table's FieldDefinition.
 */
public class SplitTablePanel extends AbstractFormPage
{
    private static final boolean disabledFlag = false;
    private static final boolean enabledFlag = true;
    /**
     * Same value JTable returns when no row or column is selected.
     */
    public static final int NO_SELECTION = -1;
    private DataTable detailRecord;
    private DataTable table;
    private FormPage changeListener;
    private FormTable frozenTable = null;
    private FormTable mainTable = null;
    private TableScrollPane frozenScroll;
    private TableScrollPane mainScroll;
    private JComponent container;
    private Control reserved1 = null;
    private Control reserved2 = null;
    private Control reserved3 = null;
    private Control reserved4 = null;
    private InputMap mainInputMap;
    private ActionMap mainActionMap;
    private InputMap frozenInputMap;
    private ActionMap frozenActionMap;
    private InputMap mainDefaultInputMap;
    private ActionMap mainDefaultActionMap;
    private InputMap frozenDefaultInputMap;
    private ActionMap frozenDefaultActionMap;
    private FieldDefinition tableConfig;
    private int rowHeight; // the height of a row in the table
    private int pendingRow = NO_SELECTION;
    private int pendingColumn = NO_SELECTION;


    public SplitTablePanel()
    {
        super(null, new Integer(1));
        setLayout(new BorderLayout());
        // Tools stays disabled for the panel's lifetime. destruct re-enables it, so every panel
        // must be destructed.
        Tools.setEnabled(disabledFlag);
    }

    /**
     * Assigns the table shown by this panel.
     * 
     * @param t The table data model
     */
    public void setTable(final DataTable t)
    {
        this.table = t;
    }

    /**
     * The page whose fields show the table, refreshed after each change of the table.
     */
    public void setChangeListener(FormPage listener)
    {
        this.changeListener = listener;
    }

    /**
     * The document that holds the table.
     */
    public Document2 getFormInstance()
    {
        return ((FormElementNode) table).getDocument();
    }

    public void refresh()
    {
    }

    /**
     * setTable must be called first, because the field definition and both tables are derived from
     * it.
     */
    public void groupRadioButtons()
    {
        tableConfig = TaxManager.getInstance().getDataElements().getFieldDefinition(table);

        // Now construct the two tables and initialize them
        buildTables();
    }

    private void buildTables()
    {
        // Both tables are always created, even when only one is shown. Key bindings,
        // syncSelection, stopEditing, cancelEditing and destruct all use frozenTable.
        frozenTable = new FormTable();
        mainTable = new FormTable();

        // Ensure synchronized selections between tables
        frozenTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                syncSelection(frozenTable);
            }
        });
        mainTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                syncSelection(mainTable);
            }
        });

        // This needs both tables constructed, because it reads and replaces their UI input and
        // action maps.
        installKeyBindings();
        mainScroll = new TableScrollPane(mainTable);
        mainScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // An empty table has no current row, so the index is set to NO_SELECTION.
        if (table.getRowCount() == 0)
        {
            table.setCurrentIndex(NO_SELECTION);
        }

        // Frozen columns apply only outside list mode. In list mode the whole table goes to the
        // main table.
        if (tableConfig.getFrozenColumns() > 0 && !tableConfig.isListMode())
        {
            // Both tables read the same DataTable. The main table gets the columns after the
            // frozen ones, and the frozen table below gets the leading ones.
            mainTable.setDataLimited(table, tableConfig.getFrozenColumns(), ColumnSplit.MAIN);
        }
        else
        {
            mainTable.setData(table);
        }
        mainTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        // The main table's height is the base row height. The frozen table and the row header list
        // must use the same value so their lines match.
        rowHeight = mainTable.getRowHeight();

        if (tableConfig.getFrozenColumns() > 0 && !tableConfig.isListMode())
        {
            // the leading columns are shown in a separate frozen table to the left
            frozenTable.setDataLimited(table, tableConfig.getFrozenColumns(), ColumnSplit.FROZEN);
            frozenScroll = new TableScrollPane(frozenTable);
            // The frozen part scrolls vertically with the main table
            frozenScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            // The horizontal scrollbar is shown only while the main table shows one
            frozenScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            frozenTable.setRowSelectionAllowed(true);
            frozenTable.setColumnSelectionAllowed(false);
            frozenTable.getTableHeader().setResizingAllowed(false);
            frozenTable.setRowHeight(rowHeight);
            // The frozen pane has no visible vertical bar, but its scroll bar model still
            // positions its viewport. Copying the value keeps both tables on the same rows.
            mainScroll.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener()
            {
                @Override
                public void adjustmentValueChanged(AdjustmentEvent e)
                {
                    frozenScroll.getVerticalScrollBar().setValue(e.getValue());
                }
            });

            // JScrollPane's layout shows or hides the horizontal bar through setVisible. The
            // frozen pane mirrors that state so both viewports keep the same height and the rows
            // stay aligned. The policy is touched only when the states differ, which avoids a
            // revalidate on every layout pass.
            mainScroll.setHorizontalScrollBar(new ScrollBar(JScrollBar.HORIZONTAL)
            {
                public void setVisible(boolean mode)
                {
                    if (mode && !frozenScroll.getHorizontalScrollBar().isVisible())
                    {
                        frozenScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                        frozenScroll.revalidate();
                        frozenScroll.repaint();
                    }
                    else if (!mode && frozenScroll.getHorizontalScrollBar().isVisible())
                    {
                        frozenScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                        frozenScroll.revalidate();
                        frozenScroll.repaint();
                    }

                    super.setVisible(mode);
                }
            });
        }
        else if (tableConfig.isListMode())
        {
            // The table is shown as a list with a row header, possibly next to a detail record.
            detailRecord = tableConfig.getDetailTable();

            // A static list serves as row header.
            final JList headerList = new JList(tableConfig.getListModel());

            // our table header renderer
            headerList.setCellRenderer(new TableHeaderRenderer(mainTable));
            // The header list only labels rows and cannot be selected.
            headerList.setEnabled(false);

            // the row height must fit every entry of the row header list
            for (int i = 0; i < headerList.getModel().getSize(); i++)
            {
                // The row height grows to the tallest header entry. With a table row height of 16
                // and one entry needing 20, the list, the main table and the detail table all use
                // 20.
                int height = headerList.getCellRenderer().getListCellRendererComponent(headerList, headerList.getModel().getElementAt(i), i, false, false).getPreferredSize().height;
                rowHeight = Math.max(height, rowHeight);
            }
            headerList.setFixedCellHeight(rowHeight);
            mainTable.setRowHeight(rowHeight);
            if (detailRecord != null)
            {
                // we have to show a single detail record, vertically aligned to the
                // row header list
                frozenTable.setData(detailRecord);
                frozenScroll = new TableScrollPane(frozenTable);
                // When a detail record exists, the row header sits left of the detail table.
                // Otherwise it sits left of the main table.
                frozenScroll.setRowHeaderView(headerList);
                // Do not make room for the vertical scrollbar
                frozenScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                // Always show the horizontal scrollbars of both parts
                frozenScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                // Both panes always keep a horizontal bar, so their viewports have equal heights.
                mainScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                // The detail record is shown read-only
                frozenTable.setRowSelectionAllowed(false);
                frozenTable.setColumnSelectionAllowed(false);
                frozenTable.getTableHeader().setResizingAllowed(false);
                frozenTable.setEnabled(false);
                frozenTable.setRowHeight(rowHeight);

                // Same renderer used to display all table headers
                DefaultTableCellRenderer dtr = new DefaultTableCellRenderer()
                {
                    // One label instance renders every header cell, so text, border and colours
                    // are set again on each call. A null value shows as empty text.
                    @Override
                    public Component getTableCellRendererComponent(JTable table,
                            Object value,
                            boolean isSelected,
                            boolean hasFocus,
                            int row,
                            int column)
                    {
                        if (table != null)
                        {
                            JTableHeader header = table.getTableHeader();

                            if (header != null)
                            {
                                this.setForeground(header.getForeground());
                                this.setBackground(header.getBackground());
                                this.setFont(header.getFont());
                            }
                        }

                        this.setText((value == null) ? "" : value.toString());
                        this.setBorder(UIManager.getBorder("TableHeader.cellBorder"));

                        return this;
                    }
                };

                dtr.setHorizontalAlignment(SwingConstants.CENTER);

                // The same renderer instance serves both headers, so the two parts look alike.
                mainTable.getTableHeader().setDefaultRenderer(dtr);
                frozenTable.getTableHeader().setDefaultRenderer(dtr);

                mainScroll.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener()
                {
                    @Override
                    public void adjustmentValueChanged(AdjustmentEvent e)
                    {
                        frozenScroll.getVerticalScrollBar().setValue(e.getValue());
                    }
                });

                mainScroll.setHorizontalScrollBar(new ScrollBar(JScrollBar.HORIZONTAL)
                {
                    public void setVisible(boolean mode)
                    {
                        if (mode && !frozenScroll.getHorizontalScrollBar().isVisible())
                        {
                            frozenScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
                            frozenScroll.revalidate();
                            frozenScroll.repaint();
                        }
                        else if (!mode && frozenScroll.getHorizontalScrollBar().isVisible())
                        {
                            frozenScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                            frozenScroll.revalidate();
                            frozenScroll.repaint();
                        }

                        super.setVisible(mode);
                    }
                });
            }
            else
            {
                // there's no detail record so we only show the list to the left
                // of the main table
                mainScroll.setRowHeaderView(headerList);
            }
        }

        // getContainer caches its result, so it must be reached only after frozenScroll has been
        // decided above.
        add(SplitTablePanel.this.getContainer(), BorderLayout.CENTER);
    }

    /**
     * Retrieves the panel used to display both tables when the instance has frozen columns. Otherwise, the main table component is returned.
     *
     * @return The component to display the table
     */
    public JComponent getContainer()
    {
        // Built once and cached. A frozen pane yields a panel holding both parts, and otherwise
        // the main scroll pane is returned directly.
        if (container == null)
        {
            if (frozenScroll != null)
            {
                container = new BasePanel(new BorderLayout());
                // Focus traversal stays within the two tables of this panel.
                container.setFocusCycleRoot(true);
                container.add(frozenScroll, BorderLayout.WEST);
                container.add(mainScroll, BorderLayout.CENTER);
            }
            else
            {
                container = mainScroll;
            }
        }

        return container;
    }

    /**
     * Sizes the panel to the bounds of its parent.
     */
    public void doLayout()
    {
        Container p = this.getParent();
        if (p != null)
        {
            this.setBounds(p.getBounds());
        }

        super.doLayout();
    }

    /**
     * Keeps the selected row of the frozen table and the main table in sync. When the selection of one table changes,
     * the other table follows.
     *
     * @param source The table for which a change of selection has been detected
     */
    private void syncSelection(FormTable source)
    {
        // The frozen table only holds rows in these two layouts. changeSelection on the other
        // table fires its listener and calls this method again. The rows then match and the
        // recursion stops. A cleared selection (NO_SELECTION) is never copied across.
        if (this.tableConfig.isListMode() || this.tableConfig.getFrozenColumns() > 0)
        {
            int frozenSel = frozenTable.getSelectedRow();
            int mainSel = mainTable.getSelectedRow();

            if (frozenSel != mainSel)
            {
                // Let's try to synchronize
                if (source == mainTable && mainSel > NO_SELECTION)
                {
                    frozenTable.changeSelection(mainSel, NO_SELECTION, false, false);
                }
                else if (source == frozenTable && frozenSel > NO_SELECTION)
                {
                    mainTable.changeSelection(frozenSel, NO_SELECTION, false, false);
                }
            }
        }
    }

    /**
     * Edits the currently selected cell in the main table.
     */
    private void applyEdit()
    {
        if (this.stopEditing())
        {
            int row = mainTable.getSelectedRow();
            int col = mainTable.getSelectedColumn();

            if (this.tableConfig.isListMode())
            {
                table.setCurrentIndex(col);
            }
            else
            {
                table.setCurrentIndex(row);
            }

            mainTable.changeSelection(row, col, false, false);
            mainTable.editCurrentCell();

            // We changed something presumably
            TaxManager.getInstance().getTaxModel().setDirty(true);

            if (changeListener != null)
            {
                changeListener.resetFields();
            }
        }
    }

    /**
     * Makes the selected row of the main table the current row of the table, once editing has stopped.
     */
    protected void commitRowSelection()
    {
        // If the editor rejects its value, the current index and selection stay unchanged.
        if (this.stopEditing())
        {
            // Right after clearSelection the selected row is NO_SELECTION, so the current index
            // becomes -1.
            table.setCurrentIndex(mainTable.getSelectedRow());
            mainTable.changeSelection(mainTable.getSelectedRow(), mainTable.getSelectedColumn(), false, false);

            if (changeListener != null)
            {
                changeListener.resetFields();
            }
        }
    }

    /**
     * Deletes the rows or columns that are currently selected, after the user has confirmed it.
     */
    private void deleteSelected()
    {
        // First see if this table supports multiple row selections or multiple column selections
        int[] selections;

        if (tableConfig.isListMode())
        {
            selections = mainTable.getSelectedColumns();
        }
        else
        {
            selections = mainTable.getSelectedRows();
        }

        int row = mainTable.getSelectedRow();
        int col = mainTable.getSelectedColumn();

        if (selections.length > 0)
        {
            // Now, confirm the deletion
            if (Dialogs.showOptionDialog(null, "_ProgramName", selections.length > 1 ? "_ConfirmRowsDelete" : "_ConfirmRowDelete", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION && stopEditing())
            {
                for (int i = selections.length - 1; i >= 0; i--)
                {
                    table.removeRow(selections[i]);
                }

                TaxManager.getInstance().getTaxModel().setDirty(true);
            }

            if (changeListener != null)
            {
                changeListener.resetFields();
            }

            if (tableConfig.isListMode())
            {
                if (mainTable.getColumnCount() < col + 1)
                {
                    col = mainTable.getColumnCount() - 1;
                }
            }
            else if (mainTable.getRowCount() < row + 1)
            {
                row = mainTable.getRowCount() - 1;
            }

            mainTable.changeSelection(row, col, false, false);
            mainTable.editCurrentCell();
        }
    }

    /**
     * Moves the currently selected rows or columns by one position.
     */
    private void moveSelection(boolean down)
    {
        // First see if this table supports multiple row selections or multiple column selections
        int[] selections;
        int row = mainTable.getSelectedRow();
        int col = mainTable.getSelectedColumn();

        if (this.tableConfig.isListMode())
        {
            selections = mainTable.getSelectedColumns();
        }
        else
        {
            selections = mainTable.getSelectedRows();
        }

        boolean enabledFlag = ((stopEditing()) && (selections.length > 0));

        if (enabledFlag)
        {
            if (down)
            {
                enabledFlag = (selections[0] > 0);
            }
            else
            {
                enabledFlag = (selections[selections.length - 1] < (table.getRowCount() - 1));
            }
        }

        if (enabledFlag)
        {
            int direction = down ? -1 : 1;

            if (tableConfig.isListMode())
            {
                mainTable.getColumnModel().getSelectionModel().setSelectionInterval(selections[0] + direction, selections[selections.length - 1] + direction);
            }
            else
            {
                mainTable.getSelectionModel().setSelectionInterval(selections[0] + direction, selections[selections.length - 1] + direction);
            }

            table.moveRow(selections[0], selections[selections.length - 1], selections[0] + direction);

            if (changeListener != null)
            {
                changeListener.resetFields();
            }

            TaxManager.getInstance().getTaxModel().setDirty(true);

            if (tableConfig.isListMode())
            {
                mainTable.changeSelection(row, col + direction, false, false);
                mainTable.getColumnModel().getSelectionModel().setSelectionInterval(selections[0] + direction, selections[selections.length - 1] + direction);
            }
            mainTable.editCurrentCell();
        }
    }

    /**
     * Inserts an empty row before the selected row (column in list mode), or appends one. The
     * table refuses rows beyond its maximum.
     */
    private void insertRow(boolean append)
    {
        int row = mainTable.getSelectedRow();
        int col = mainTable.getSelectedColumn();
        int index = tableConfig.isListMode() ? col : row;

        if (stopEditing())
        {
            if (append || index == NO_SELECTION)
            {
                table.addRow();
                index = table.getRowCount() - 1;
            }
            else
            {
                table.insertRow(index);
            }

            TaxManager.getInstance().getTaxModel().setDirty(true);

            if (changeListener != null)
            {
                changeListener.resetFields();
            }

            if (tableConfig.isListMode())
            {
                mainTable.changeSelection(Math.max(row, 0), index, false, false);
            }
            else
            {
                mainTable.changeSelection(index, Math.max(col, 0), false, false);
            }
            mainTable.editCurrentCell();
        }
    }

    /**
     * Removes trailing empty rows, if any.
     */
    private void trimEmptyRows()
    {
        // Only trailing empty rows are removed, and never below getMinRows(). With 5 rows, a
        // minimum of 2 and rows 3 and 4 empty, rows 4 and 3 go and rows 0 to 2 stay. The first
        // non-empty row from the end stops the loop.
        if (this.stopEditing())
        {
            // Remove empty rows at the end while more than the minimum number of rows remain
            while (table.getRowCount() > table.getMinRows())
            {
                if (table.getRowAt(table.getRowCount() - 1).isEmpty())
                {
                    // The user made no change to this empty row. Remove it!
                    table.removeRow(table.getRowCount() - 1);

                    if (changeListener != null)
                    {
                        changeListener.resetFields();
                    }
                }
                else
                {
                    return;
                }
            }
        }
    }

    /**
     * Focuses and starts editing the cell given by column and row. Without a row, the first empty row is used, or the last row.
     *
     * @param col Input integer field containing the column index
     * @param row Input integer field containing the row index
     */
    private void focusCell(int col, int row)
    {
        mainTable.requestFocusInWindow();

        int x = col;
        if (col == NO_SELECTION)
        {
            x = 0;
        }

        // In list mode col and row are ignored and the first cell is always used.
        if (this.tableConfig.isListMode())
        {
            // List-type tables always start with the first cell
            mainTable.changeSelection(0, 0, false, false);
            mainTable.editCurrentCell();
            // Give the AWT time to start editing before the field's content is selected
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    Component c = mainTable.getEditorComponent();
                    if (c != null)
                    {
                        c.requestFocus();
                    }
                    selectTextIn(c);
                }
            });
        }
        else
        {
            if (row == NO_SELECTION)
            {
                Row r;
                boolean emptyRowFlag = false;

                // The first row whose isEmpty() is true gets the focus. If no row is empty,
                // focusLastRow takes over.
                for (int i = 0; i < table.getRowCount(); i++)
                {
                    r = table.getRowAt(i);
                    emptyRowFlag = true;

                    if (!r.isEmpty())
                    {
                        emptyRowFlag = false;
                    }

                    if (emptyRowFlag)
                    {
                        int y = i;

                        // col counts across the whole row. Columns below the frozen count go to
                        // the frozen table, and the rest are shifted into the main table. With 2
                        // frozen columns, col 3 becomes main column 1.
                        if (tableConfig.getFrozenColumns() > 0)
                        {
                            if (x < tableConfig.getFrozenColumns())
                            {
                                frozenTable.changeSelection(y, x, false, false);
                                frozenTable.editCurrentCell();
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Component c = frozenTable.getEditorComponent();
                                        if (c != null)
                                        {
                                            c.requestFocus();
                                        }
                                        selectTextIn(c);
                                    }
                                });
                            }
                            else
                            {
                                mainTable.changeSelection(y, x - tableConfig.getFrozenColumns(), false, false);
                                mainTable.editCurrentCell();
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Component c = mainTable.getEditorComponent();
                                        if (c != null)
                                        {
                                            c.requestFocus();
                                        }
                                        selectTextIn(c);
                                    }
                                });
                            }
                        }
                        else
                        {
                            mainTable.changeSelection(y, x, false, false);
                            mainTable.editCurrentCell();
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Component c = mainTable.getEditorComponent();
                                    if (c != null)
                                    {
                                        c.requestFocus();
                                    }
                                    selectTextIn(c);
                                }
                            });
                        }

                        return;
                    }
                }

                focusLastRow(x);
            }
            else
            {
                // we target a specific row and a specific column
                mainTable.changeSelection(row, x, false, false);
                mainTable.editCurrentCell();
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Component c = mainTable.getEditorComponent();
                        if (c != null)
                        {
                            c.requestFocus();
                        }
                        selectTextIn(c);
                    }
                });
            }
        }
    }

    /**
     * Method called by focusCell() to focus on the last row.
     *
     * @param col The column to focus on
     */
    private void focusLastRow(int col)
    {
        int x = col;
        if (col == NO_SELECTION)
        {
            x = 0;
        }

        // With the selection cleared, commitRowSelection sets the table's current index to
        // NO_SELECTION, as long as editing could be stopped.
        mainTable.clearSelection();
        commitRowSelection();

        // This local shadows the table field, so the row count below is read through this.table.
        final FormTable table;

        // With frozen columns the last row is entered through the frozen table. x is then a frozen
        // column index.
        if (!tableConfig.isListMode() && tableConfig.getFrozenColumns() > 0)
        {
            table = frozenTable;
        }
        else
        {
            table = mainTable;
        }

        table.changeSelection(this.table.getRowCount() - 1, x, false, false);
        table.editCurrentCell();
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (table.getEditorComponent() != null)
                {
                    table.getEditorComponent().requestFocus();
                }
            }
        });
    }

    /**
     * The bindings are copied into new maps with the same parent instead of editing the defaults
     * in place. The default maps stay as they were so restoreDefaultMaps can put them back.
     */
    private void copyInputMaps()
    {
        mainInputMap = new InputMap();
        mainInputMap.setParent(mainDefaultInputMap.getParent());

        KeyStroke[] keys = mainDefaultInputMap.allKeys();
        for (int i = 0; i < keys.length; i++)
        {
            mainInputMap.put(keys[i], mainDefaultInputMap.get(keys[i]));
        }

        frozenInputMap = new InputMap();
        frozenInputMap.setParent(frozenDefaultInputMap.getParent());

        keys = frozenDefaultInputMap.allKeys();
        for (int i = 0; i < keys.length; i++)
        {
            frozenInputMap.put(keys[i], frozenDefaultInputMap.get(keys[i]));
        }

        mainActionMap = new ActionMap();
        mainActionMap.setParent(mainDefaultActionMap.getParent());
        Object[] actions = mainDefaultActionMap.allKeys();

        for (int i = 0; i < actions.length; i++)
        {
            mainActionMap.put(actions[i], mainDefaultActionMap.get(actions[i]));
        }

        frozenActionMap = new ActionMap();
        frozenActionMap.setParent(frozenDefaultActionMap.getParent());
        actions = frozenDefaultActionMap.allKeys();

        for (int i = 0; i < actions.length; i++)
        {
            frozenActionMap.put(actions[i], frozenDefaultActionMap.get(actions[i]));
        }
    }

    private void installKeyBindings()
    {
        // JTable's UI installs its navigation keys in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map.
        // Those defaults are kept for later restoring.
        mainDefaultInputMap = SwingUtilities.getUIInputMap(mainTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        mainDefaultActionMap = SwingUtilities.getUIActionMap(mainTable);
        frozenDefaultInputMap = SwingUtilities.getUIInputMap(frozenTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        frozenDefaultActionMap = SwingUtilities.getUIActionMap(frozenTable);

        copyInputMaps();

        // Ctrl+Tab and Ctrl+Shift+Tab move the focus out of the tables
        mainInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK), "focusCycleForward");
        mainInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), "focusCycleBackward");
        frozenInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK), "focusCycleForward");
        frozenInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), "focusCycleBackward");

        // Enter moves to the next cell
        mainInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
        frozenInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectNextColumnCell");
        // Enter is bound to the same action name as Tab, so Enter moves across the row instead of
        // down. The wrapper adds the jumps between the frozen and the main table.
        Action defaultAction = mainActionMap.get("selectNextColumnCell");
        TabAdvanceAction tabAction = new TabAdvanceAction(mainTable, defaultAction);
        mainActionMap.put("selectNextColumnCell", tabAction);

        defaultAction = frozenActionMap.get("selectNextColumnCell");
        tabAction = new TabAdvanceAction(frozenTable, defaultAction);
        frozenActionMap.put("selectNextColumnCell", tabAction);

        // wrap is false only for the previous-column action. That is the only action that crosses
        // from the main table back into the frozen one. The row actions always go to the default
        // action.
        defaultAction = mainActionMap.get("selectPreviousColumnCell");
        ArrowNavigationAction previousColumnAction = new ArrowNavigationAction(mainTable, defaultAction, false);
        mainActionMap.put("selectPreviousColumnCell", previousColumnAction);

        defaultAction = frozenActionMap.get("selectPreviousColumnCell");
        previousColumnAction = new ArrowNavigationAction(frozenTable, defaultAction, false);
        frozenActionMap.put("selectPreviousColumnCell", previousColumnAction);

        // Bind arrow keys with table navigation
        defaultAction = mainActionMap.get("selectPreviousRow");
        ArrowNavigationAction rowAction = new ArrowNavigationAction(mainTable, defaultAction, true);
        mainActionMap.put("selectPreviousRow", rowAction);

        defaultAction = frozenActionMap.get("selectPreviousRow");
        rowAction = new ArrowNavigationAction(frozenTable, defaultAction, true);
        frozenActionMap.put("selectPreviousRow", rowAction);

        defaultAction = mainActionMap.get("selectNextRow");
        rowAction = new ArrowNavigationAction(mainTable, defaultAction, true);
        mainActionMap.put("selectNextRow", rowAction);

        defaultAction = frozenActionMap.get("selectNextRow");
        rowAction = new ArrowNavigationAction(frozenTable, defaultAction, true);
        frozenActionMap.put("selectNextRow", rowAction);

        defaultAction = mainActionMap.get("selectFirstRow");
        rowAction = new ArrowNavigationAction(mainTable, defaultAction, true);
        mainActionMap.put("selectFirstRow", rowAction);

        defaultAction = frozenActionMap.get("selectFirstRow");
        rowAction = new ArrowNavigationAction(frozenTable, defaultAction, true);
        frozenActionMap.put("selectFirstRow", rowAction);

        defaultAction = mainActionMap.get("selectLastRow");
        rowAction = new ArrowNavigationAction(mainTable, defaultAction, true);
        mainActionMap.put("selectLastRow", rowAction);

        defaultAction = frozenActionMap.get("selectLastRow");
        rowAction = new ArrowNavigationAction(frozenTable, defaultAction, true);
        frozenActionMap.put("selectLastRow", rowAction);

        SwingUtilities.replaceUIInputMap(mainTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, mainInputMap);
        SwingUtilities.replaceUIActionMap(mainTable, mainActionMap);
        SwingUtilities.replaceUIInputMap(frozenTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, frozenInputMap);
        SwingUtilities.replaceUIActionMap(frozenTable, frozenActionMap);

        // Empty traversal key sets mean the keyboard focus manager consumes no Tab keystroke on
        // these tables. Ctrl+Tab and Ctrl+Shift+Tab therefore reach the input maps bound above.
        Set<AWTKeyStroke> forward = new HashSet<>();
        mainTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forward);

        forward = new HashSet<>();
        frozenTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forward);

        Set<AWTKeyStroke> backward = new HashSet<>();
        mainTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backward);

        backward = new HashSet<>();
        frozenTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backward);

        // The row commands work from both tables and their editors: Alt+Insert inserts an empty
        // row before the selected one, Alt+Shift+Insert appends one, Alt+Delete deletes the
        // selected rows and Alt+Up/Alt+Down move them.
        InputMap rowKeys = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        rowKeys.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.ALT_MASK), "insertRow");
        rowKeys.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.ALT_MASK | InputEvent.SHIFT_MASK), "addRow");
        rowKeys.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.ALT_MASK), "deleteRows");
        rowKeys.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_MASK), "moveRowsUp");
        rowKeys.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_MASK), "moveRowsDown");
        String[] commands = { "insertRow", "addRow", "deleteRows", "moveRowsUp", "moveRowsDown" };
        for (int i = 0; i < commands.length; i++)
        {
            getActionMap().put(commands[i], new RowCommandAction(commands[i]));
        }
    }

    /**
     * One of the row commands that installKeyBindings binds to keys.
     */
    private class RowCommandAction extends AbstractAction
    {
        private String command;

        public RowCommandAction(String command)
        {
            this.command = command;
        }

        public void actionPerformed(ActionEvent e)
        {
            if (command.equals("deleteRows"))
            {
                deleteSelected();
            }
            else if (command.equals("moveRowsUp") || command.equals("moveRowsDown"))
            {
                // moveSelection(true) moves to the lower index, which is up on the screen.
                moveSelection(command.equals("moveRowsUp"));
            }
            else
            {
                insertRow(command.equals("addRow"));
            }
        }
    }

    private class ArrowNavigationAction extends AbstractAction
    {
        private Action delegate;
        private FormTable table;
        private boolean wrap;

        public ArrowNavigationAction(FormTable table, Action delegate, boolean wrapHorizontal)
        {
            this.table = table;
            this.delegate = delegate;
            this.wrap = wrapHorizontal;
        }

        public void actionPerformed(final ActionEvent e)
        {
            if (delegate != null)
            {
                if (!wrap && tableConfig.getFrozenColumns() > 0)
                {
                    // Backwards from the first main column goes to the last frozen column on the
                    // same row.
                    if (table == mainTable && table.getSelectedColumn() == 0)
                    {
                        if (stopEditing())
                        {
                            // The move is deferred until the current key event and the stopped
                            // edit are fully processed.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Make sure to stay on the same line when leaving this component
                                    frozenTable.changeSelection(frozenTable.getSelectedRow(), tableConfig.getFrozenColumns() - 1, false, false);
                                    frozenTable.editCurrentCell();
                                    selectTextIn(frozenTable.getEditorComponent());
                                }
                            });
                        }

                        // Returning even when stopEditing failed keeps the rejected value in its
                        // open editor instead of moving away from it.
                        return;
                    }
                    else if (table == frozenTable && table.getSelectedColumn() == 0)
                    {
                        if (stopEditing())
                        {
                            // Jump back to the previous row in the main table,
                            // or to the last row when on the first row
                            int row = mainTable.getSelectedRow() - 1;

                            if (row < 0)
                            {
                                row = mainTable.getRowCount() - 1;
                            }

                            final int newRow = row;
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mainTable.changeSelection(newRow, mainTable.getColumnCount() - 1, false, false);
                                    mainTable.editCurrentCell();
                                    selectTextIn(mainTable.getEditorComponent());
                                }
                            });
                        }

                        return;
                    }
                }

                // trigger the default action
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        table.clearSelection();
                        delegate.actionPerformed(e);
                        table.editCurrentCell();
                        selectTextIn(table.getEditorComponent());
                    }
                });
            }
        }
    }

    private class TabAdvanceAction extends AbstractAction
    {
        private Action delegate;
        private FormTable table;

        public TabAdvanceAction(FormTable table, Action delegate)
        {
            this.table = table;
            this.delegate = delegate;
        }

        public void actionPerformed(final ActionEvent e)
        {
            if (delegate != null)
            {
                // Only outside list mode does the end of a main-table row hand over to the next
                // row. In list mode the default action runs.
                if (table == mainTable && !tableConfig.isListMode() && table.getSelectedColumn() == table.getColumnCount() - 1)
                {
                    // in the last column of the last row, continue with the last row
                    if (table.getSelectedRow() == table.getRowCount() - 1)
                    {
                        focusLastRow(0);
                        return;
                    }

                    // The next row starts in the first frozen column.
                    if (tableConfig.getFrozenColumns() > 0)
                    {
                        if (stopEditing())
                        {
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Continue on the next line in the frozen table
                                    frozenTable.changeSelection(frozenTable.getSelectedRow() + 1, 0, false, false);
                                    frozenTable.editCurrentCell();
                                    selectTextIn(frozenTable.getEditorComponent());
                                }
                            });
                        }

                        return;
                    }
                }
                else if (tableConfig.getFrozenColumns() > 0 && table == frozenTable)
                {
                    // After the last frozen column, focus continues in main column 0 on the same
                    // row.
                    if (frozenTable.getSelectedColumn() == frozenTable.getColumnCount() - 1)
                    {
                        if (stopEditing())
                        {
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Make sure to stay on the same line when leaving the frozen table
                                    mainTable.changeSelection(mainTable.getSelectedRow(), 0, false, false);
                                    mainTable.editCurrentCell();
                                    selectTextIn(mainTable.getEditorComponent());
                                }
                            });
                        }

                        return;
                    }
                }

                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        table.clearSelection();
                        delegate.actionPerformed(e);
                        table.editCurrentCell();
                        selectTextIn(table.getEditorComponent());
                    }
                });
            }
        }
    }

    /**
     * Restores the default input and action maps of <b>mainTable</b> and <b>frozenTable</b>.
     */
    private void restoreDefaultMaps()
    {
        SwingUtilities.replaceUIInputMap(mainTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, mainDefaultInputMap);
        SwingUtilities.replaceUIActionMap(mainTable, mainDefaultActionMap);
        SwingUtilities.replaceUIInputMap(frozenTable, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, frozenDefaultInputMap);
        SwingUtilities.replaceUIActionMap(frozenTable, frozenDefaultActionMap);
    }

    /**
     * Stops the cell editing of the main table and then of the frozen table.
     * 
     * @return true if no cell was being edited or editing has stopped, false otherwise.
     */
    private boolean stopEditing()
    {
        // The main table is stopped first. No open editor counts as success.
        boolean stopEditing = true;

        if (mainTable.isEditing())
        {
            stopEditing = mainTable.getCellEditor().stopCellEditing();
        }

        if (stopEditing && frozenTable.isEditing())
        {
            // The frozen table is stopped only if the main table's editor accepted its value. On
            // false the frozen editor keeps running and callers must leave the selection
            // unchanged.
            stopEditing = frozenTable.getCellEditor().stopCellEditing();
        }

        return stopEditing;
    }

    /**
     * Cancel the current cell editing in both tables as necessary.
     */
    private void cancelEditing()
    {
        // Unlike stopEditing, both editors are cancelled independently and their pending values
        // are discarded.
        if (mainTable.isEditing())
        {
            mainTable.getCellEditor().cancelCellEditing();
        }

        if (frozenTable.isEditing())
        {
            frozenTable.getCellEditor().cancelCellEditing();
        }
    }

    /**
     * Called to release all resources devoted to the table panel, which is especially the two table components inside it.
     */
    public void destruct()
    {
        // The default maps are put back before the tables are destructed. Tools is re-enabled here
        // because the constructor disabled it.
        restoreDefaultMaps();
        frozenTable.destruct();
        mainTable.destruct();
        Tools.setEnabled(enabledFlag);
        super.destruct();
    }

    private void selectTextIn(Component c)
    {
        if (c instanceof ComponentWrapper)
        {
            // The wrapped component is unwrapped first and its CompoundField editor second. outer
            // keeps the outer field, because the dirty flag lives there and the text lives in the
            // editor.
            c = ((ComponentWrapper) c).unwrap();
        }

        Component outer = c;
        // The dirty flag of the outer DirtyAware field is saved here and restored after rewriting the
        // text. Selecting the text on focus must not count as a user change. A null component
        // matches no instanceof test, so nothing happens.
        boolean initialState = false;

        if (c instanceof CompoundField)
        {
            c = ((CompoundField) c).getEditor();
        }

        if (c instanceof javax.swing.text.JTextComponent)
        {
            if (outer instanceof DirtyAware)
            {
                initialState = ((DirtyAware) outer).isDirty();
            }

            (((javax.swing.text.JTextComponent) c)).setText(((javax.swing.text.JTextComponent) c).getText());
            (((javax.swing.text.JTextComponent) c)).selectAll();

            if (outer instanceof DirtyAware)
            {
                ((DirtyAware) outer).setDirty(initialState);
            }
        }
    }

    public void activate()
    {
        super.activate();
        // With both pending values at NO_SELECTION, focusCell picks the first empty row in column
        // 0.
        focusCell(pendingColumn, pendingRow);
    }

    public void deactivate()
    {
        // Pending input is discarded first. This way stopEditing inside trimEmptyRows succeeds,
        // and a half-typed value in a trailing row does not keep that row alive.
        cancelEditing();

        // Remove empty rows left at the end of the table
        trimEmptyRows();

        super.deactivate();
    }

    public void setFocusTraversalPolicy(FocusTraversalPolicy policy)
    {
        super.setFocusTraversalPolicy(policy);
    }
}
