/*
 * Shows one page of a form document as a zoomable Swing layer pane whose children are report cells
 * bound to nodes of the document. The page is built in two steps: prepare refreshes the document's
 * values, then populate lays the cells out at the current zoom. Activation switches every cell on,
 * collects the focus order and focuses the default field, while deactivation reverses this. Zoom
 * is fixed or fitted to the enclosing scroll pane, whose resizes are followed through a listener
 * that is moved whenever the page changes its place in the component tree. Two inner iterators
 * walk a snapshot of the children, yielding cells, their bound nodes or their tables.
 */
package ch.talterio.jastine.view;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.CellValue;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.Document2;
import ch.talterio.jastine.model.FieldDefinition;
import ch.talterio.jastine.model.FormElementNode;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Row;
import ch.talterio.jastine.view.form.field.FormattedField;
import ch.talterio.jastine.view.form.field.GroupButton;
import ch.talterio.jastine.form.field.InputField;
import ch.talterio.jastine.view.form.field.OverlayField;
import ch.talterio.jastine.form.field.PageRegion;
import ch.talterio.jastine.form.field.ReportCell;
import ch.talterio.jastine.view.form.field.support.FieldSupport;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.Settings;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

public abstract class AbstractFormPage extends JstPdfLayeredPane implements FormPage {

  static final Logger LOG = Logger.getLogger("jastine.gui.JstAbstractVisualFormPage");

  private Font font;
  // 0 = no zoom mode, 1 = fit width, 2 = fit height, 3 = fit best
  private int zoomMode = 0;
  /**
   * Starts from the configured form zoom factor and afterwards holds the last zoom applied through
   * applyZoom.
   */
  private double zoomFactor = Settings.getInstance().getDouble("factor.zoom.formular");

  private FormElementNode binding;
  private Document2 formInstance;
  private FieldDefinition filter = null;
  /**
   * Serves both as the key under which cells are registered as group members in the document and
   * as the page number.
   */
  private int groupIndex = 1;
  /**
   * Built by createFocusPolicy in the constructor; activate refills it from the page and
   * deactivate or destruct empties it.
   */
  protected ComponentFilter focusPolicy;
  private boolean active = false;
  private boolean enabled = true;
  private boolean modified = false;
  private boolean readOnly = false;
  private boolean printMode = false;
  private JScrollPane scrollPane;
  /**
   * Plain stored values, zero until set; nothing in this class reads them.
   */
  private double scaleX = 0;
  private double scaleY = 0;

