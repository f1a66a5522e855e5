package ch.talterio.jastine.view;

import ch.talterio.jastine.CellLookup;
import ch.talterio.jastine.form.field.ReportCell;
import ch.talterio.jastine.model.Document2;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Focus policy of a form page. It collects the focusable editors of the page in the order of the
 * page's children when the page is activated, and again when it is asked about a component it did
 * not collect; the first one is the default component. Tab and Shift-Tab follow that order, and
 * the FocusNavigator finishes a field group before the next one is entered.
 */
public class ComponentFilter extends FocusTraversalPolicy {

  /** The focusable editors, in page order. */
  private final List candidates = new ArrayList();
  private final FocusNavigator navigator = new FocusNavigator(this);
  private final SwingPolicy swingPolicy = new SwingPolicy();

  /**
   * Collects the editors of the page that can take the focus. A component that takes it is
   * collected as a whole; a container that does not is searched.
   */
  public void collect(Container page) {
    candidates.clear();
    gather(page);
  }


  private void gather(Container container) {
    Component[] children = container.getComponents();
    for (int i = 0; i < children.length; i++) {
      if (swingPolicy.accepts(children[i])) {
        candidates.add(children[i]);
      } else if (children[i] instanceof Container && children[i].isVisible()) {
        gather((Container) children[i]);
      }
    }
  }


  public void clear() {
    candidates.clear();
  }


  /**
   * True for a collected editor, or for a child of the page that holds one.
   */
  public boolean accept(Component c) {
    return editorOf(c) != null;
  }


  /**
   * The collected editor that is c or lies within c, or null.
   */
  private Component editorOf(Component c) {
    for (int i = 0; i < candidates.size(); i++) {
      Component candidate = (Component) candidates.get(i);
      if (candidate == c || (c instanceof Container && ((Container) c).isAncestorOf(candidate))) {
        return candidate;
      }
    }
    return null;
  }


  /**
   * The position of the collected editor that is c, holds c or lies within c, or -1.
   */
  private int indexOf(Component c) {
    for (int i = 0; i < candidates.size(); i++) {
      Component candidate = (Component) candidates.get(i);
      if (candidate == c || (candidate instanceof Container && ((Container) candidate).isAncestorOf(c))
          || (c instanceof Container && ((Container) c).isAncestorOf(candidate))) {
        return i;
      }
    }
    return -1;
  }


  /**
   * The position among the children of the page of the child that holds c, or -1.
   */
  private static int childIndex(Container page, Component c) {
    for (int i = 0; i < page.getComponentCount(); i++) {
      Component child = page.getComponent(i);
      if (child == c || (child instanceof Container && ((Container) child).isAncestorOf(c))) {
        return i;
      }
    }
    return -1;
  }


  public Component getComponentAfter(Container page, Component c) {
    int index = find(page, c);
    if (index < 0) {
      return getFirstComponent(page);
    }
    Component defFoc = (Component) candidates.get((index + 1) % candidates.size());
    Component target = navigator.nextFocusable(page, c, defFoc, childIndex(page, c));
    // A redirect names a child of the page: its editor takes the focus.
    return navigator.consumeSkip() ? defFoc : editorOf(target);
  }


  public Component getComponentBefore(Container page, Component c) {
    int index = find(page, c);
    if (index < 0) {
      return getLastComponent(page);
    }
    Component defFoc = (Component) candidates.get((index + candidates.size() - 1) % candidates.size());
    Component target = navigator.previousFocusable(page, c, defFoc, childIndex(page, c));
    return navigator.consumeSkip() ? defFoc : editorOf(target);
  }


  /**
   * The position of c. A page that was not shown yet when it was collected is collected again.
   */
  private int find(Container page, Component c) {
    if (indexOf(c) < 0) {
      collect(page);
    }
    return indexOf(c);
  }


  public Component getFirstComponent(Container page) {
    if (candidates.isEmpty()) {
      collect(page);
    }
    return candidates.isEmpty() ? null : (Component) candidates.get(0);
  }


  public Component getLastComponent(Container page) {
    if (candidates.isEmpty()) {
      collect(page);
    }
    return candidates.isEmpty() ? null : (Component) candidates.get(candidates.size() - 1);
  }


  /**
   * The field of the element that the page was opened at (TaxManager stores it with the page's
   * document), else the first field.
   */
  public Component getDefaultComponent(Container page) {
    Component first = getFirstComponent(page);
    Document2 document = ((FormPage) page).getFormInstance();
    String element = document == null ? null : document.getElement(((FormPage) page).getPageNumber());
    for (int i = 0; element != null && i < candidates.size(); i++) {
      ReportCell cell = CellLookup.findCell((Component) candidates.get(i));
      if (cell != null && cell.getContent() != null && element.equals(cell.getContent().getKey())) {
        return (Component) candidates.get(i);
      }
    }
    return first;
  }


  /**
   * Swing's own test of a component that takes the focus: shown, enabled, focusable, and an
   * editor rather than a plain panel.
   */
  private static class SwingPolicy extends LayoutFocusTraversalPolicy {
    boolean accepts(Component c) {
      return !(c instanceof ReportCell) && accept(c);
    }
  }
}
