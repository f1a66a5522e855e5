package ch.talterio.jastine.view;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.field.ComboField;
import ch.talterio.jastine.form.field.DatePickerField;
import ch.talterio.jastine.form.field.IconButton;
import ch.talterio.jastine.form.field.InputField;
import ch.talterio.jastine.form.field.SwitchField;
import ch.talterio.jastine.form.field.TextField;
import ch.talterio.jastine.form.field.ValueEditor;
import ch.talterio.jastine.form.field.WrappedTextField;
import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.Document2;
import ch.talterio.jastine.model.FieldDefinition;
import ch.talterio.jastine.model.FormElementNode;
import ch.talterio.jastine.view.form.field.GroupButton;
import ch.talterio.jastine.view.form.field.support.FieldHolder;
import ch.talterio.jastine.view.form.field.support.FieldMenuSource;

import java.awt.Component;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

/**
 * Page of a form as the model definition describes it: the PDF background of the page, and above
 * it a field for each cell of the document that stands on the page, at the rectangle of its
 * definition (InputField coordinates). The rows of a table follow each other at the row distance
 * of the table; as many rows as the page holds are shown, and resetFields follows the rows the
 * table has now. Each table has a holder on the page that gives its fields the table's menu.
 */
public class DefinitionPage extends AbstractFormPage {

  public DefinitionPage(Document2 document, Integer page) {
    super(document, page);
    String background = document.getRecord().getPageDescriptor(page.intValue()).getBackground();
    URL url = background != null && background.length() > 0 ? TaxManager.getInstance().findResource(background) : null;
    if (url != null) {
      loadPrimary(url);
    } else if (background != null && background.length() > 0) {
      LOG.warn("Background of page " + page + " not found: " + background);
    }
    placeFields(document.getRecord().getFields(), document.getNode(), page.intValue());
  }


  /**
   * The main view shows the page at the zoom of the form settings; 0 fits the page width.
   */
  public void onOpen() {
    setZoom(getZoomFactor());
  }


  private void placeFields(List definitions, FormElementNode node, int page) {
    Iterator iter = definitions.iterator();
    while (iter.hasNext()) {
      FieldDefinition definition = (FieldDefinition) iter.next();
      FormElementNode child = node.getChild(definition.getKey());
      if (definition.isGroup()) {
        placeFields(definition.getChildren(), child, page);
      } else if (definition.isTable()) {
        // A table without a page stands on the first page.
        if (Math.max(definition.getPage(), 1) == page) {
          if (definition.getFirstPageRows() > 0) {
            setFilter(definition);
          }
          placeRows(definition, (DataTable) child);
        }
      } else if (definition.getPage() == page && definition.getBounds() != null) {
        place(definition, (CellContent) child, definition.getBounds(), new ArrayList());
      }
    }
  }


  private void placeRows(FieldDefinition table, DataTable data) {
    TableHolder holder = new TableHolder(table, data);
    placeRows(holder);
    // not a report cell, so it is added past the filter of add(Component)
    add(holder, JLayeredPane.DEFAULT_LAYER);
  }


  /**
   * Places the fields of the rows the table has gained, up to the first page rows, and removes
   * those of the rows it has lost; true if it changed any.
   */
  private boolean placeRows(TableHolder holder) {
    FieldDefinition table = holder.definition;
    int rows = holder.table.getRowCount();
    if (table.getFirstPageRows() > 0) {
      rows = Math.min(rows, table.getFirstPageRows());
    }
    boolean changed = holder.rows.size() != rows;
    while (holder.rows.size() > rows) {
      Iterator fields = ((List) holder.rows.remove(rows)).iterator();
      while (fields.hasNext()) {
        InputField field = (InputField) fields.next();
        remove(field);
        field.destruct();
      }
    }
    for (int row = holder.rows.size(); row < rows; row++) {
      List fields = new ArrayList();
      Iterator columns = table.getChildren().iterator();
      while (columns.hasNext()) {
        FieldDefinition column = (FieldDefinition) columns.next();
        Rectangle rect = column.getBounds();
        if (rect != null) {
          rect.translate(0, row * table.getFirstPageOffset());
          place(column, (CellContent) holder.table.getCellByColumn(row, column.getKey()), rect, fields);
        }
      }
      holder.rows.add(fields);
    }
    return changed;
  }


  /**
   * Shows the rows each table has now before the fields are bound to them again.
   */
  public void resetFields() {
    boolean changed = false;
    Component[] children = getComponents();
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof TableHolder) {
        changed |= placeRows((TableHolder) children[i]);
      }
    }
    // new fields take the zoom and, like removed ones, change the focus order
    if (changed) {
      refreshChildren();
      if (isActive()) {
        focusPolicy.collect(this);
      }
    }
    super.resetFields();
    repaint();
  }


  /**
   * A field bound to the cell: a radio button or a switch for yes/no, a date picker for dates, a
   * choice for cells with a value list, a multi-line or a single line text field. Numbers are
   * printed right-aligned. A cell with an action may have a button that runs it, which is not
   * printed. The title of the definition is the caption, which the guide is searched for.
   */
  private void place(FieldDefinition definition, CellContent content, Rectangle rect, List placed) {
    if (content == null) {
      return;
    }
    ValueEditor editor;
    if (definition.getRadioGroup() != null) {
      editor = new GroupButton(definition.getRadioGroup());
    } else if (content.getDatatype() == 4) {
      editor = new SwitchField();
    } else if (content.getDatatype() == 1) {
      editor = new DatePickerField();
    } else if (content.getFunctionName() != null) {
      editor = new ComboField();
    } else if (definition.isMultiLine()) {
      editor = new WrappedTextField();
    } else {
      editor = new TextField();
    }
    place(editor, content, rect, content.getDatatype() == 3 ? 1 : 0, definition.getTitle(), placed);
    if (definition.getButtonBounds() != null && content.getActions() != null) {
      IconButton button = new IconButton(null, null);
      button.setAction(content.getActions()[0]);
      place(button, content, definition.getButtonBounds(), 128, definition.getTitle(), placed);
    }
  }


  private void place(ValueEditor editor, CellContent content, Rectangle rect, int flags, String caption, List placed) {
    InputField field = new InputField(rect);
    field.setFlags(flags);
    field.setCaption(caption);
    field.setEditor(editor);
    field.setCellContent(content);
    if (add(field) != null) {
      field.initEditor();
      placed.add(field);
    }
  }


  /**
   * An invisible child of the page that supplies the menu of a table's fields.
   */
  private static class TableHolder extends JComponent implements FieldHolder {

    private final FieldDefinition definition;

    private final DataTable table;

    /** The fields placed for each row, in row order. */
    private final List rows = new ArrayList();

    private final FieldMenuSource menuSource;

    TableHolder(FieldDefinition definition, DataTable table) {
      this.definition = definition;
      this.table = table;
      this.menuSource = new FieldMenuSource(table);
      setVisible(false);
    }

    public DataTable getDataTable() {
      return table;
    }

    public FieldMenuSource getMenuSource() {
      return menuSource;
    }
  }
}