  /**
   * Re-resolves the enclosing scroll pane each time the page is added to or removed from a
   * container, so a fit mode chosen before the page sat in a scroll pane takes effect once it
   * does.
   */
  private final HierarchyListener hierarchyListener = new HierarchyListener() {
      /* (non-Javadoc)
       * @see java.awt.event.HierarchyListener#hierarchyChanged(java.awt.event.HierarchyEvent)
       */
      public void hierarchyChanged(HierarchyEvent e) {
          if (0 != zoomMode) {
              setScrollPane((JScrollPane) SwingUtilities.getAncestorOfClass(
                      JScrollPane.class,
                      AbstractFormPage.this));
          } else {
              setScrollPane(null);
          }
      }

  };
  /**
   * Recomputes the zoom from the scroll pane's size in the three fit modes and does nothing in
   * mode 0; it reads scrollPane, so it is only registered on a non-null pane.
   */
  private final ComponentListener resizeListener = new ComponentAdapter(){

      private static final int WIDTH_MARGIN = 16;
      private static final int HEIGHT_MARGIN = 16;

      /* (non-Javadoc)
       * @see java.awt.event.ComponentAdapter#componentResized(java.awt.event.ComponentEvent)
       */
      public void componentResized(ComponentEvent e) {
          if (1 == zoomMode){ // fit width
              applyZoom(fitWidthZoom());
          }else if (2 == zoomMode){ // fit height
              applyZoom(fitHeightZoom());
          }else if (3 == zoomMode){ // fit best
            double widthZoom = fitWidthZoom();
            double heightZoom = fitHeightZoom();
              // Takes the smaller zoom so the whole page fits, e.g. page 595x842 in a pane of
              // 800x600 gives about 1.29 by width and 584/842 = 0.69 by height, so 0.69 is used.
              applyZoom(widthZoom > heightZoom ? heightZoom : widthZoom);
          }
      }

    private double fitWidthZoom() {
        // The room taken by a vertical scrollbar is its preferred width, or 16 pixels when the
        // pane has no scrollbar object.
        int margin = (null == scrollPane.getVerticalScrollBar() ? WIDTH_MARGIN : scrollPane.getVerticalScrollBar().getPreferredSize().width);
          double width = getPageWidth();
          double height = getPageHeight();
          // A fixed 16 pixel margin is always taken off each side of the pane before any scrollbar
          // room.
          double pane_w = scrollPane.getWidth() - WIDTH_MARGIN;
          double pane_h = scrollPane.getHeight() - HEIGHT_MARGIN;

          switch (scrollPane.getVerticalScrollBarPolicy()){
              case JScrollPane.VERTICAL_SCROLLBAR_ALWAYS:
                  pane_w -= margin;
              break;
              case JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED:
                  // Berechnen der reellen Höhe bei Anpassen der Breite.
                  // Wenn diese größer als die der Scrollpane ist, ergiebt
                  // sich ein vertikaler Scrollbalken als Konsequenz
                  if (((pane_w / width) * height) > pane_h){
                      pane_w -= margin;
                  }
              break;
          }
          // Example: pane width 800 gives 784 after the margin; with a 17 pixel scrollbar that is
          // needed, 767 / 595 gives a zoom of about 1.29.
          return pane_w/width;
    }

    private double fitHeightZoom() {
        // Same calculation as fitWidthZoom with the roles swapped: the horizontal scrollbar's
        // preferred height is taken from the pane height when that scrollbar would show.
        int margin = (null == scrollPane.getHorizontalScrollBar() ? HEIGHT_MARGIN : scrollPane.getHorizontalScrollBar().getPreferredSize().height);
          double width = getPageWidth();
          double height = getPageHeight();
          double pane_w = scrollPane.getWidth() - WIDTH_MARGIN;
          double pane_h = scrollPane.getHeight() - HEIGHT_MARGIN;

          switch (scrollPane.getHorizontalScrollBarPolicy()){
              case JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS:
                  pane_h -= margin;
              break;
              case JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED:
                  // Berechnen der reellen Breite bei Anpassen der Höhe.
                  // Wenn diese größer als die der Scrollpane ist, ergiebt
                  // sich ein horizontaler Scrollbalken als Konsequenz
                  if (((pane_h / height) * width) > pane_w){
                      pane_h -= margin;
                  }
              break;
          }
          return pane_h/height;
    }

  };



  /**
   * groupIndex is unboxed, so a null value throws here; a null form instance leaves the binding
   * null.
   */
  public AbstractFormPage(Document2 formInstance, Integer groupIndex) {
    this.formInstance = formInstance;
    this.groupIndex = groupIndex;
    setBinding(formInstance != null ? formInstance.getNode() : null);
    // Making the page a focus cycle root keeps Tab navigation inside the page under the page's own
    // traversal policy.
    setFocusCycleRoot(true);
    focusPolicy = createFocusPolicy();
    setFocusTraversalPolicy(focusPolicy);

    addHierarchyListener(hierarchyListener);
  }


  /* Factory method for creating custom focus policies. Subclasses should extend this
     method and install a more specific focuspolicy during page-creation. */
  protected ComponentFilter createFocusPolicy() {
    return new ComponentFilter();
  }


  // Lifecycle stuff _________________________________________________________________________________


  public void onOpen() {

  }


