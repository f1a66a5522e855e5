package ch.talterio.jastine.view;

import ch.talterio.jastine.form.field.ReportCell;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.Document2;
import ch.talterio.jastine.model.FieldDefinition;
import ch.talterio.jfw.Destructible;

import java.awt.Component;
import java.awt.Font;
import java.util.Iterator;

/**
 * One page of a form, on screen or in print, built for a document and a page index counted
 * from 1. Implementations are components (JstPdfLayeredPanes) whose children are ReportCells.
 */
public interface FormPage extends Destructible {

  // life cycle
  public void onOpen();

  public void groupRadioButtons();

  public void activate();

  public void deactivate();

  public void resetFields();

  public void prepare();

  public void populate();

  public void setPrintMode(boolean print);

  public void loadContent();

  public void layoutPage();

  public void prepareRows();

  // identity
  public Document2 getFormInstance();

  public int getPageNumber();

  public int getGroupIndex();

  public Component asComponent();

  // fields and tables
  public FieldDefinition getFilter();

  public void addItem(ReportCell cell);

  public void onCellClicked(ReportCell cell);

  public void onCellAction(ReportCell cell);

  public Iterator ownComponents();

  public Iterator allComponents();

  public Iterator groupBindings();

  public Iterator componentsFor(DataTable table);

  // layout and print
  public double getZoom();

  public Font getFont();

  public boolean isHeaderHidden();

  public boolean isFooterHidden();

  public double getOffsetX();

  public double getOffsetY();
}
