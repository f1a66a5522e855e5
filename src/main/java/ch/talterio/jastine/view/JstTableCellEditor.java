/*
 * Supplies the in-place editor for cells of a FormTable. For each edit it asks a factory for a
 * field editor bound to the cell's CellContent, may add a second editor for a linked column, and
 * wraps both in a ComponentWrapper. While editing it observes the cell elements so that model
 * changes are pushed back into the components, and it listens to keys, mouse and focus for
 * navigation, context menus, the calculator, help and auto/manual toggling. stopCellEditing
 * validates dirty editors against their cells, then either ends editing or sends focus back to the
 * failing editor. The fields hold the current edit's state, so getTableCellEditorComponent must
 * run before the other methods.
 */
package ch.talterio.jastine.view;

import ch.talterio.jastine.HelpTopic;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.CalculatedValue;
import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.model.ColumnMappedTableSource;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.FieldDefinition;
import ch.talterio.jastine.model.FormElementNode;
import ch.talterio.jastine.model.NumericValue;
import ch.talterio.jastine.model.StringValue;
import ch.talterio.jastine.model.TableSource;
import ch.talterio.jastine.types.LookupValue;
import ch.talterio.jastine.view.form.field.ButtonFieldEditor;
import ch.talterio.jastine.view.form.field.CheckEditor;
import ch.talterio.jastine.view.form.field.ChoiceFieldEditor;
import ch.talterio.jastine.view.form.field.DateTextField;
import ch.talterio.jastine.view.form.field.FieldEditor;
import ch.talterio.jastine.form.field.InputField;
import ch.talterio.jastine.view.form.field.LookupField;
import ch.talterio.jastine.view.form.field.NumberDateField;
import ch.talterio.jastine.view.form.field.SwitchFieldEditor;
import ch.talterio.jastine.view.form.field.TextAreaEditor;
import ch.talterio.jastine.view.form.field.TextFieldEditor;
import ch.talterio.jastine.view.form.field.border.BorderedComponent;
import ch.talterio.jastine.view.form.field.border.EditorBorder;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.gui.DateChooser;
import ch.talterio.jfw.gui.DateEditField;
import ch.talterio.jfw.swing.DateInput;
import ch.talterio.jfw.gui.DateLabel;
import ch.talterio.jfw.gui.DirtyAware;
import ch.talterio.jfw.gui.JfwCheckBox;
import ch.talterio.jfw.swing.FormComboBox;
import ch.talterio.jfw.gui.JfwDialog;
import ch.talterio.jfw.gui.JfwFrame;
import ch.talterio.jfw.swing.ActionMenuItem;
import ch.talterio.jfw.swing.ContextMenu;
import ch.talterio.jfw.gui.JfwTextField;
import ch.talterio.jfw.swing.ValidationPopup;
import ch.talterio.jfw.swing.BaseAction;
import ch.talterio.jfw.gui.ToggleableField;
import ch.talterio.jfw.gui.ToolDialog;
import ch.talterio.jfw.gui.ValueField;
import ch.talterio.jfw.tools.Calculator;
import ch.talterio.jfw.tools.DateConverter;
import ch.talterio.jfw.util.date.CalendarDate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

/**
 * One instance serves many edits: each call to getTableCellEditorComponent overwrites the per-edit
 * fields, and cancel or a successful stop releases the observers and destructs the child editors
 * of that edit.
 */
public class JstTableCellEditor extends DefaultCellEditor implements TableCellEditor, ActionListener, Observer, FocusListener, Destructible {
	static final Logger logger = Logger.getLogger("jastine.gui.JstTableCellEditor");
	private DataTable dataSource;
	private TableSource model;
	private CellContent element;
	private CellContent secondElement;
	private Component editorComponent;
	private Component secondEditorComponent;
	private ComponentWrapper editorPanel;
	private FormTable table;
	private FieldDefinition formContext;
	/**
	 * Re-entrance guard. A call made while a stop is running, or while the refocus after a failed
	 * validation is still queued, returns false at once.
	 */
	private boolean stopping = false;
	/**
	 * Set when validation fails. The next focusGained on an editor clears it and reselects the
	 * text of the first editor.
	 */
	private boolean pendingFocus = false;
	private CellEditorFactory editorFactory = null;
	