  /**
   * activate this form
   */
  public void activate() {
    // Cells are activated only on the first call after a deactivation, but the focus order is
    // collected and the focus requested on every call.
    if (!isActive()) {
      Iterator iter = ownComponents();
      while (iter.hasNext()){
        ((ReportCell)iter.next()).activate();
      }
      active = true;
    }
    focusPolicy.collect(this);
    Component c = getFocusTraversalPolicy().getDefaultComponent(this);
    if (c!= null){
      if (!getFocusTraversalPolicy().getDefaultComponent(this).requestFocusInWindow()){
        LOG.warn("Forminstance: " + formInstance +
                 " Could not set Focus while calling requestFocusInWindow().");
      }
      // Text fields get their whole content selected so typing replaces it, while a text area only
      // gets its caret at the end; a formatted field has its current text set again before that.
      if (c instanceof JTextComponent){
        if (c instanceof FormattedField){
          ((JTextComponent)c).setText(((JTextComponent)c).getText());
        }
        if (c instanceof JTextArea){
          JTextArea t = (JTextArea)c;
          t.setCaretPosition(t.getText().length());
        }else{
          ((JTextComponent)c).selectAll();
        }
      }
    }else{
      LOG.warn("Cannot set Focus. FocusTraversalPolicy has no Default Component.");
    }
  }


  public void deactivate() {
    // Calling this on an inactive page does nothing, so the focus policy is only cleared here when
    // the page was active.
    if (isActive()) {
      Iterator iter = ownComponents();
      while (iter.hasNext()){
        ((ReportCell)iter.next()).deactivate();
      }
      focusPolicy.clear();
      active = false;
    }
  }


  public boolean isActive() {
    return active;
  }


  // Field groups ____________________________________________________________________________________


  public void addItem(ReportCell item) {
    // Ungrouped cells are ignored, and grouped ones only reach the document when the page is
    // active.
    if (item.isGrouped()) {
      addToGroup( (Component) item);
    }
  }


  /**
   * Put input field on docuemnt's field-group data
   */
  public void addToGroup(Component item) {
    // Registers the cell's field number and, when bound, the number of its bound node as members
    // of this page's group; cells with a field number of zero or less and any call on an inactive
    // page are skipped.
    if (isActive() && item instanceof ReportCell) {
      if (((ReportCell) item).getFieldNumber()>0){
        getFormInstance().addGroupMember(getGroupIndex(), (((ReportCell) item).getFieldNumber()));
        if (((ReportCell) item).getBoundNode() != null) {
          getFormInstance().addGroupMember(getGroupIndex(), (((ReportCell)item).getBoundNode().getNumber()));
        }
      }
    }
  }


  /**
   * Components bound to rows of tables excluded by this filter are hidden.
   */
  public void setFilter(FieldDefinition filter) {
    this.filter = filter;
  }


  public FieldDefinition getFilter() {
    return this.filter;
  }


  public Component asComponent() {
    return this;
  }


  public Document2 getFormInstance() {
    return formInstance;
  }


  public int getGroupIndex() {
    return groupIndex;
  }


  /**
   * The page of the form, counted from 1.
   */
  public int getPageNumber() {
    return groupIndex;
  }


  public void groupRadioButtons() {
    createButtonGroups();
  }


  /**
   * Puts the group buttons of the page into button groups by their group name.
   */
  public void createButtonGroups() {
    // Buttons are gathered in a map from group name to list, so each distinct name yields one
    // ButtonGroup and selecting a button clears the others with the same name; buttons without a
    // name stay independent.
    Iterator iter = ownComponents();
    HashMap groups = new HashMap();
    while (iter.hasNext()) {
      ReportCell cell = (ReportCell) iter.next();
      if (cell.getInnerComponent() instanceof GroupButton) {
        GroupButton button = (GroupButton) cell.getInnerComponent();
        if (button.getGroupName() != null) {
          Vector members = (Vector) groups.get(button.getGroupName());
          if (members == null) {
            members = new Vector();
          }
          members.addElement(button);
          groups.put(button.getGroupName(), members);
        }
      }
    }
    for (Iterator groupIter = groups.values().iterator(); groupIter.hasNext();) {
      Vector members = (Vector) groupIter.next();
      ButtonGroup group = new ButtonGroup();
      for (int i = 0; i < members.size(); i++) {
        group.add((GroupButton) members.elementAt(i));
      }
    }
    FieldSupport.register(this);
  }


  // Components and bindings _________________________________________________________________________


