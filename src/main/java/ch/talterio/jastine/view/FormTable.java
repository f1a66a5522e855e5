/*
 * Shows a DataTable in a single-selection JTable with columns described by the table's
 * FieldDefinition. setDataLimited picks the model: a transposed one in list mode, where each data
 * row becomes a column, or a limited one that shows a window of the columns otherwise. When the
 * table builds columns from its model, updateColumns sets the row height once and either rebuilds
 * the columns from the spec or styles the ones the model made, then removes hidden columns and
 * sizes the viewport from their widths. In list mode a map turns the view row into a data column
 * index. destruct detaches the table from its model and releases the shared renderer and editor.
 */
package ch.talterio.jastine.view;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.FieldDefinition;
import ch.talterio.jastine.model.LimitedTableModel;
import ch.talterio.jastine.model.TransposedTableModel;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.Platform;
import ch.talterio.jfw.swing.JfwTable;
import ch.talterio.jfw.swing.UIMetrics;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class FormTable extends JfwTable implements ListSelectionListener, Destructible {
  static final Logger LOG = Logger.getLogger("jastine.gui.JstTable");

  /**
   * One renderer and one editor instance are shared by every column built here.
   */
  private CellRenderer cellRenderer;
  private JstTableCellEditor cellEditor;

  private DataTable tableData = null;    // wrapped data-object
  private int viewportHeight = 0;    // preferred table height
  private FieldDefinition columnSpec; // column details of data in table
  /**
   * used in tablemode "rows as columns" to map the real row number to a
   * column index in the table.
   */
  private int[] rowIndexMap;
  /**
   * Row height and viewport height are computed only once, on the first column build.
   */
  private boolean rowHeightSet = false;
  private int limit = 0;
  private int limitMode = LimitedTableModel.FROM_LIMIT;


  public FormTable() {
    super();
  }


  public FormTable(int numRows, int numColumns) {
    super(numRows, numColumns);
  }


  public FormTable(TableModel dm) {
    super(dm);
  }


  public FormTable(Object[][] rowData, Object[] columnNames) {
    super(rowData, columnNames);
  }


  public FormTable(Vector rowData, Vector columnNames) {
    super(rowData, columnNames);
  }


  public FormTable(TableModel dm, TableColumnModel cm) {
    super(dm, cm);
  }


  public FormTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
    super(dm, cm, sm);
  }


  protected void init() {
    // Creates the shared renderer and editor before any columns are built with them, and fixes
    // single row selection and column order.
    super.init();
    cellRenderer = new CellRenderer();
    cellEditor = new JstTableCellEditor();
    // set Selection Modell
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setRowSelectionAllowed(true);
    setColumnSelectionAllowed(false);
    setSurrendersFocusOnKeystroke(true);
    getTableHeader().setReorderingAllowed(false);
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
  }


  /**
   * bind the Table to a DataTable cellGroup
   */
  public void setData(DataTable tableData) {
    setDataLimited(tableData,0,LimitedTableModel.FROM_LIMIT);
  }

  public void setDataLimited(DataTable tableData, int limit, int limitMode){
    this.tableData = tableData;
    // The spec is stored before setModel, because setting the model rebuilds the columns and that
    // build reads the spec.
    columnSpec = TaxManager.getInstance().getDataElements().getFieldDefinition(tableData);

    // In list mode the limit arguments are ignored and the previous limit fields are kept;
    // rowIndexMap is rebuilt during the column build.
    if (columnSpec.isListMode() == true) {
      setRowSelectionAllowed(false);
      setColumnSelectionAllowed(true);
      setModel(new TransposedTableModel(tableData));
    } else {
      rowIndexMap = null;
      setRowSelectionAllowed(true);
      setColumnSelectionAllowed(false);
      this.limit = limit;
      this.limitMode = limitMode;
      // In normal mode the old row map is dropped, so row indexes pass through unchanged.
      setModel(new LimitedTableModel(tableData.getSource(),limit,limitMode));
    }
  }


  public DataTable getData() {
    return tableData;
  }


  private void updateColumns() {
    int lineHeight = UIMetrics.getLineHeight();
    if (rowHeightSet == false) {
      // Headers with sub-headers need two lines, e.g. a line height of 16 gives rows of 31 pixels
      // and a viewport of 310 pixels for ten rows.
      if (columnSpec == null || columnSpec.getSubHeaders().isEmpty() == true) {
        setRowHeight(lineHeight);
      } else {
        setRowHeight((lineHeight * 2) - 1);
      }
      setViewportHeight(getRowHeight() * 10);
      rowHeightSet = true;
    }
    if (columnSpec == null || columnSpec.getColumnNames() == null) {
      buildSimpleColumns();
    } else {
      buildRowColumns();
    }
  }


  private void buildRowColumns() {
    // columns defined by the column specification
    TableColumnModel cm = getColumnModel();
    // Save all existing columns
    ArrayList columns = new ArrayList();
    // Existing columns are copied to a list first so removing them does not shift the positions
    // being read.
    for (int i = 0; i < cm.getColumnCount(); i++)
      columns.add(i, cm.getColumn(i));
    // Remove all existing columns so that we can start from scratch
    for (Iterator iter = columns.iterator(); iter.hasNext();)
      cm.removeColumn((TableColumn) iter.next());
    TableColumn tableColumn;
    String header;
    int totalTableWidth = 0;
    if (columnSpec.isListMode() == true) {

      // Transposed Table
      for (int columnCounter = 0; columnCounter < tableData.getRowCount();
           columnCounter++) {
        // Each data row becomes a column 75 pixels wide, headed by its 1-based number, or by a
        // blank when the data is the spec's reference table.
        tableColumn = new TableColumn(columnCounter, 75, cellRenderer,
                                      cellEditor);
        if (tableData != columnSpec.getReferenceTable()) {
          header = new Integer(columnCounter + 1).toString();
        } else {
          header = " ";
        }
        tableColumn.setHeaderValue(header);

        cm.addColumn(tableColumn);
        totalTableWidth = totalTableWidth + tableColumn.getPreferredWidth();
      }

      String[] tableColumns = columnSpec.getColumnNames();
      // View row i maps to the data column index of the spec's column name i, as used by
      // convertRowIndexToModel.
      rowIndexMap = new int[tableColumns.length];
      for (int i = 0; i < tableColumns.length; i++) {
        rowIndexMap[i] = tableData.indexOfColumn(tableColumns[i]);
      }

    } else {
      // normal Table

      String[] tableColumns = columnSpec.getColumnNames();
      int start = 0;
      int end = tableColumns.length;

      // FROM_LIMIT skips the first limit spec columns and UP_TO_LIMIT keeps only the first limit;
      // a limit of 0 shows all.
      if (limit > 0 && limitMode == LimitedTableModel.FROM_LIMIT) {
        start = limit;
      } else if (limit > 0 && limitMode == LimitedTableModel.UP_TO_LIMIT) {
        end = limit;
      }

      for (int i = start; i < end; i++) {
        TableCellRenderer dtcr = getTableHeader().getDefaultRenderer();
        Component comp = dtcr.getTableCellRendererComponent(this,columnSpec.getColumnHeader(i),false,false,0,i);
        // A column is at least as wide as its rendered header, so a narrow spec width never cuts
        // the header text.
        int cWidth = Math.max(comp.getPreferredSize().width,columnSpec.getColumnWidth(i));

        // The model index is shifted back by start, e.g. data column 3 with a FROM_LIMIT of 2
        // becomes model column 1.
        int modelIndex = tableData.indexOfColumn(tableColumns[i]) - start;
        tableColumn = new TableColumn(modelIndex, cWidth,
                                      cellRenderer, cellEditor);
        header = columnSpec.getColumnHeader(i);
        tableColumn.setHeaderValue(header);

        cm.addColumn(tableColumn);
        totalTableWidth = totalTableWidth + tableColumn.getPreferredWidth();
      }
      if (columnSpec.getHiddenColumns() != null) {
        // remove Hidden spalten
        int[] excludeList = columnSpec.getHiddenColumns();
        ArrayList columnList = new ArrayList();
        // All hidden columns are looked up before any removal, so their indices refer to the view
        // positions as built and are not shifted by earlier removals.
        for (int i = 0; i < excludeList.length; i++) {
          columnList.add(getColumnModel().getColumn(excludeList[i]));
          totalTableWidth = totalTableWidth -
              getColumnModel().getColumn(excludeList[i]).getPreferredWidth();
        }
        for (int i = 0; i < excludeList.length; i++) {
          TableColumn col = (TableColumn) columnList.get(i);
          removeColumn(col);
        }
      }
    }

    // Some platforms get a plain centered header renderer that takes its colors and font from the
    // header.
    if (Platform.CURRENT.needsPlainHeaderRenderer() == true) {
      DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row, int column) {
          // Inherit the colors and font from the header component, if there is one
          if (table != null) {
            JTableHeader header = table.getTableHeader();
            if (header != null) {
              setForeground(header.getForeground());
              setBackground(header.getBackground());
              setFont(header.getFont());
            }
          }
          setText((value == null) ? "" : value.toString());

          return this;
        }
      };
      renderer.setHorizontalAlignment(SwingConstants.CENTER);
      getTableHeader().setDefaultRenderer(renderer);
    }

    setPreferredScrollableViewportSize(new Dimension(totalTableWidth,
                                                     getViewportHeight()));
  }


  public int convertRowIndexToModel(int viewRowIndex) {
    // Without a row map, or for a negative index, the view index is returned unchanged.
    if (rowIndexMap == null || viewRowIndex < 0) {
      return viewRowIndex;
    } else {
      int modelIndex = viewRowIndex;
      try {
        modelIndex = rowIndexMap[viewRowIndex];
      } catch (Exception ex) {
        LOG.error("Failure while converting Row-Indexes", ex);
      }
      return modelIndex;
    }
  }


  private void buildSimpleColumns() {
    // columns mode in terms of javax.swing.table
    TableColumn column;
    int totalTableWidth = 0;
    // Keeps the columns the model created and only sets their renderer, editor, header and width
    // from the spec by position.
    for (int loop = 0; loop < getColumnModel().getColumnCount(); loop++) {
      column = getColumnModel().getColumn(loop);

      column.setCellRenderer(cellRenderer);
      column.setCellEditor(cellEditor);
      column.setHeaderValue(columnSpec.getColumnHeader(loop));
      column.setPreferredWidth(columnSpec.getColumnWidth(loop));
      totalTableWidth = totalTableWidth + column.getPreferredWidth();
    }

    // remove hidden columns
    int[] excludeList = columnSpec.getHiddenColumns();
    ArrayList columnList = new ArrayList();
    for (int i = 0; i < excludeList.length; i++) {
      columnList.add(getColumnModel().getColumn(excludeList[i]));
      totalTableWidth = totalTableWidth -
          getColumnModel().getColumn(excludeList[i]).getPreferredWidth();
    }
    for (int i = 0; i < excludeList.length; i++) {
      TableColumn col = (TableColumn) columnList.get(i);
      removeColumn(col);
    }

    setPreferredScrollableViewportSize(new Dimension(totalTableWidth, getViewportHeight()));
  }


  public int getViewportHeight() {
    return viewportHeight;
  }


  public void setViewportHeight(int viewportHeight) {
    this.viewportHeight = viewportHeight;
  }


  public void createDefaultColumnsFromModel() {
    // Reached through JTable whenever columns are created from the model; the spec-based build is
    // used only once setData has set a spec.
    if (columnSpec != null) {
      updateColumns();
    } else {
      super.createDefaultColumnsFromModel();
    }
  }


  public void tableChanged(TableModelEvent e) {
    if (columnSpec != null && columnSpec.isListMode() == true) {
      // In list mode a data row is a column, so any change is passed on as a header-row event,
      // which makes JTable rebuild the columns.
      super.tableChanged(new TableModelEvent( (TableModel) e.getSource(), -1));
    } else {
      super.tableChanged(e);
    }
  }


  public void editCurrentCell() {
    requestFocusInWindow();
    // With no selection both indices are -1 and JTable does not start editing.
    editCellAt(getSelectedRow(), getSelectedColumn());
  }


  public FieldDefinition getColumnSpec() {
    return columnSpec;
  }


  public void destruct(){
    // JTable registers itself as a listener on its model, so this detaches it before the renderer
    // and editor are released.
    getModel().removeTableModelListener(this);
    cellEditor.destruct();
    cellRenderer.destruct();
  }

}