	public JstTableCellEditor() {
		super(new JFormattedTextField());
		// A single click starts editing instead of the default double click.
		setClickCountToStart(1);
	}
		
	public Component getTableCellEditorComponent(JTable jtable, Object value, boolean isSelected, int row, int column) {
		int viewColumn = column;
		// The model column locates the cell. The view column goes to the factory and is remapped
		// there only for ColumnMappedTableSource models.
		int modelColumn = jtable.convertColumnIndexToModel(column);
		int modelRow = ((FormTable) jtable).convertRowIndexToModel(row);
		this.table = ((FormTable) jtable);
		// A fresh wrapper per edit; createEditorComponent passes it to the factory as the editors'
		// parent.
		this.editorPanel = new ComponentWrapper();
		dataSource = ((FormTable) jtable).getData();
		model = (TableSource)jtable.getModel();
		FormElementNode node = model.getCell(modelRow, modelColumn);
		// The field definition comes from the table data's definition key. It supplies the
		// linked-field map, and on first use it picks the factory class.
		formContext = TaxManager.getInstance().getDataElements().getFieldDefinition(dataSource.getDefinitionKey());
		element = null;
		if (node instanceof CellContent) {
			element = (CellContent) node;
		}
		editorComponent = createEditorComponent(viewColumn, node, element);
		if (editorComponent == null) {
			// Only used when the factory returns null: the JFormattedTextField given to the
			// constructor serves as editor instead.
			editorComponent = super.getTableCellEditorComponent(jtable, value, isSelected, modelRow, viewColumn);
		}
		InputField.applyStyle(editorComponent, element, true);
		secondElement = null;
		secondEditorComponent = null;
		// The linked-field map is keyed by the node key. Its value, as a string, names a second
		// column in the same model row whose cell is edited alongside.
		Object linkedKey = formContext.getLinkedFields().get(node.getKey());
		if (linkedKey != null) {
			FormElementNode secondNode = dataSource.getCellByColumn(modelRow, linkedKey.toString());
			if (secondNode instanceof CellContent) {
				secondElement =  (CellContent) secondNode;
				
				// Both cells must be StringValue. Otherwise the second editor is dropped and an
				// error is logged, and the edit continues with one component.
				if(element instanceof StringValue && secondElement instanceof StringValue){
					secondEditorComponent = createEditorComponent(viewColumn, secondNode, secondElement);
					InputField.applyStyle(secondEditorComponent, secondElement, true);
				} else {
					secondEditorComponent = null;
					secondElement = null;
					logger.error("Zwei Felder in einer Tabellenspalte ist nur mit String-Feldern möglich!");
				}
			}
		}
					
		// Must follow creation of both editors, because installListeners reads editorComponent and
		// secondEditorComponent.
		installListeners();
		addElementObservers();
		editorComponent.requestFocus();
		editorComponent.addFocusListener(this);
		if (secondEditorComponent != null) {
			secondEditorComponent.addFocusListener(this);
		}
		// The primary editor is added first, so the wrapper holds primary then linked.
		editorPanel.addComponent(editorComponent);
		
		if(secondEditorComponent != null){
			editorPanel.addComponent(secondEditorComponent);
		}
		return editorPanel;
	}
	
	/**
	 * The factory is created once and then cached until destruct. The first definition seen
	 * therefore decides the factory for later edits too. Any failure to load or instantiate the
	 * class, including a null class name, falls back to DefaultCellEditorFactory.
	 */
	private CellEditorFactory getEditorFactory() {
		if(editorFactory == null){
			try{
				// Loaded through the class loader of the tax model's class, so factory classes
				// visible to that model resolve.
				editorFactory = (CellEditorFactory)Class.forName(formContext.getEditorFactoryClass(),
						true,TaxManager.getInstance().getTaxModel().getClass().getClassLoader()).newInstance();
			} catch (Exception e) {
				editorFactory = new DefaultCellEditorFactory();
			}
		}
		return editorFactory;
	}
	