  /**
   * reset all child-components values.
   */
  public void resetFields() {
    Iterator iter = ownComponents();
    while (iter.hasNext()) {
      ((ReportCell) iter.next()).reset();
    }
  }


  /**
   * Iterates over all report cells that were added to the page.
   */
  public Iterator ownComponents() {
    // Yields every ReportCell child, bound or not; the other children are skipped.
    return new ComponentIterator(true);
  }


  /**
   * Iterates over the bindings of all report cells within this page.
   */
  public Iterator bindings() {
    // Yields the bound node of every cell in child order; cells without a binding are skipped.
    return new BindingIterator(false);
  }


  /**
   * Iterates over the report cells that are not bound to a cell value.
   */
  public Iterator allComponents() {
    return new ComponentIterator(false);
  }


  /**
   * Iterates over the tables (DataTable) whose cell values are bound
   * to report cells of this page, each table once.
   */
  public Iterator groupBindings() {
    // Only a change of table against the previously yielded one starts a new entry, e.g. cells
    // bound in the order A, A, B give A then B.
    return new BindingIterator(true);
  }


  public Iterator componentsFor(DataTable table){
    // Yields only the cells bound to a cell value whose row belongs to the given table.
    return new ComponentIterator(table);
  }


  // Building the page _______________________________________________________________________________


  /**
   * The steps of the page dialog: the content, then the layout.
   */
  public void prepare() {
    loadContent();
  }


  public void populate() {
    layoutPage();
  }


  public void setPrintMode(boolean print) {
    printMode = print;
  }


  /**
   * Brings the calculated values of the document up to date; the cells follow their contents.
   */
  public void loadContent() {
    if (formInstance != null) {
      formInstance.refresh();
    }
  }


  /**
   * Lays the cells out at the current zoom; in print mode at zoom 1, in the points of the page.
   */
  public void layoutPage() {
    // Printing forces zoom 1, which also switches to fixed zoom and detaches the scroll pane; the
    // regions are rescaled in either case.
    if (printMode) {
      setZoom(1.0);
    }
    refreshChildren();
  }


  /**
   * In print mode only the first row of the paged table stays on the page: the printer binds it
   * to each row in turn and moves it down.
   */
  public void prepareRows() {
    // Applies only in print mode with a filter whose table is found in the document; otherwise
    // nothing is removed.
    DataTable table = printMode && getFilter() != null ? getFilter().findTable(formInstance) : null;
    if (table != null) {
      // The iterator works on a copy of the child array, so removing cells inside the loop does
      // not disturb it.
      Iterator iter = componentsFor(table);
      while (iter.hasNext()) {
        ReportCell cell = (ReportCell) iter.next();
        // Cells of row 0 stay, all cells of later rows are removed and destructed.
        if (table.indexOfRow((Row) cell.getContent().getRow()) > 0) {
          remove((Component) cell);
          if (cell instanceof Destructible) {
            ((Destructible) cell).destruct();
          }
        }
      }
    }
  }


  public boolean isHeaderHidden() {
    return false;
  }


  public boolean isFooterHidden() {
    return false;
  }


  /**
   * The shift of the page on paper, in millimetres.
   */
  public double getOffsetX() {
    return 0;
  }


  public double getOffsetY() {
    return 0;
  }

  /**
   * Adds a component to the page.
   */
  public Component add(Component comp) {
    // Cells that are not applicable are destructed and never added, and the caller gets null
    // instead of the component.
    if (comp instanceof ReportCell && !((ReportCell) comp).isApplicable()) {
      if (comp instanceof Destructible){
        ((Destructible)comp).destruct();
      }
      return null;
    }
    // Hide multi entries
    FieldDefinition col = getFilter();
    if (col == null) {
      // Without a filter, input fields wrapping an overlay field go to the overlay layer and
      // everything else to the default layer.
      if (comp instanceof InputField && ((InputField) comp).getInnerComponent()  instanceof OverlayField) {
        super.add(comp, OVERLAY_LAYER);
      } else {
        super.add(comp);
      }
    } else {
      // With a filter set every added component must be a ReportCell, as it is cast here without a
      // check.
      FormElementNode binding = ((ReportCell) comp).getBoundNode();
      if (binding != null) {
        FormElementNode parent = binding.getParent();
        // A cell is hidden when its bound node sits in a row of a table whose name the filter
        // hides; it is still added, only invisible.
        if (parent != null && parent instanceof Row &&
            col.hidesTable(((DataTable) parent.getParent()).getName())) {
          comp.setVisible(false);
        }
      }
      super.add(comp);
    }
    return comp;
  }


  public void onCellClicked(ReportCell cell) {

  }


  public void onCellAction(ReportCell cell) {

  }


    @Override
    public void destruct() {
        // The scroll pane is detached first so that no resize event can rescale the page while it
        // is being torn down.
        setScrollPane(null);
        deactivate();
        // Cleared again because deactivate only clears the policy when the page was active.
        focusPolicy.clear();
        setFocusTraversalPolicy(null);
        // Children are destructed before removeAll so that each one can still release what it
        // holds while attached.
        Component[] comps = getComponents();
        for (int i = 0; i < comps.length; i++){
            if (comps[i] instanceof Destructible){
                ((Destructible)comps[i]).destruct();
            }
        }
        removeAll();
        super.destruct();
    }


  // Zoom ______________________________________________________________________________________________


  private void setScrollPane(JScrollPane pane) {
    // Moves the resize listener from the old pane to the new one, then runs it once so the fit
    // zoom matches the pane at once; the null event is never read.
    if (null != scrollPane) {
      scrollPane.removeComponentListener(resizeListener);
    }
    scrollPane = pane;
    if (null != scrollPane) {
      scrollPane.addComponentListener(resizeListener);
      resizeListener.componentResized(null);
    }
  }


  public void setZoomMode(int mode) {
    zoomMode = mode;
    if (0 != zoomMode){
        // When the page is not yet inside a scroll pane this leaves it null, and the hierarchy
        // listener picks the pane up later.
        setScrollPane((JScrollPane) SwingUtilities.getAncestorOfClass(
                  JScrollPane.class,
                  this));
        }else{
            setScrollPane(null);
      }
    }

  public int getZoomMode() {
    return zoomMode;
  }


  /**
   * A zoom of zero or less switches to fit width.
   */
  public void setZoom(double zoom) {
    // A positive zoom switches to fixed mode before being applied, so the page no longer follows
    // the scroll pane's size.
    if (zoom <= 0.0) {
      setZoomMode(1);
    } else {
      setZoomMode(0);
      applyZoom(zoom);
    }
  }

  private void applyZoom(double zoom) {
      // An unchanged zoom returns early, so fonts are not derived again and the regions are not
      // rescaled.
      if (zoom == getZoom()){
          return;
      }
      super.setZoom(zoom);
      setZoomFactor(zoom);
      Font font = TaxManager.getInstance().getDataElements().getDefaultFont();
      // The page font is the default font scaled by the zoom, e.g. 10 points at zoom 1.5 gives 15
      // points; until a zoom is applied or setFont is called the font stays null.
      this.font = font.deriveFont(font.getSize()*(float)getZoomFactor());
      refreshChildren();
      repaint();
  }


  /**
   * When the page gets zoomed its child regions must also be notified.
   */
  public void refreshChildren() {
    // Only PageRegion children are rescaled; other components keep their size.
    Component[] comps = getComponents();
    for (int i = 0; i < comps.length; i++) {
      if (comps[i] instanceof PageRegion) {
        ((PageRegion)comps[i]).rescale();
      }
    }
  }


  public double getZoomFactor(){
    return this.zoomFactor;
  }


  private void setZoomFactor(double factor){
    this.zoomFactor = factor;
  }

public FormElementNode getBinding() {
    return binding;
  }

  public void setBinding(FormElementNode binding){
    this.binding = binding;
  }



  // Font ____________________________________________________________________________________________


  public Font getFont() {
    return font;
  }

  public void setFont(Font font){
    this.font = font;
  }


  // Utility ________________________________________________________________________


  public boolean isModified() {
    return modified;
  }