	/**
	 * Builds one editor for a node, wires its action events, fills it with the cell value and sets
	 * its editable state from the cell.
	 */
	private Component createEditorComponent(int viewColumn, FormElementNode node, CellContent cell) {		
		if(model instanceof ColumnMappedTableSource){
			viewColumn = ((ColumnMappedTableSource)model).toModelColumn(viewColumn);
		}
		
		FieldEditor editor = getEditorFactory().createEditor(editorPanel, dataSource, formContext, viewColumn, node); 			                           			
		
		// Action events (e.g. Enter in a text field) reach actionPerformed, which stops editing
		// and moves to the next column.
		if (editor instanceof ButtonFieldEditor) {
			((ButtonFieldEditor) editor).getTextField().addActionListener(this);
		} else if (editor instanceof JTextField) {
			((JTextField) editor).addActionListener(this);
		}
		// the value from number+date formats is stored as date, not string!
		if(!(editor instanceof NumberDateField)) {
			// Reads cell.getObjectValue(), so a non-null cell is expected here.
			pushValueToComponent((Component)editor, cell);
		}
		
		// Also restyles, refocuses and reselects the text, and makes the component focusable.
		applyEditable((Component)editor, cell);
		return (Component)editor;
	}
	
	/**
	 * JTable passes this null to the model after a successful stop. The edited value reaches the
	 * cell through validate in stopCellEditing instead.
	 */
	public Object getCellEditorValue() {
		return null;
	}
	
	/**
	 * Returns the wrapper holding the factory editors, not the text field given to the
	 * constructor.
	 */
	public Component getComponent() {
		return editorPanel;
	}
	
	private void addElementObservers() {
		if (element != null) {
			element.addObserver(this);
		}
		if (secondElement != null) {
			secondElement.addObserver(this);
		}
	}
	
	/**
	 * Ends the edit's resources: it detaches this observer from both cells, removes the focus
	 * listener from the primary editor and destructs any Destructible editors. It runs on cancel
	 * and on a successful stop.
	 */
	private void removeElementObservers() {
		if (element != null) {
			element.deleteObserver(this);
		}
		if (secondElement != null) {
			secondElement.deleteObserver(this);
		}
		// Dereferences editorComponent, so it must follow getTableCellEditorComponent.
		editorComponent.removeFocusListener(this);
		if (editorComponent instanceof Destructible) {
			((Destructible) editorComponent).destruct();
		}
		
		if(secondEditorComponent != null){
			if (secondEditorComponent instanceof Destructible) {
				((Destructible) secondEditorComponent).destruct();
			}
		}
	}
	
	public void cancelCellEditing() {
		removeElementObservers();
		super.cancelCellEditing();
	}
	
	public boolean stopCellEditing() {
		if(stopping) return false;
		stopping = true;
		Component compFocus;
		CellContent cell;
		boolean valid = true;
		compFocus = null;
		cell = null;
		
		// One pass for the primary editor, and a second pass only when a linked editor exists.
		int componentCount = 1;
		if(secondEditorComponent != null){
			componentCount = 2;
		}
		
		// The loop ends at the first invalid editor, so compFocus and cell are left pointing at
		// the failing pair.
		for(int i = 0; i < componentCount && valid; i++){
			if(i==0){
				compFocus = editorComponent;
				cell = element;
			} else if(i==1){
				compFocus = secondEditorComponent;
				cell = secondElement;
			}
		
			// Only these editor types are checked. Any other component (date, text area, lookup…)
			// leaves valid true.
			if (compFocus instanceof TextFieldEditor || compFocus instanceof ButtonFieldEditor 
					|| compFocus instanceof ChoiceFieldEditor || compFocus instanceof SwitchFieldEditor 
					|| compFocus instanceof CheckEditor) {
				// Editors that are not dirty are skipped, so an untouched field never triggers
				// validation.
				if (compFocus instanceof DirtyAware && ((DirtyAware)compFocus).isDirty()) {
					// Validation runs only for cells with flag 2, the same flag that applyEditable
					// uses to make the editor editable.
					if (cell.hasFlag(2)) {
						valid = cell.validate(((FieldEditor) compFocus).getValue());
						// The document is marked dirty whether validation passes or fails.
						cell.getDocument().setDirty(true);
						if (valid) {
							((DirtyAware)compFocus).setDirty(false);
						}
						// A leftover validation error on the cell counts as a failure even when
						// validate returned true.
						if (valid && cell.getValidationError() != null){
							valid = false;
						}
						// Called after every validation. showValidationError only shows a popup
						// when the cell has a validation message.
						showValidationError(compFocus, cell);
					}
				}
			}
		}
	
		
		// Editing stays active. stopping stays true until the queued runnable runs, so stops
		// arriving before then return false; the runnable reselects the editing cell and refocuses
		// the failing editor.
		if (!valid) {
			pendingFocus = true;
			final Component focusTarget = compFocus; 
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					table.changeSelection(table.getEditingRow(), table.getEditingColumn(), false, false);
					focusTarget.requestFocus();
					stopping = false;
				}
			});
		} else {
			// The guard is reset before cleanup. super.stopCellEditing then notifies the table's
			// listeners that editing ended.
			stopping = false;
			removeElementObservers();
			super.stopCellEditing();
		}
		return valid;
	}
	
	/**
	 * Shows the cell's validation message in a popup. CalendarDate arguments are replaced in the
	 * message's own argument array by formatted strings, and the text is built from the message
	 * key with those arguments.
	 */
	private void showValidationError(Component component, CellContent element) {
		ValidationMessage validation = element.getValidationMessage();
		if (validation != null) {
			Object[] arguments = validation.getArguments();
			if (arguments != null) {
				for (int i = 0; i < arguments.length; i++) {
					if (arguments[i] instanceof CalendarDate) {
						arguments[i] = formatDate((CalendarDate) arguments[i]);
					}
				}
			}
			String title = Resources.getInstance().getString("_ValidationMsgTitle");
			String message = Resources.getInstance().format(validation.getKey(), validation.getArguments());
			ValidationPopup.getInstance().showMessage(component, title, message);
		}
	}
	
	/**
	 * Formats with date style 2 from the data elements. A null date gives an empty string, so a
	 * missing date argument prints as nothing.
	 */
	private String formatDate(CalendarDate date) {
		DateFormat format = TaxManager.getInstance().getDataElements().getDateFormat(2);
		if(date != null) {
			return format.format(date.getTime());
		} else return "";
	}
	
	/**
	 * The component's identity picks the cell: the linked editor maps to secondElement, anything
	 * else to the primary element.
	 */
	private void toggleMode(Component component) {
		CellContent element;
		if(component == secondEditorComponent){
			element = secondElement;
		} else {
			element = this.element;
		}
		element.toggleAutoManual();
		// Toggling counts as a change to the document even though no value was typed.
		element.getDocument().setDirty(true);
		applyEditable(component, element);
		
	}

	/**
	 * Sets editable or read-only state from flag 2, then styles, focuses and reselects the
	 * component. With a null cell only setFocusable runs.
	 */
	private void applyEditable(Component component, CellContent element) {
		if (element != null){
			if(element.hasFlag(2)) {
				if(component instanceof DateChooser) {
					((DateChooser)component).setEditMode(true);
				} else if (component instanceof DateEditField) {
					((DateEditField)component).setEditable(true);
				} else if (component instanceof ValueField) {
					((ValueField) component).setEditable(true);
				} else if (component instanceof JfwCheckBox) {
					((JfwCheckBox) component).setEnabled(true);
				} else if (component instanceof FormComboBox) {
					((FormComboBox) component).setEnabled(true);
				}
			} else {
				// Read-only branch: each component is also given the cell's current value, so it
				// shows the stored value rather than any pending input.
				if (component instanceof DateChooser) {
					((DateChooser)component).setEditMode(false);
					((DateChooser)component).setSelectedDate(DateConverter.toDate(element.getDateValue()));
				} else if (component instanceof DateEditField) {
					((DateEditField)component).setEditable(false);
					((DateEditField)component).setDisplayedDate(DateConverter.toDate(element.getDateValue()));
				} else if (component instanceof ValueField) {
					((ValueField) component).setEditable(false);
					((ValueField) component).setValue(element.getObjectValue());
				} else if (component instanceof JfwCheckBox) {
					((JfwCheckBox) component).setEnabled(false);
				} else if (component instanceof FormComboBox) {
					((FormComboBox) component).setEnabled(false);
				}
			}

			// decorate the components with borders
			if (1 == TaxManager.getInstance().getTaxModel().getDisplayMode()) {
				((JComponent)component).putClientProperty("jstTableEditor", new Boolean(true));

				// In display mode 1 the client property is set on every component, but borders are
				// changed only for BorderedComponent instances.
				BorderedComponent bComp = (component instanceof BorderedComponent) ? (BorderedComponent)component : null;
				if (null != bComp) {
					if (bComp.isBorderVisible()) {
						Insets insets = bComp.getBorderInsets();

						Border border = null;
						// The OR is zero only when all four insets are zero. For example, insets
						// 0,2,0,2 give 2, so an empty border of those sizes is built, while
						// 0,0,0,0 leave border null.
						if (null != insets && 0 != (insets.top | insets.left | insets.bottom | insets.right)) {
							border = BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
							((JComponent)component).setBorder(null);
						}

						((JComponent)component).setBorder(border);
						// Anything other than an EditorBorder left on the component after
						// setBorder is replaced by a new EditorBorder.
						if (!(((JComponent)component).getBorder() instanceof EditorBorder)) {
							((JComponent)component).setBorder(new EditorBorder(null));
						}
					} else {
						((JComponent)component).setBorder(null);
					}
				}
			} else {
				// Other display modes only apply the standard input-field style.
				InputField.applyStyle(component, element, true);
			}

			// Focus is requested on the wrapper and then on the component. refreshText then
			// selects the text so typing replaces it.
			editorPanel.requestFocusInWindow();
			component.requestFocusInWindow();

			refreshText(component);
			
		}
		// Runs even with a null cell, so the component can still take focus.
		component.setFocusable(true);
	}
	
	/**
	 * Copies the cell's value into a component by type. The first matching branch wins, so a
	 * component of several of these types is handled by the earliest one.
	 */
	private void pushValueToComponent(Component component, CellContent element) {
		Object objectValue = element.getObjectValue();
		Component target = component;
		if (target instanceof ValueField) {
			((ValueField) target).initValue(objectValue);
		} else if (target instanceof TextAreaEditor) {
			((TextAreaEditor) target).getTextArea().setContent((String) objectValue);
		} else if (target instanceof DateInput) {
			((DateInput) target).setDate((Date) objectValue);
		} else if (target instanceof DateChooser) {
			((DateChooser) target).setDateValue((Date) objectValue);
		} else if (target instanceof DateEditField) {
			((DateEditField) target).setDate((Date) objectValue);
		} else if (target instanceof DateLabel) {
			((DateLabel) target).setDate((Date) objectValue);
		} else if (target instanceof JfwTextField) {
			// Skipped when there is no primary element.
			if(this.element != null){
				// Strings and null are shown as given, Doubles use the element's own text, and
				// Dates are formatted with the field's date style, or style 2 for other text
				// fields.
				if(objectValue instanceof String || objectValue == null){
					((JfwTextField) target).setDisplayText((String) objectValue);
				} else if (objectValue instanceof Double) {
					((JfwTextField) target).setDisplayText(this.element.getText());
				} else if (objectValue instanceof Date) {
					DateFormat format;
					if (target instanceof DateTextField) {
						format = TaxManager.getInstance().getDataElements().getDateFormat(((DateTextField) target).getDateStyle());
					} else {
						format = TaxManager.getInstance().getDataElements().getDateFormat(2);
					}
					CalendarDate date = this.element.getDateValue();
					if (date != null) {
						((JfwTextField) target).setDisplayText(format.format(date.getTime()));
					} else {
						((JfwTextField) target).setDisplayText("");
					}
				}
			}
		} else if (target instanceof FormComboBox) {
			// Numeric combos select by the number cast to int, which truncates: 3.7 selects 3.
			if (((FormComboBox) target).isNumeric()) {
				((FormComboBox) target).selectNumber((int) this.element.getNumber());
			} else {
				((FormComboBox) target).selectText((String) objectValue);
			}
		} else if (target instanceof JfwCheckBox) {
			// Checked only for yes, a value of 1. A null value unchecks the box.
			if (objectValue != null) {
				((JfwCheckBox) target).setChecked(element.getNumber() == 1);
			} else {
				((JfwCheckBox) target).setChecked(false);
			}
		} else if (target instanceof LookupField) {
			// A null value leaves the lookup field as it was.
			if (objectValue != null) {
				((LookupField) target).setLookupValue((LookupValue) objectValue);
			}
		}
	}
			
	/**
	 * Installs the key and mouse handlers on the editors. For a DateChooser the key listener goes
	 * on its inner date editor, while the mouse listener stays on the chooser.
	 */
	private void installListeners() {
		Component component = editorComponent;
		if(editorComponent instanceof DateChooser) {
			component = ((DateChooser)editorComponent).getDateEditor();
		}
		// The adapter keeps its own editor and cell pair, so one class can serve both the primary
		// and the linked editor.
		class EditorKeyAdapter extends KeyAdapter {
			Component component = null;
			CellContent element = null;
			public EditorKeyAdapter(Component comp, CellContent cell) {
				component = comp;
				element = cell;
			}
			
			public void keyPressed(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.VK_ENTER) {
					event.consume();
					// Moves to the next column cell only when the stop succeeds. After that, the
					// Enter branch still falls through to handleAutoManKey.
					if (stopCellEditing()) {
						((AbstractAction) table.getActionMap().get("selectNextColumnCell"))
								.actionPerformed(new ActionEvent(table, 0, ""));
					}
				} else if (event.getKeyCode() == KeyEvent.VK_TAB && event.isShiftDown()) {
					event.consume();
					// Shift+Tab is handled like Enter, but moves to the previous column cell; it
					// also falls through to handleAutoManKey.
					if (stopCellEditing()) {
						((AbstractAction) table.getActionMap().get("selectPreviousColumnCell"))
						.actionPerformed(new ActionEvent(table, 0, ""));
					}
				} else if (event.getKeyCode() == KeyEvent.VK_F10 && event.isShiftDown()) {
					event.consume();
					ContextMenu menu = createPopupMenu(component, element);
					if (menu != null) {
						// Shift+F10 opens the same menu as a right click, placed at a fixed offset
						// of 20,20 inside the component.
						menu.show(component, 20, 20);
					}
					return;
				} else if (event.getKeyCode() == KeyEvent.VK_F11) {
					createCalculatorAction(component).actionPerformed(new ActionEvent(event.getSource(), 0, null));
					return;
				} else if (event.getKeyCode() == KeyEvent.VK_F1) {
					// F1 builds a help topic from the column's help key, then adds the column
					// text, the tooltip, the record name joined with the page number, and the
					// record name, before exporting it.
					HelpTopic helpTopic = new HelpTopic(table.getColumnSpec().getHelpKey());
					
					String columntext = table.getColumnSpec().getColumnText(table.getSelectedColumn());
					if (columntext != null) {
						helpTopic.add(columntext);
					}
					  	
					String columntooltip = table.getColumnSpec().getToolTip();
					if (columntooltip != null) {
						helpTopic.add(columntooltip);
					}
					  	
					String p_steuerart = TaxManager.getInstance().getCurrentPage().getFormInstance().getRecord().getName() + "" + TaxManager.getInstance().getCurrentPage().getPageNumber();
					if (p_steuerart != null) {
						helpTopic.add(p_steuerart);
					}
						
					String p_atemplate = TaxManager.getInstance().getCurrentPage().getFormInstance().getRecord().getName();
					if (p_atemplate != null) {
						helpTopic.add(p_atemplate);
					}
					TaxManager.getInstance().exportDocument(helpTopic);
					return;
				}
				// Reached for every key except Shift+F10, F11 and F1, which return early.
				InputField.handleAutoManKey(event, element);
			}
		}
		component.addKeyListener(new EditorKeyAdapter(editorComponent, element));
		
		if(secondEditorComponent != null){
			secondEditorComponent.addKeyListener(new EditorKeyAdapter(secondEditorComponent, secondElement));
		}
		
		class EditorMouseAdapter extends MouseAdapter {
			Component component = null;
			CellContent element = null;
			public EditorMouseAdapter(Component comp, CellContent cell) {
				component = comp;
				element = cell;
			}
			
			public void mousePressed(MouseEvent event) {
				// The popup trigger is checked on both press and release, so the menu appears on
				// whichever event the platform marks as the trigger. It needs focus first.
				if (event.isPopupTrigger()) {
					if (component.requestFocusInWindow() || component.hasFocus()) {
						ContextMenu menu = createPopupMenu(component, element);
						if (menu != null) {
							menu.show(component, event.getX(), event.getY());
						}
					}
				}
			}
			
			public void mouseReleased(MouseEvent event) {
				if (event.isPopupTrigger()) {
					if (component.requestFocusInWindow() || component.hasFocus()) {
						ContextMenu menu = createPopupMenu(component, element);
						if (menu != null) {
							menu.show(component, event.getX(), event.getY());
						}
					}
				}
			}
			public void mouseClicked(MouseEvent event) {
				if (element != null) {
					if (element.isAutoManual()) {
						// A double click on an auto/manual cell toggles its mode when the source,
						// or the source's parent, is a ToggleableField.
						if(event.getClickCount() == 2) {
							if (event.getSource() instanceof ToggleableField) {
								toggleMode((Component)event.getSource());
								InputField.applyStyle(component, element, true);
							} else if(event.getSource() instanceof Component) {
								Container parent = ((Component)event.getSource()).getParent();
								if(parent != null && parent instanceof ToggleableField){
									toggleMode(parent);
									InputField.applyStyle(component, element, true);
								}
							}							
						}						
					}	
				}
			}
		}
		editorComponent.addMouseListener(new EditorMouseAdapter(editorComponent, element));
		
		if(secondEditorComponent != null) {
			secondEditorComponent.addMouseListener(new EditorMouseAdapter(secondEditorComponent, secondElement));
		}
	}
	
	/**
	 * Builds the context menu: the primary element's actions plus a separator, an auto/manual
	 * entry, and a calculator entry for editable numeric cells that are not CalculatedValue.
	 * Returns null when the menu is empty, so callers show nothing.
	 */
	private ContextMenu createPopupMenu(Component component, CellContent element) {
		ContextMenu menu = new ContextMenu();
		
		if (this.element != null) {
			// The actions come from the primary element whichever editor asked.
			Action[] actions = this.element.getActions();
			if (actions != null) {
				for (int i = 0; i < actions.length; i++) {
					menu.add(new ActionMenuItem(actions[i]));
				}
				menu.addSeparator();
			}
		}
		 					
		if (element != null && element.isAutoManual()) {
			menu.add(new ActionMenuItem(createAutoManualAction(component, element)));
		}
		if (element != null && element instanceof NumericValue && ! (element instanceof CalculatedValue) && element.hasFlag(2)) {
			menu.add(new ActionMenuItem(createCalculatorAction(component)));
		}
		if (menu.getComponentCount() == 0) {
			menu = null;
		}
		return menu;
	}

	private BaseAction createAutoManualAction(final Component editComp,
			final CellContent datElement) {
		
		return new BaseAction("_statusAutoManuellUmschalten", "_statusAutoManuellUmschaltenToolTip") {
			public void performAction(ActionEvent e) {
				// The toggle runs only when the event source is a Component.
				if (e.getSource() instanceof Component) {
					toggleMode(editComp);
					InputField.applyStyle(editComp, datElement, true);
				}
			}
		};
	}
	
	private BaseAction createCalculatorAction(final Component editor) {
		BaseAction action = new BaseAction("_calculator", "_calculatorToolTip") {
			public void performAction(ActionEvent e) {
				Calculator calc = new Calculator();

				Component component = table;
				// Walks up the parents from the table to the nearest JfwFrame or JfwDialog, which
				// becomes the owner of the calculator dialog.
				while (! (component instanceof JfwFrame) && ! (component instanceof JfwDialog)) {
					component = component.getParent();
				}
				ToolDialog dialog;
				if (component instanceof JfwFrame) {
					dialog = new ToolDialog((JfwFrame) component, calc, true);
				} else {
					dialog = new ToolDialog((JfwDialog) component, calc, true);
				}
				dialog.showDialog();
				// The result is written only into text components. It is selected and marked
				// dirty, so the next stopCellEditing validates it.
				if (calc.getResult() != null) {
					if (editor instanceof JTextComponent) {
						((JTextComponent)editor).setText(dialog.getResultText());
						((JTextComponent)editor).selectAll();
						if (editor instanceof DirtyAware) {
							((DirtyAware)editor).setDirty(true);
						}
					}
				}
			}
		};
		// The F11 accelerator shown in the menu matches the F11 key handled in EditorKeyAdapter.
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
		return action;
	}

	/**
	 * Receives action events from the editors' text fields and behaves like Enter.
	 */
	public void actionPerformed(ActionEvent e) {
		if (stopCellEditing()) {
			((AbstractAction) table.getActionMap().get("selectNextColumnCell"))
					.actionPerformed(new ActionEvent(table, 0, ""));
		}
	}

	/**
	 * A change on the linked cell refreshes the linked editor, and a change on any other observed
	 * object refreshes the primary editor.
	 */
	public void update(Observable o, Object arg) {
		Component component;
		if(secondElement == o){
			component = secondEditorComponent;
		} else {
			component = editorComponent;
		}
		pushValueToComponent(component, (CellContent) o);
	}

	/**
	 * Clearing the factory means the next edit builds a factory again from the field definition
	 * current at that time.
	 */
	public void destruct() {
		dataSource = null;
		table = null;
		editorFactory = null;
	}

	/*
	 * FocusListener-Implementation
	 */
	
	public void focusGained(FocusEvent e) {
		// Only the first focus gain after a failed validation reselects the primary editor's text.
		if (pendingFocus) {
			pendingFocus = false;
			refreshText(editorComponent);
		}
	}

	public void focusLost(FocusEvent e) {
	}
	
	/**
	 * Resets a text component's text to itself and selects it all; for a DateChooser this acts on
	 * its inner date editor. The editor's dirty flag is saved first and restored after, so
	 * rewriting the text leaves it as it was.
	 */
	private void refreshText(Component component) {
		Component original = component;
		boolean dirty = false;
		if(component instanceof DateChooser) {
			component = ((DateChooser)component).getDateEditor();
		}
		if (component instanceof JTextComponent) {
			if (original instanceof DirtyAware) {
				dirty = ((DirtyAware)original).isDirty();
			}
			((JTextComponent)component).setText(((JTextComponent)component).getText());
			((JTextComponent)component).selectAll();
			if (original instanceof DirtyAware) {
				((DirtyAware)original).setDirty(dirty);
			}
		}
	}
}