  public boolean isInputEnabled() {
    return enabled;
  }


  public void setModified(boolean modified) {
    this.modified = modified;
  }


  public void setInputEnabled(boolean enabled) {
    this.enabled = enabled;
  }


  public boolean isReadOnly(){
    return readOnly;
  }


  public void setReadOnly(boolean enabled){
    readOnly = enabled;
  }


  public void setScaleX(double d) {
    scaleX = d;
  }


  public double getScaleX() {
    return scaleX;
  }


  public void setScaleY(double d) {
    scaleY = d;
  }


  public double getScaleY() {
    return scaleY;
  }


  //**********************************************************************************************
  // ComponentIterator  ____________________________________________________________
  //**********************************************************************************************


  private class ComponentIterator
  implements java.util.Iterator {

    /**
     * Position in the children array of the next child still to be checked.
     */
    int index = 0;
    /**
     * The cell found ahead by hasNext and not yet handed out by next.
     */
    ReportCell current = null;
    boolean includeBound = true;
    DataTable groupFilter = null;
    Component[] children = null;

    public ComponentIterator(boolean includeBound) {
      // Takes a copy of the children at construction, so components added or removed later are not
      // seen.
      children = getComponents();
      this.includeBound = includeBound;
    }


    public ComponentIterator(DataTable groupFilter) {
      this(true);
      this.groupFilter = groupFilter;
    }



    public void remove() {
    }


    public boolean hasNext() {
      // Advances until a matching cell is found or the array is exhausted; repeated calls without
      // next keep the same current cell.
      while (this.current == null && index < children.length) {
        Component child = this.children[index];
        if (child instanceof ReportCell) {
          this.current = (ReportCell) child;
          if (this.includeBound == true){
            if (groupFilter != null){
              // With a table filter, only cells bound to a cell value whose row's parent is that
              // table are kept.
              if (this.current.getBoundNode() instanceof CellValue){
                if (this.current.getBoundNode().getParent().getParent() == this.groupFilter){
                  this.current = (ReportCell) child;
                }else{
                  this.current = null;
                }
              }else{
                this.current = null;
              }
            }else{
              this.current = (ReportCell) child;
            }
          } else if (this.current.getBoundNode() instanceof CellValue){
            this.current = null;
          }
        }
        index++;
      }
      if (this.current != null) {
        return true;
      }
      return false;
    }


    public Object next() {
      if (hasNext()) {
        ReportCell next = this.current;
        this.current = null;
        return next;
      }
      // Returns null when no element is left instead of throwing.
      return null;
    }
  }


  //**********************************************************************************************
  // BindingIterator  ____________________________________________________________
  //**********************************************************************************************


  private class BindingIterator
  implements java.util.Iterator {

    ComponentIterator childIterator;
    ModelNode current = null;
    boolean groupMode = false;
    /**
     * The table yielded last in group mode, used to skip cells of the same table that follow it.
     */
    DataTable lastGroup = null;

    public BindingIterator(boolean groupMode) {
      this.childIterator = new ComponentIterator(true);
      this.groupMode = groupMode;
    }


    public void remove() {
    }


    public boolean hasNext() {
      while (this.current == null && this.childIterator.hasNext()) {
        current = ((ReportCell) this.childIterator.next()).getBoundNode();
        if (this.groupMode == true) {
          // In group mode only cell values count, and only when their table differs from the
          // previous one.
          if (this.current instanceof CellValue &&
              this.current.getParent().getParent() != this.lastGroup) {
            this.lastGroup = ((DataTable)this.current.getParent().getParent());
          } else {
            this.current = null;
          }
        }
      }
      if (this.current != null) {
        return true;
      }
      return false;
    }


    public Object next() {
      if (hasNext()) {
        FormElementNode next;
        if (this.groupMode == true){
          // In group mode the table, two levels above the cell value, is returned instead of the
          // cell value itself.
          next = (FormElementNode) this.current.getParent().getParent();
        } else {
          next = (FormElementNode) this.current;
        }
        this.current = null;
        return next;
      }
      return null;
    }

  }

}
