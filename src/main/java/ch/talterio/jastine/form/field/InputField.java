package ch.talterio.jastine.form.field;

import ch.talterio.jastine.CellLookup;
import ch.talterio.jastine.HelpTopic;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.dialog.DialogRequest;
import ch.talterio.jastine.view.form.field.support.CustomizableComponent;
import ch.talterio.jastine.view.form.field.support.FieldHolder;
import ch.talterio.jastine.view.form.field.support.FieldMenuSource;
import ch.talterio.jastine.view.form.field.support.FocusBorder;
import ch.talterio.jastine.view.form.field.support.FocusGroup;
import ch.talterio.jastine.view.form.field.support.FocusRelay;
import ch.talterio.jastine.view.form.field.support.IconPainter;
import ch.talterio.jastine.view.form.field.support.Overlay;
import ch.talterio.jastine.view.form.field.support.OverlayText;
import ch.talterio.jastine.view.form.field.support.PrintableComponent;
import ch.talterio.jastine.view.form.field.support.StateTracker;
import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.model.CellValue;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.DateField;
import ch.talterio.jastine.model.ElementValue;
import ch.talterio.jastine.model.FieldDefinition;
import ch.talterio.jastine.model.FormElementNode;
import ch.talterio.jastine.model.Group;
import ch.talterio.jastine.model.NumericValue;
import ch.talterio.jastine.model.ReportSettings;
import ch.talterio.jastine.model.Row;
import ch.talterio.jastine.options.Options;
import ch.talterio.jastine.print.TaxPageable;
import ch.talterio.jastine.value.ListValue;
import ch.talterio.jastine.view.AbstractFormPage;
import ch.talterio.jastine.view.BaseInputField;
import ch.talterio.jastine.view.FormPage;
import ch.talterio.jastine.view.JstPdfLayeredPane;
import ch.talterio.jastine.view.NumericField;
import ch.talterio.jastine.view.ValidationMessage;
import ch.talterio.jfw.Application;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.Theme;
import ch.talterio.jfw.type.date.DateValue;
import ch.talterio.jfw.model.ElementListModel;
import ch.talterio.jfw.model.ListItem;
import ch.talterio.jfw.swing.ActionMenuItem;
import ch.talterio.jfw.gui.JfwFrame;
import ch.talterio.jfw.swing.BaseAction;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.gui.JfwCheckBox;
import ch.talterio.jfw.swing.ContextMenu;
import ch.talterio.jfw.swing.DateInput;
import ch.talterio.jfw.gui.DateChooser;
import ch.talterio.jfw.gui.DateEditField;
import ch.talterio.jfw.swing.DateTextField;
import ch.talterio.jfw.gui.DirtyAware;
import ch.talterio.jfw.swing.FieldBorder;
import ch.talterio.jfw.swing.FieldVerifier;
import ch.talterio.jfw.swing.FormComboBox;
import ch.talterio.jfw.swing.FormScrollPane;
import ch.talterio.jfw.swing.ItemFormatter;
import ch.talterio.jfw.swing.MandatoryMarker;
import ch.talterio.jfw.gui.ToolDialog;
import ch.talterio.jfw.swing.TextDisplay;
import ch.talterio.jfw.swing.Validatable;
import ch.talterio.jfw.swing.ValidationPopup;
import ch.talterio.jfw.swing.ValueComponent;
import ch.talterio.jfw.tools.Calculator;
import ch.talterio.jfw.tools.Tools;

import com.standbysoft.component.date.swing.JDateEditComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A single value display or edit field of a form, with
 * borders, status icons and overlay texts.
 *
 */
public class InputField extends BasePanel implements ReportCell , Observer, Destructible, Validatable, FocusListener {

	/** used to turn on debug output */
	private static final boolean DEBUG = false;

	/**
	 * padding between the edges of a cell
	 * and the start of the text
	 */
	public static final float DEFAULT_PADDING = 2f;

	/**
	 * default field height
	 */
	public static final int DEFAULT_HEIGHT = 19;

	/**
	 * Flag indicating if FocusGroup is enabled for the document.
	 * (Don't change style if it is)
	 */
	private static boolean focusGroupEnabled = false;



	/**
	 * contains state for calculation of the decoration color
	 */
	private final StateTracker stateTracker = new StateTracker();

	/**
	 * controls the border display of this component
	 */
	protected final FocusGroup focusGroup = new FocusGroup();

	/**
	 * focus group listener
	 */
	private final FocusGroup.Listener focusListener = new FocusGroup.Listener() {

	    /**
	     * listens for the focus change of the associated focus group
	     */
	    public void focusChanged(FocusGroup group){
		// The focus group decides the editor state in accessible mode, so the state is refreshed
		// here instead of in focusGained/focusLost.
		refreshEditorState();

		// update actions as well
		boolean full = true;
		// When the focus moves to a FocusRelay, the menu focus is left unchanged. This keeps the
		// field's actions available while the relay has the focus.
		if(!group.isFocused() && group.getFocusEvent().getOppositeComponent() instanceof FocusRelay) {
		    full = false;
		}
		if(full) {
		    FieldMenuSource.applyFocus(InputField.this, group.isFocused());
		}

		if(InputField.this.getParent() instanceof JLayeredPane) {
		}

		InputField.this.repaint();
	    }

	    public void focusUpdated(FocusGroup group) {
		InputField.this.repaint();
	    }
	};

	/**
	 * the editor Java component
	 */
	private JComponent editorComponent;

	/**
	 * editor component as ValueEditor (cached)
	 */
	private ValueEditor valueEditor;

	/**
	 * the contents of the cell, when in report mode
	 */
	private CellContent cellContent;

	/**
	 * horizontal scale factor. value of 0 means the text
	 * is compressed to fit the field width
	 */
	private double horizontalScale = 0;

	/**
	 * the rectangle on the report page bounding this field
	 */
	private Rectangle fieldRect = new Rectangle();

	/**
	 * flag defining whether this field must be visible during printing
	 */
	private boolean visibleFlag = true;

	/**
	 * a caption of this field
	 */
	private String caption = null;

	/**
	 * the field flags, dependent on the content
	 */
	private int flags;

	/**
	 * character spacing in points, used in case of
	 * spaced fields
	 */
	private double charSpacing;

	/**
	 * action for toggling auto/manual content
	 */
	private BaseAction autoManualAction;

	/**
	 * action for starting the calculator
	 */
	private BaseAction calculatorAction;

	/**
	 * action for opening Wegleitung
	 */
	private ComponentAction guidanceAction;

	/**
	 *
	 * for opening a table dialog
	 */
	private BaseAction tableDialogAction = null;

	/**
	 * flag defining whether this field is clickable
	 * @see #isClickable()
	 */
	private boolean clickable = false;

	/**
	 * action performed for the registered action name
	 */
	private BaseAction linkAction = null;

	/**
	 * flag set to avoid change notification recursion
	 */
	private boolean updatingValue = false;

	/**
	 * for CellValue, contains the data table
	 */
	private DataTable dataTable = null;

	/**
	 * for the NumericValue, contains the number formatter
	 */
	private Format format = null;

	/**
	 * currently defined alignment.
	 */
	private int alignment = 0;

	/**
	 * for component bound to CellValue, defines the initially associated row of the dataTable
	 *
	 */
	private int baseRow = -1;

	/**
	 * current selected row of the data table, initialized to the base row
	 */
	private int currentRow = -1;

	/**
	 * current cell is selected for input if true.
	 * Contents will be changed if row is shifted
	 */
	private boolean rowSelecting = false;

	/**
	 * current tab index
	 */
	private int tabIndex = 0;

    /**
     * if linked with a <tt>CellValue</tt>, defines the column of the data table
     */
    private int dataColumn = 0;

	/**
	 * horizontal scale factor. 1.0 means no scaling
	 */
	private double scaleX = 1;
	/**
	 * Reciprocal of scaleX, used to undo the horizontal scaling after printing.
	 */
	private double inverseScaleX = 1;

	/**
	 * page offset in points, to apply for the drawing
	 */
	private float pageOffset = 0;

	/**
	 * color to use when printing. If null, the current color is kept
	 */
	private Color textColor = null;

	/**
	 * value passed to deriveFont when no font key is set. -1 if unused.
	 */
	private int fontSize = -1;

	/**
	 * font size in points. if -1, the size of the font is used.
	 */
	private int fontSizeOverride = -1;

	/**
	 * font family override. If not specified, the default is used
	 */
	private String fontFamily = null;

	/**
	 * font key, e.g., "font.LiberationSans-Bold". If not null, <tt>fontFamily</tt> is ignored
	 */
	private String fontKey = null;

	/**
	 * name of the registered action used for the click
	 */
	private String actionName = null;

	/**
	 * mouse over tool tip for actionName
	 */
    private String actionToolTip = null;

    /**
     * last mode of the form, compared with the mode of the form definition
     * */
    private int lastMode = 0;

    /** enabled flag signalling if the component has to be enabled */
    private boolean enabledFlag = true;

    /** text to be displayed above the component */
    private String topText = null;

    /** font key to be used when drawing the top text */
    private String topFontKey = null;

    /** top text position */
    private int topPosition = 0;

    /** text to be displayed below the component */
    private String bottomText = null;

    /** font key to be used when drawing the bottom text */
    private String bottomFontKey = null;

    /** bottom text position */
    private int bottomPosition = 0;

    /**
     * Created lazily by getOverlay, with the top and bottom texts.
     */
    private Overlay overlay;



	public InputField() {
		setOpaque(false);
		setLayout(null);

		// get the display mode (accessible/non-accessible)
		ReportSettings reportSettings = TaxManager.getInstance().getTaxModel();
		// The display mode is kept in a static field, so each new InputField sets it for every
		// existing instance and for the static applyStyle. Mode 1 turns the focus group
		// handling on; with no report settings it stays off.
		focusGroupEnabled = reportSettings != null ? reportSettings.getDisplayMode() == 1 : false;


		// TODO: optimize: do addition/removal of listeners only when required!
		// accessible: add listener
		if(focusGroupEnabled) {

		    // add the listener
		    focusGroup.addListener(focusListener);

		    // add this component filters and listeners
		    focusGroup.addComponent(this);

		    // set the state tracker focus group (no other listeners yet)
		    stateTracker.setFocusGroup(focusGroup);
		}

	}

	public InputField(Rectangle rect) {
		this();
		this.fieldRect = rect;
	}

	public boolean isInFocusGroup() {
	    return focusGroup.isFocused();
	}

	public void destruct() {
	    setCellContent(null);
	    removeAll();

	    JComponent c = editorComponent;
	    setEditor(null);
	    if(c instanceof Destructible)
		((Destructible)c).destruct();
	    cellContent = null;
	}


	public void setEditor(ValueEditor newEditor) {
	    // Setting the same editor again does nothing. Otherwise the old editor is fully detached
	    // (focus listener, focus group, tracking) before the new one is attached.
	    if(newEditor==editorComponent)
		return;
	    if(this.editorComponent!=null) {
		remove(this.editorComponent);
		editorComponent.removeFocusListener(this);
		focusGroup.removeComponent(editorComponent);
		stateTracker.stopTracking(editorComponent);
		editorComponent = null;
		valueEditor = null;
	    }
	    if(newEditor instanceof JComponent) {
		this.editorComponent = (JComponent)newEditor;

		this.editorComponent.setDoubleBuffered(false);

		this.valueEditor = newEditor;
		this.add(this.editorComponent);

		if(focusGroupEnabled) {
		    focusGroup.addComponent(editorComponent);
		    stateTracker.startTracking(editorComponent);
		}
		layoutEditor();

		if(editorComponent instanceof JButton) {
			// fine for now
		} else if(editorComponent instanceof ComboField
				|| editorComponent instanceof OneClickButton) {
			// fine for the time being, although a different
			// behavior may be better
		} else {
		    Component comp = editorComponent;
		    // A list field's rectangle is narrowed to the thickness of a standard scroll bar: its
		    // width when vertical, its height when horizontal.
		    if(comp instanceof ListField) {
				if(((ListField)comp).getOrientation() == JScrollBar.VERTICAL) {
					setFieldRect(new Rectangle(getFieldRect().x,getFieldRect().y,
												(new JScrollBar(JScrollBar.VERTICAL)).getPreferredSize().width,
												getFieldRect().height));
				}
				else {
					setFieldRect(new Rectangle(getFieldRect().x,getFieldRect().y,
												getFieldRect().width,
												(new JScrollBar(JScrollBar.HORIZONTAL)).getPreferredSize().height));
				}
		    }
		    else if(comp instanceof DateInput)
		    	comp = ((DateInput)comp).getTextComponent();
		    else if(comp instanceof DateEditField)
		    	comp = ((DateEditField)comp).getTextComponent();
		    else if(comp instanceof DateTextField)
		    	comp = ((DateTextField)comp).getTextComponent();

		    comp.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
				    // Shift+F10 opens the context menu at a fixed offset of 20,20 inside the
				    // editor. The event is consumed so the auto/manual handling below does not see
				    // it.
				    if(!e.isConsumed() && e.getKeyCode() == KeyEvent.VK_F10 && e.isShiftDown()) {
				    	e.consume();
					    ContextMenu popup = buildPopupMenu();
					    if(popup != null)
					    	popup.show(editorComponent, 20, 20);
					    return;
					}

				    InputField.handleAutoManKey(e, cellContent);
				}
		    });

		    editorComponent.addMouseListener(new MouseAdapter() {
		    	public void mousePressed(MouseEvent e) {
		    		// Which of press or release is the popup trigger depends on the platform, so
		    		// both events are checked.
		    		mouseReleased(e);
		    	}

		    	public void mouseReleased(MouseEvent e) {
		    	    if(e.isConsumed())
		    	    	return;

				    // The menu is shown only once the editor holds or has requested the focus. It
				    // is built later on the event thread, after the focus change has been
				    // processed.
				    if(e.isPopupTrigger() && (editorComponent.requestFocusInWindow() || editorComponent.hasFocus())) {
						    final Point loc = new Point(e.getX(), e.getY());
						    SwingUtilities.invokeLater(new Runnable() {
							    public void run() {
							    	ContextMenu popup = buildPopupMenu();
								    if(popup != null)
								    	popup.show(editorComponent, loc.x, loc.y);
							    }
						    });
					     }
		    	}

		    	public void mouseClicked(MouseEvent e) {
					    if(cellContent != null && editorComponent.isFocusable()) {
						    // A single click reports the field to the page as clicked. A double
						    // click toggles auto/manual where that is allowed, and otherwise
						    // invokes the registered action.
						    if(e.getClickCount() == 1) {
						    	notifyClicked(InputField.this);
						    } else if(e.getClickCount() == 2) {
							    if(cellContent.isAutoManual()) {
								    toggleAutoManual();
								} else {
								    notifyActionInvoked(InputField.this);
								}
						    }
					    }
				    }
			    });
		}
	    }
	}

	public ValueEditor getValueEditor() {
		return valueEditor;
	}

	public void setCellContent(CellContent cellContent) {
		// Observer registration and the state tracker are updated only when the content instance
		// changes.
		if(cellContent != this.cellContent) {
		if(this.cellContent != null) {
			this.cellContent.deleteObserver(this);
		}

		this.cellContent = cellContent;

		if(this.cellContent != null) {
			this.cellContent.addObserver(this);

			// update relevant aspects of the value
			format = (cellContent instanceof NumericValue)
				?
				((NumericValue)cellContent).getFormat()
				:
				null;

			if(cellContent instanceof CellValue) {
			    // The cell's row is expected to be a Row of a DataTable; other row types fail at
			    // the cast.
			    Row row = (Row)cellContent.getRow();
			    dataTable = (DataTable)row.getTable();

			    // the row has not been assigned and may have to be newly assigned
			    if(baseRow == -1) {
				baseRow = dataTable.indexOfRow(row);
			    }
			    if(currentRow == -1) {
					currentRow = baseRow;
			    }

			    // assign index of the column
			    dataColumn = dataTable.indexOfColumn(cellContent.getKey());
			}

			// A BaseInputField document is told about the new content, so input checks follow the
			// bound cell.
			if(editorComponent instanceof TextField) {
				Document doc = ((TextField)editorComponent).getDocument();
				if(doc instanceof BaseInputField)
					((BaseInputField)doc).setCellContent(cellContent);
			}
		}
		stateTracker.setCellContent(cellContent);

		}
	}

	public CellContent getCellContent() {
		return cellContent;
	}

	public CellContent getContent() {
		return getCellContent();
	}

	public void setContent(CellContent content) {
		setCellContent(content);
	}

	public FormElementNode getBoundNode() {
		return cellContent;
	}

	public Component getInnerComponent() {
		return editorComponent;
	}

	public boolean isNavigable() {
		return editorComponent != null && editorComponent.isFocusable() && isVisible();
	}

	public void activate() {
		refreshFocus();
	}

	public void deactivate() {
		FieldMenuSource.applyFocus(this, false);
	}

	/**
	 * fields of a table row or of a group of fields are recorded in the field groups of the page
	 */
	public boolean isGrouped() {
		return cellContent != null && cellContent.getRow() != null;
	}

	public int getFieldNumber() {
		return getTabIndex();
	}

	public void reset() {
		if(cellContent instanceof CellValue)
			updateCellContent();
		else
			update(null, null);
	}

	public boolean isApplicable() {
		return editorComponent != null || cellContent != null;
	}

	public void paint(Graphics2D graphics, PageFormat pageFormat, float pageOffset) {
		printComponent(graphics, pageFormat, pageOffset);
	}

	public Rectangle getRegionBounds() {
		return getBorderRect();
	}

	public void rescale() {
		if(editorComponent != null)
			layoutEditor();
	}

	/**
	 * Call after setEditor and setCellContent. Text and combo editors need a non-null cell
	 * content. Each call adds another focus listener and more mouse listeners to the editor.
	 */
	public void initEditor() {
		if(format != null && editorComponent instanceof ValueComponent) {
			((ValueComponent)editorComponent).setFormat(format);
		}

		if(this.editorComponent instanceof BorderedField) {
		    ((BorderedField)this.editorComponent).setBorder(new FieldBorder(((BorderedField)this.editorComponent).getBorderStyle()));
		} else if (this.editorComponent instanceof TextField) {
		    TextField field = (TextField)this.editorComponent;

		    // formatted or of limited or unlimited length
		    if(!field.isFormatted() && cellContent.getMaxTextLength() == -1) {
			// unlimited length and unformatted
			if(cellContent instanceof NumericValue)
			    field.setDocument(new NumericField(this, cellContent, field.isFormatted()));
		    } else {
			// limited length, at least is formatted
			if(cellContent instanceof NumericValue)
			    field.setDocument(new NumericField(this, cellContent, field.isFormatted()));
			else  {
			    field.setDocument(new BaseInputField(this, cellContent, field.isFormatted()));
			}
		    }
		} else if(this.editorComponent instanceof ListField) {
			((ListField)this.editorComponent).getModel().getTableModel().addTableModelListener((ListField)this.editorComponent);
			((ListField)this.editorComponent).updateModel();
			((ListField)this.editorComponent).setValue(0);
		}
		else if(this.editorComponent instanceof ComboField) {
			String functionName = cellContent.getFunctionName();

			ElementValue element = TaxManager.getInstance().getFunctionValue(functionName);

			ElementListModel listModel = new ElementListModel(element);

			((ComboField)this.editorComponent).setListModel(listModel);
		}
		else if(this.editorComponent instanceof PredefinedField && isClickable()) {
		    try {
			// A veto of the SingleClick event leaves the field without the hand cursor and without
			// the one-click handler.
			TaxManager.getInstance().fireVetoableChange(new PropertyChangeEvent(this, TaxManager.SINGLE_CLICK, null, new Boolean(true)));
			this.editorComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			this.editorComponent.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
				    // one-click
				    if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
					notifyClicked(InputField.this);
				    }
				}
			    });
		    }
		    catch(PropertyVetoException pve) {
		    }
		}


		if ((this.editorComponent instanceof PredefinedField) || (this.editorComponent instanceof DialogField))
			if(getTableDialogAction() != null) {
			    try {
				// The hand cursor and click handler for the table dialog are installed only if the
				// TableDialog event is not vetoed.
				TaxManager.getInstance().fireVetoableChange(new PropertyChangeEvent(this, TaxManager.TABLE_DIALOG, null, new Boolean(true)));
				this.editorComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				this.editorComponent.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
					    // open table dialog action
					    if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
						getTableDialogAction().actionPerformed(null);
					    }
					}
				    });
			    }
			    catch(PropertyVetoException pve) {
			    }
			}
			
		// fire a vetoable change event
		try {
	        TaxManager.getInstance().fireVetoableChange(new PropertyChangeEvent(this, TaxManager.TABLE_DIALOG, null, new Boolean(true)));
		}
		catch(PropertyVetoException pve) {
		}

		this.editorComponent.addFocusListener(this);
		
		// apply the value.
		update(null, null);
	}

	public void commitValue() {
	    // The editor value is written to the cell and the document marked dirty. A non-null parent
	    // must be a FormPage, because it is cast to one to refresh the form.
	    Object value = valueEditor.getValue();
	    cellContent.setValue(value);
	    cellContent.getDocument().setDirty(true);	
	    if (getParent() != null) {
	        ((FormPage)getParent()).getFormInstance().refresh();
	    }
	    if(editorComponent instanceof DirtyAware) {
			((DirtyAware)editorComponent).setDirty(false);
	    }
	}

	public void refreshFocus() {
	    // update actions
	    FieldMenuSource.applyFocus(InputField.this, focusGroup.isFocused() );
	    repaint();
	}

	/**
	 * updates contents of this component linked with a CellValue
	 * with the current row of the data table
	 */
	public void updateCellContent() {
	    // Rebinds the field to the cell at currentRow in the same column. This also moves the
	    // observer to that cell.
	    if(currentRow >= 0 && dataColumn >= 0 && cellContent instanceof CellValue) {
		    // update cell content
		    CellContent value = (CellContent)dataTable.getCell(currentRow, dataColumn);
		    setCellContent(value);

		    if(focusGroupEnabled && focusGroup.isFocused()) {
		    }

		    // update value
		    update(null, null);
	    }
	}

	public void setBaseRow(int baseRow) {
	    this.baseRow = baseRow;
	    this.currentRow = this.baseRow;

	    updateCellContent();
	}

	public DataTable getDataTable() {
	    return dataTable;
	}

	public void shiftRow(DataTable dataTable, int offset) {
	    if(rowSelecting && getDataTable() == dataTable) {
		// The offset is relative to the base row, not to the current row. Example: base 3 with
		// offset 2 selects row 5. Only fields that are row selecting and bound to the same table
		// move.
		currentRow = baseRow + offset;
		updateCellContent();
	    }
	}

	public void setRowSelecting(boolean rowSelecting) {
	    this.rowSelecting = rowSelecting;
	}

	public boolean isRowSelecting() {
	    return rowSelecting;
	}

	public void setTabIndex(int tabIndex) {
	    this.tabIndex = tabIndex;
	}

	public int getTabIndex() {
	    return tabIndex;
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void printComponent(Graphics2D graphics, PageFormat pageFormat, float pageOffset) {
	    this.pageOffset = pageOffset;

	    // abort if cell content exists but is for the screen only
	    if((cellContent != null) && !cellContent.hasFlag(1)) {

		if(!(cellContent.getRow() instanceof Group))
		    return;

		for (Component co = getParent(); co != null; co = co.getParent()) {
		    if (co instanceof FormPage) {
			FormPage formPage = (FormPage)co;
			int options = formPage.getFormInstance().getRecord().getOptions();

			// skip printing, unless a filter is set or the print is forced
			if (formPage.getFilter() == null && !Tools.hasFlag(options, 2)) {
			    return;
			}
		    }
		}
	    }

	    // apply the graphic font first
	    applyFont(graphics);

	    // perform 'localized' work, if there is such
	    int zeroFlag = 0;
	    if(cellContent instanceof NumericValue) {
		// sign print flag (32) follows the signed value
		if(((NumericValue)cellContent).isSignedValue()) {
		    addFlags(32);
		} else {
		    removeFlags(32);
		}

		// zero doesn't get printed without sign, and if there's a text value
		if(cellContent.getText() != null && !Tools.hasFlag(getFlags(), 32)) {
		    // 128 leaves a zero value out of this print only; it is cleared again below
		    if(cellContent.getNumber() == 0 && !Tools.hasFlag(getFlags(), 128)) {
			zeroFlag = 128;
			addFlags(zeroFlag);
		    }
		}
	    }

	    // if the editor implements 'PrintableComponent'
	    if(editorComponent instanceof PrintableComponent) {
		// skip, if zero print aborted
		if(!Tools.hasFlag(getFlags(), 128))
		    ((PrintableComponent)editorComponent).print(graphics, this, pageFormat);
	    }
	    // shall the text be printed?
	    else if(!Tools.hasFlag(getFlags(), 128)) {
		// apply scaling if required
		if(Tools.hasFlag(getFlags(), 256)) {
		    applyHorizontalScale(graphics);
		}

		// is right justified?
		if(Tools.hasFlag(getFlags(), 1)) {
		    // yes
		    if(Tools.hasFlag(getFlags(), 2)) {
			// spaced text
			drawRightSpacedText(graphics, getCharSpacing());
		    }
		    else if(Tools.hasFlag(getFlags(), 16)) {
			drawRightAlignedText(graphics);
		    } else {
			// draw the text
			drawRightText(graphics);
		    }
		} else {
		    if(Tools.hasFlag(getFlags(), 2)) {
			// spaced text
			drawLeftSpacedText(graphics, getCharSpacing());
		    } else {
			// draw the text
			drawLeftText(graphics);
		    }
		}

		// restore the scale if required
		if(Tools.hasFlag(getFlags(), 256)) {
		    restoreScale(graphics);
		}
	    }

	    // reset graphics, in case some other component has to print now
	    resetGraphics(graphics);
	    removeFlags(zeroFlag);

	}

	private void applyFont(Graphics2D graphics) {
		Font origFont = TaxPageable.getTextFont();
	    Font font = null;

	    // A font key loads its own font and takes the base text size, unless a size override
	    // follows. A family alone keeps the base style and size.
	    if(getFontKey() != null) {
		font = TaxPageable.loadFont(getFontKey());

		if (getFontSizeOverride() == -1) {
			font = font.deriveFont((float)origFont.getSize());
		}
		// no font key, apply the font family if there is one
	    } else if(getFontFamily() != null) {
		font = new Font(getFontFamily(), origFont.getStyle(), origFont.getSize());
	    } else {
		font = origFont;
	    }

	    // font color override
	    if(getTextColor() != null) {
		graphics.setColor(getTextColor());
	    }

	    // font set override
		if(getFontSizeOverride() != -1) {
			font = font.deriveFont((float)getFontSizeOverride());
		}

	    // adjustment without font key
	    if(getFontSize() != -1 && getFontKey() == null) {
		font = font.deriveFont((float)getFontSize());
	    }

	    graphics.setFont(font);
	}

	private void resetGraphics(Graphics2D graphics) {
	    graphics.setColor(Color.BLACK);
	    graphics.setFont(TaxPageable.getTextFont());
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void addFlags(int flags) {
		setFlags(getFlags() | flags);
	}

	public void removeFlags(int flags) {
		setFlags(getFlags() & ~flags);
	}

	public int getFlags() {
		return flags;
	}

	public void setCharSpacing(double charSpacing) {
		this.charSpacing = charSpacing;
	}

	public double getCharSpacing() {
		return charSpacing;
	}

	public void setVisibleFlag(boolean visibleFlag) {
		this.visibleFlag = visibleFlag;
	}

	public boolean isVisibleFlag() {
		return visibleFlag;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setEditable(boolean editable) {
		// Labels and value fields are only made non-focusable; no veto event is fired for them.
		if((editorComponent instanceof JLabel) || (editorComponent instanceof ValueField)) {
			setFocusable(false);
		}
		else {
		    // vetable change to event
		    try {
			// The Editable event may be vetoed by a listener. On a veto the editor receives the
			// opposite editability.
			TaxManager.getInstance().fireVetoableChange(new PropertyChangeEvent(this, TaxManager.EDITABLE, null, new Boolean(editable)));

			// values are set according to the property owner for this cell
			if(editorComponent instanceof TextField) {
			    ((TextField)editorComponent).setEditable(editable);
			} else if(editorComponent instanceof WrappedTextField) {
			    ((WrappedTextField)editorComponent).getTextField().setEditable(editable);
			} else if(editorComponent instanceof SwitchField) {
			    ((SwitchField)editorComponent).setEditableValue(editable);
			} else if(editorComponent instanceof EditableField) {
				((EditableField)editorComponent).setEditable(editable);
			}
			else {
			    editorComponent.setEnabled(editable);
			}
		    } catch(PropertyVetoException pve) {
			// revert the event
			if(editorComponent instanceof TextField) {
			    ((TextField)editorComponent).setEditable(!editable);
			} else if(editorComponent instanceof WrappedTextField) {
			    ((WrappedTextField)editorComponent).getTextField().setEditable(!editable);
			} else if(editorComponent instanceof SwitchField) {
			    ((SwitchField)editorComponent).setEditableValue(!editable);
			} else if(editorComponent instanceof EditableField) {
				((EditableField)editorComponent).setEditable(!editable);
			}
			else {
			    editorComponent.setEnabled(!editable);
			}
		    }
		    // An input verifier is installed only while the field is editable, so read-only fields
		    // never block focus changes.
		    if(editorComponent instanceof TextField) {
			if(editable)
			    ((TextField)editorComponent).setInputVerifier(FieldVerifier.getInstance());
			else
			    ((TextField)editorComponent).setInputVerifier(null);

		    } else if(editorComponent instanceof WrappedTextField) {
			if(editable)
			    ((WrappedTextField)editorComponent).getTextField().setInputVerifier(FieldVerifier.getInstance());
			else
			    ((WrappedTextField)editorComponent).getTextField().setInputVerifier(null);

		    } else if(editorComponent instanceof VerifiedField) {
			if(editable)
			    ((VerifiedField)editorComponent).setInputVerifier(FieldVerifier.getInstance());
			else
			    ((VerifiedField)editorComponent).setInputVerifier(null);

		    } else if(editorComponent instanceof SwitchField) {
			if(editable)
			    ((SwitchField)editorComponent).setInputVerifier(FieldVerifier.getInstance());
			else
			    ((SwitchField)editorComponent).setInputVerifier(null);

		    } else if(editorComponent instanceof EditableField) {
			if(editable)
			    ((EditableField)editorComponent).setInputVerifier(FieldVerifier.getInstance());
			else
			    ((EditableField)editorComponent).setInputVerifier(null);
		    }

		    // vetable change to event
		    boolean focusable = true;
		    try {
			// A veto of Focusable makes the editor non-focusable; without a veto it is always
			// focusable.
			TaxManager.getInstance().fireVetoableChange(new PropertyChangeEvent(this, TaxManager.FOCUSABLE, null, Boolean.valueOf(focusable)));

			// values are set according to the property owner for this cell
			editorComponent.setFocusable(focusable);
		    } catch(PropertyVetoException pve) {
			// revert the event
			editorComponent.setFocusable(!focusable);
		    }
		}

	}

	public void setFieldRect(Rectangle fieldRect) {
		// For list fields the passed width or height is replaced by the scroll bar thickness, as
		// in setEditor.
		if(editorComponent == null || !(editorComponent instanceof ListField))
			this.fieldRect = fieldRect;
		else {
			if(((ListField)editorComponent).getOrientation() == JScrollBar.VERTICAL) {
				this.fieldRect = new Rectangle(fieldRect.x,fieldRect.y,
					(new JScrollBar(JScrollBar.VERTICAL)).getPreferredSize().width,
					fieldRect.height);
			}
			else {
				this.fieldRect = new Rectangle(fieldRect.x,fieldRect.y,
											fieldRect.width,
											(new JScrollBar(JScrollBar.HORIZONTAL)).getPreferredSize().height);
			}
		}

	}

	public Rectangle getFieldRect() {
		return fieldRect;
	}

	/**
	 * moves the field with its bounds; the printer moves the rows of a paged table so
	 */
	public void setBounds(Rectangle bounds) {
		fieldRect = new Rectangle(fieldRect.x + (int)Math.round((bounds.x - getX()) / getScale()),
			fieldRect.y + (int)Math.round((bounds.y - getY()) / getScale()), fieldRect.width, fieldRect.height);
		super.setBounds(bounds);
	}

	/**
	 * Rectangle containing border thickness offset.
	 * @see FocusBorder
	 */
	public Rectangle getBorderRect() {
	    Rectangle rect = fieldRect;

	    // the real size excessive by the border thickness as
	    // some components
	    Border border = getBorder();
	    int borderOffset = 0;
	    if(border != null && border instanceof FocusBorder) {
		borderOffset = ((FocusBorder)border).getThickness() - 1;
	    }

	    // create the excessive rectangle
	    rect = new Rectangle(
				 fieldRect.x - borderOffset,
				 1 + fieldRect.y - fieldRect.height - borderOffset,
				 fieldRect.width + 2 * borderOffset,
				 fieldRect.height + 2 * borderOffset
	    );
	    return rect;
	}

	/**
	 * sets the alignment
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	/**
	 * gets the alignment
	 */
	public int getAlignment() {
		return alignment;
	}

	/**
	 * used for printing only, sets the text color of this field
	 */
	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	/**
	 * used for printing only, returns the text color of this field
	 */
	public Color getTextColor() {
		return textColor;
	}

	/**
	 * sets the value passed to deriveFont when printing without a font key.
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * gets the value passed to deriveFont when printing without a font key.
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * sets the font size for all text displayed on this field.
	 * In points. This size is used when using served/installed fonts,
	 * e.g. checkbox fonts
	 */
	public void setFontSizeOverride(int fontSizeOverride) {
		this.fontSizeOverride = fontSizeOverride;
	}

	/**
	 * gets the font size for all text displayed on this field.
	 * In points. This size is used when using served/installed fonts,
	 * e.g. checkbox fonts
	 */
	public int getFontSizeOverride() {
		return fontSizeOverride;
	}

	/**
	 * sets the font family for all text displayed on this field.
	 * Overrides the default font family
	 */
	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	/**
	 * gets the font family for all text displayed on this field.
	 * Overrides the default font family
	 */
	public String getFontFamily() {
		return fontFamily;
	}

	/**
	 * sets the key of the font loaded for all text displayed on this field.
	 */
	public void setFontKey(String fontKey) {
		this.fontKey = fontKey;
	}

	/**
	 * gets the key of the font loaded for all text displayed on this field.
	 */
	public String getFontKey() {
		return fontKey;
	}

	public void layoutEditor()
	{
		CustomizableComponent customizable = (editorComponent instanceof CustomizableComponent) ?
			(CustomizableComponent)editorComponent : null ;

			// set the custom border only if focus group is enabled
		if (focusGroupEnabled && null != customizable) {

		    // The custom border is used only in focus group mode and only if the Color property is
		    // not vetoed. Otherwise the panel has no border.
		    if(customizable.hasCustomBorder() && !isPropertyVetoed(TaxManager.COLOR)) {
			// the insets of the component are kept as an empty border
			Insets insets = customizable.getCustomInsets();
			Border b = null;
			// OR-ing the four insets gives a non-zero result exactly when at least one inset is
			// non-zero, so an all-zero inset set leaves the editor with no border at all.
			if(null != insets && 0 != (insets.top | insets.left | insets.bottom | insets.right)) {
			    b = BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
			    editorComponent.setBorder(null);
			}

			editorComponent.setBorder(b);
			if (!(getBorder() instanceof FocusBorder)) {
			    setBorder(new FocusBorder(focusGroup) );
			}
		    }
		    else {
			setBorder(null);
		    }
		}

		// Requires an editor; the font follows the page or the zoom before the bounds are set.
		editorComponent.setFont(getEditorFont());

		Rectangle rect = getBorderRect();

		// apply current scale to the outer dimensions
		int width = scaleValue(rect.width);
		int height = scaleValue(rect.height);

		if(editorComponent instanceof JScrollBar) {
			// A scroll bar keeps its unscaled thickness across its narrow side. Only the length
			// follows the zoom.
			if(((JScrollBar)editorComponent).getOrientation() == JScrollBar.VERTICAL)
				width = rect.width;
			else
				height = rect.height;
		}

		// the location is scaled as well
		int x = scaleValue(rect.x);
		int y = scaleValue(rect.y);

		// visibility, considering the size of the component
		boolean visible =
		null == customizable
		|| customizable.fitsSize(width, height);

		// visibility determination with consideration of mode-changing
		visible = visible && isModeChanged();

		if(cellContent != null) {
			visible = visible && (cellContent.hasFlag(1)
					|| isRowSelecting());
		}

		Insets insets = this.getInsets();

		// shift and resize the component by insets
		editorComponent.setBounds(insets.left
					, insets.top
					, width - insets.left - insets.right
					, height - insets.top - insets.bottom);

		setBounds(x, y, width, height);
		setVisible(visible);
		
		// make sure the overlay is present, if any
		Overlay o = getOverlay(); // generates, if not there
		if(null != o && null != getParent()) {
		    // The overlay is created lazily by getOverlay and placed on the parent's popup layer,
		    // so the top and bottom texts are drawn above neighbouring fields. This runs on every
		    // layout.
		    getParent().add(o, JstPdfLayeredPane.POPUP_LAYER);
		    o.attachTo(this);
		}
	}

	private boolean isPropertyVetoed(String property) {
	    try {
		// The property event carries null values; only whether a listener vetoes it matters.
		TaxManager.getInstance().fireVetoableChange(new PropertyChangeEvent(this, property, null, null));
		return false;
	    }
	    // veto
	    catch(PropertyVetoException pve) {
		return true;
	    }
	}

	/**
	 * updates the status of the control on value change
	 * @see #updateEditorValue
	 * @see #refreshEditorState
	 */
	public void update(Observable o, Object arg) {
		if(editorComponent != null) {
			updateEditorValue();
			refreshEditorState();
		}
	}

	public void focusGained(FocusEvent e) {
	    if (getParent() instanceof FormPage) {
		((FormPage)getParent()).addItem(this);
	    }
	    TaxManager.getInstance().setCurrentElement(this);


	    scrollIntoView();

	    // In focus group mode the group listener refreshes the state instead.
	    if(!focusGroupEnabled) {
		refreshEditorState();
	    }
	}

	public void focusLost(FocusEvent e) {
		if(!focusGroupEnabled) {
			refreshEditorState();
		}
	}

	public boolean commitInput() {
		if(cellContent == null)
			return true;

		boolean valid = true;
		// When validation is skipped the document is not marked dirty. A stored validation error
		// still makes the input invalid.
		if (!cellContent.isSkipValidation()) {
		    valid = cellContent.validate(valueEditor.getValue());
		    if (getParent() != null) {
		        ((FormPage)getParent()).getFormInstance().refresh();
		    }
		    cellContent.getDocument().setDirty(true);	
		}
		// The editor stays dirty while its value is invalid.
		if(editorComponent instanceof DirtyAware) {
			((DirtyAware)editorComponent).setDirty(!valid);
		}

		if(valid && cellContent.getValidationError() != null) {
			valid = false;
		}

		return valid;
	}

	public void showValidation() {
		displayValidation();
	}

	public void showValidationMessage() {
		displayValidation();
	}

	private void displayValidation() {
		if(cellContent == null)
			return;
		ValidationMessage msg = cellContent.getValidationMessage();
		if(msg != null) {
			Object[] args = msg.getArguments();
			if(args != null) {
				for(int i = 0; i < args.length; i++) {
					if(args[i] instanceof DateValue) {
						// Date arguments are turned into text with the editor's own date pattern
						// before the message is formatted.
						args[i] = formatDate((DateValue)args[i]);
					}
				}
			}

			String title = Messages.getInstance().getText("_ValidationMsgTitle");
			String message = Messages.getInstance().format(msg.getKey(), msg.getArguments());
			Component cmp = editorComponent;
			// For date text fields the message is attached to the inner text component.
			if(cmp instanceof DateTextField) {
				cmp = ((DateTextField)cmp).getTextComponent();
			}
			ValidationPopup.getInstance().showMessage(cmp, title, message);
		}
	}

	public int scaleValue(int value) {
		// The zoom of the parent FormPage is applied and the result rounded. Example: 19 at zoom
		// 1.5 gives 28.5, which rounds to 29. Outside a FormPage the scale is 1.0.
		return (int)Math.round(value * getScale());
	}

	public double getScale() {
		if(getParent() instanceof FormPage) {
			return ((FormPage)getParent()).getZoom();
		}
		else {
			return 1.0;
		}
	}

	protected Font getEditorFont() {
	    Font font = null;
	    if(getParent() instanceof FormPage) {
	    	font = ((FormPage)getParent()).getFont();
	    }

	    // Without a page font, the theme form font is scaled by the zoom. Example: 11 points at
	    // zoom 1.5 gives 16.5 points.
	    if(font == null) {
			Font baseFont = Theme.getInstance().getFont("font.text.form");
			float origTextSize = baseFont.getSize();
			font = baseFont.deriveFont(origTextSize * (float)getScale());
	    }
	    return font;
	}

	/**
	 * toggle the management mode of this field
	 */
	private void toggleAutoManual() {
		cellContent.toggleAutoManual();
        cellContent.getDocument().setDirty(true);	
		refreshEditorState();
	}

	/**
 	 * updates the editor value from the cell content.
 	 * Guarded against recursive change notifications
 	 */
	private void updateEditorValue() {

		if(cellContent == null)
			return;


		// loop protection - we are notified of our own changes!
		if(updatingValue) {
			return;
		}

		// lock the object
		updatingValue = true;

		Object value = null;
		if(cellContent != null) {
			value = cellContent.getObjectValue();
		}


		// different components
		if(editorComponent instanceof ValueComponent) {
			((ValueComponent)editorComponent).setValue(value);
		} else if(editorComponent instanceof WrappedTextField) {
			((WrappedTextField)editorComponent).getTextField().setFormattedText((String)value);
		} else if(editorComponent instanceof DateTextField) {
			((DateTextField)editorComponent).setDate((Date)value);
		} else if(editorComponent instanceof DateChooser) {
			((DateChooser)editorComponent).setDate((Date)value);
		} else if(editorComponent instanceof DateInput) {
			((DateInput)editorComponent).setDate((Date)value);
		} else if(editorComponent instanceof DateEditField) {
			((DateEditField)editorComponent).setDate((Date)value);
		}
		else if(editorComponent instanceof TextDisplay) {
			if(cellContent != null) {
				if(value instanceof String || value == null) {
					((TextDisplay)editorComponent).setDisplayText((String)value);
				} else if(value instanceof Double) {
					((TextDisplay)editorComponent).setDisplayText(cellContent.getText());
				} else if(value instanceof Date) {
			            DateFormat format = null;
				    if(editorComponent instanceof PredefinedField) {
				    	// Predefined fields use their own date format index; all other displays
				    	// use format 2.
				    	format = TaxManager.getInstance().getDataElements().getDateFormat(((PredefinedField)editorComponent).getDateFormatIndex());
					}
					else {
						format = TaxManager.getInstance().getDataElements().getDateFormat(2);
					}
				    DateValue calendar = cellContent.getCalendar();
				    if(calendar != null)
				    	((TextDisplay)editorComponent).setDisplayText(format.format(calendar.getTime()));
				    else
				    	((TextDisplay)editorComponent).setDisplayText("");
				}
			}
		} else if(editorComponent instanceof FormComboBox) {
			if(((FormComboBox)editorComponent).isNumeric()) {
				((FormComboBox)editorComponent).selectNumber((int)cellContent.getNumber());
			}
			else {
				((FormComboBox)editorComponent).selectText((String)value);
			}

		} else if (editorComponent instanceof JfwCheckBox) {
			if(value != null)
				((JfwCheckBox)editorComponent).setChecked(((Double)value).doubleValue() == 1.0);
			else
				((JfwCheckBox)editorComponent).setChecked(false);
		} else if(editorComponent instanceof ValueField) {
			if(value != null)
				((ValueField)editorComponent).setValue((ListValue)value);

		}

		updatingValue = false;
	}

	/**
	 * updates icons, visibility, editability and colors of the editor
	 * @see #updateEditorValue()
	 */
	private void refreshEditorState() {
		if(cellContent == null) {
		    if (editorComponent instanceof IconButton) {
			if ((((IconButton)editorComponent).getNormalIcon() != null) && (((IconButton)editorComponent).getRolloverIcon() != null)) {
			    if (editorComponent.hasFocus())
				((IconButton)editorComponent).setIcon(((IconButton)editorComponent).getRolloverIcon());
			    else
				((IconButton)editorComponent).setIcon(((IconButton)editorComponent).getNormalIcon());
			}
		    }

		    // in case we are located on a label, update the field colors

		    if (!focusGroupEnabled && editorComponent instanceof LabelField)
			applyStyle(editorComponent, cellContent, focusGroup.isFocused());
		    return;
		}

		if (editorComponent instanceof IconButton) {
			((IconButton)editorComponent).setEnabled(cellContent.hasFlag(2));
		}

		// label with icon (check/radio)
		if(editorComponent instanceof IconToggle) {
			IconToggle label = (IconToggle)editorComponent;
			if(editorComponent.hasFocus()) {
				// A focused mandatory toggle shows the mandatory icon as both primary and
				// secondary icon, with no rollover icon.
				if(cellContent.isMandatory()) {
					// no rollover icon
					label.setIcon(label.getMandatoryIcon());
					label.setSecondaryIcon(label.getMandatoryIcon());
				} else {
					label.setIcon(label.getRolloverIcon());
					label.setSecondaryIcon(null);
				}
			} else {
				if(cellContent.isMandatory()) {
					label.setIcon(label.getMandatoryNormalIcon());
					label.setSecondaryIcon(label.getMandatoryIcon());
				} else {
					label.setIcon(label.getNormalIcon());
					label.setSecondaryIcon(null);
				}
			}
		}

		// label with icon (check/radio)
		if(editorComponent instanceof RolloverIconField) {
			RolloverIconField label = (RolloverIconField)editorComponent;
			if(editorComponent.hasFocus()) {
				label.setIcon(label.getRolloverIcon());
				label.setRolloverIcon(label.getRolloverIcon());
			} else {
				label.setIcon(label.getNormalIcon());
				label.setRolloverIcon(label.getRolloverIcon());
			}
		}

		// input field properties have changed
		if(cellContent != null) {
			// Visibility follows flag 1, or row selection. Editability follows flag 2, and the
			// caret is hidden when the field is not editable.
			setVisible(cellContent.hasFlag(1)
					|| isRowSelecting());
			setEditable(cellContent.hasFlag(2));
			if(editorComponent.hasFocus() && editorComponent instanceof JTextComponent) {
				if(cellContent.hasFlag(2))
					((JTextComponent)editorComponent).getCaret().setVisible(true);
				else
					((JTextComponent)editorComponent).getCaret().setVisible(false);
			}
		} else if (editorComponent instanceof JButton) {
		    // normal buttons are enabled, if no cellContent exists
		    setEditable(true);
		}

		// style the component. Currently done for the field
		// and for the label. Must be coordinated with the
		// paint methods!
		    if(!focusGroupEnabled) {
			// A Color veto resets other editors to plain black-on-white, non-opaque and
			// borderless. Predefined and dialog fields keep their theme style.
			try {
			    // vetable change to event
			    TaxManager.getInstance().fireVetoableChange(new PropertyChangeEvent(this, TaxManager.COLOR, null, null));
	
			    // values are set according to the property owner for this cell
			    applyStyle(editorComponent, cellContent, editorComponent.hasFocus());
			} catch(PropertyVetoException pve) {
			    // vetoed: predefined and dialog fields keep their style, others get plain colors
			    if((editorComponent instanceof PredefinedField) || (editorComponent instanceof DialogField)) {
				applyStyle(editorComponent, cellContent, editorComponent.hasFocus());
			    } else {
				if(editorComponent instanceof DateInput) {
				    ((DateInput)editorComponent).getTextComponent().setForeground(Color.BLACK);
				    ((DateInput)editorComponent).getTextComponent().setBackground(Color.WHITE);
				    ((DateInput)editorComponent).getTextComponent().setOpaque(false);
				    ((DateInput)editorComponent).getTextComponent().setBorder(null);
				} else {
				    editorComponent.setForeground(Color.BLACK);
				    editorComponent.setBackground(Color.WHITE);
				    editorComponent.setOpaque(false);
				    editorComponent.setBorder(null);
				}
			    }
			}
		}
	}

	public void setVisible(boolean b) {
	    try {
		// A veto turns the requested visibility into its opposite.
		TaxManager.getInstance().fireVetoableChange(new PropertyChangeEvent(this, TaxManager.VISIBLE, null, new Boolean(b)));
		super.setVisible(b);
	    }
	    // notify the owner
	    catch(PropertyVetoException pve) {
		super.setVisible(!b);
	    }
	}

	public static void applyStyle(Component component
										, CellContent cellContent
										, boolean focused
						) {

	    final String colorName;

	    // background color
	    if(focused && !focusGroupEnabled) {
			if(cellContent != null && cellContent.isAutoManual()) {
			    if(cellContent.isManual())
			    	colorName = "color.bg.field.focus";
			    else
			    	colorName = "color.bg.field.automan.focus";
			} else {
			    colorName = "color.bg.field.focus";
			}
	    } else if((component instanceof PredefinedField) || (component instanceof DialogField)) {

	    		// keep the color of predefined field
	    		colorName = null;
	    } else if(component instanceof LabelField) {
	    		colorName = "color.bg.label";
	    } else if(cellContent != null && cellContent.isAutoManual()) {
			if(cellContent != null && cellContent.isManual()) {
			    colorName = "color.bg.field.man";
			} else {
			    colorName = "color.bg.field.automan";
			}
	    } else if(cellContent != null && cellContent.isManual()) {
			colorName = "color.bg.field.man";
	    } else {
			colorName = "color.bg.field.auto";
		}

	    if(colorName != null) {
		if(component instanceof WrappedTextField)
		    ((WrappedTextField)component).getTextField().setBackground(Theme.getInstance().getColor(colorName));
		else
		    component.setBackground(Theme.getInstance().getColor(colorName));
	    }

	    // foreground color
	    final String fgColorName;
	    if(cellContent != null && cellContent.isAutoManual()) {
			fgColorName = "color.fg.field.automan";
	    }else	 if((component instanceof PredefinedField) || (component instanceof DialogField)) {

			fgColorName = "color.fg.field.predef";
	    } else if(component instanceof LabelField) {
	    		fgColorName = "color.fg.label";
	    } else {
		    if(cellContent != null
		            && !cellContent.isManual()) {
		        // Datatype 3 non-manual values use the automatic foreground, except in combo
		        // fields.
		        if (cellContent.getDatatype() == 3 && !(component instanceof ComboField)) {	
		            fgColorName = "color.fg.field.auto";
		        }
		        else {
   		            fgColorName = "color.fg.field.man";
		        }
		    } else {
   		        fgColorName = "color.fg.field.man";
		    }
	    }

	    if(fgColorName != null) {
		if(component instanceof WrappedTextField)
		    ((WrappedTextField)component).getTextField().setForeground(Theme.getInstance().getColor(fgColorName));
		else {

		    // A disabled combo field draws its editor text with the disabled text color, so that
		    // color is set instead of the foreground.
		    if (component instanceof ComboField && !component.isEnabled()) 
		    	 ((JTextComponent) ((ComboField) component).getEditor().getEditorComponent()).setDisabledTextColor(Theme.getInstance().getColor(fgColorName));
		    else 
			    component.setForeground(Theme.getInstance().getColor(fgColorName));


		}
	    }
	}

	private void scrollIntoView() {
		FormScrollPane parent = (FormScrollPane)SwingUtilities.getAncestorOfClass(FormScrollPane.class, this);
	    if(parent != null) {
	    	final int spacing = 10;
	    	Rectangle scrollRect = parent.getViewport().getViewRect();
	    	Rectangle compRect = getBounds();
	    	if(!scrollRect.contains(compRect)) {
		    if(compRect.y + compRect.height > scrollRect.y + scrollRect.height) {
		    	// Scrolls just far enough to show the field, plus a margin of 10 pixels. Example:
		    	// with view 0..400 and a field at 390..410, the view moves down by 20.
		    	scrollRect.y += (compRect.y + compRect.height) - (scrollRect.y + scrollRect.height) + spacing;
		    }
		    else if(compRect.y < scrollRect.y) {
		    	scrollRect.y = compRect.y - spacing;
		    }

			 if(compRect.x + compRect.width > scrollRect.x + scrollRect.width) {
		    	scrollRect.x += (compRect.x + compRect.width) - (scrollRect.x + scrollRect.width) + spacing;
		     }

			if(compRect.x < scrollRect.x) {
		    	scrollRect.x = compRect.x - spacing;
		    }

			parent.getViewport().setViewPosition(new Point(scrollRect.x, scrollRect.y));
	    	}

	    }
	}

    /**
     * finds the parent FormPage for this component
     * @return parent FormPage for this component, null if not found
     */
    private FormPage findFormPage() {
		// find the form page
		Container parent = getParent();
		FormPage formPage = null;
		while(parent != null) {
		    if(parent instanceof FormPage) {
		    	formPage = (FormPage)parent;
			break;
		    }
		    parent = parent.getParent();
		}
		return formPage;

    }


    /**
     * Finds the menu source of the field holder sharing this field's data table
     * @return menu source or null if not found
     */
    public FieldMenuSource getMenuSource() {
	   FieldMenuSource source = null;

	   if(findFormPage() != null && dataTable != null) {
	       AbstractFormPage page = (AbstractFormPage)findFormPage();
	       // The page's children are searched from the highest index down. The first FieldHolder
	       // sharing this field's data table supplies the menu source.
	       for(int i = page.getComponentCount() - 1; i >= 0; i--) {
		   Component c = page.getComponent(i);
		   if(c instanceof FieldHolder) {
		       FieldHolder h = (FieldHolder)c;
		       if(h.getDataTable() == dataTable) {
			   return h.getMenuSource();
		       }
		   }
	       }
	   }

	   return source;
    }

    /** Creates new popup menu for currently focused cell */
    private ContextMenu buildPopupMenu() {

    	// No menu is offered for non-focusable editors or fields without content.
    	if(!editorComponent.isFocusable())
    		return null;

	   	if(cellContent == null)
	   		return null;

	   	ContextMenu menu = null;

	   	if(focusGroupEnabled) {
	   		if(dataTable != null) {
	   			FieldMenuSource source = getMenuSource();
		    		if(source != null) {
	    			// In focus group mode the table menu comes first and is followed by the
	    			// field's own items.
	    			menu = source.createMenu();
	    			menu.addSeparator();
		    		}

	   		}
	   	}

	   	if(menu == null) {
	   		menu = new ContextMenu();
	   	}

	   	Action[] actions = cellContent.getActions();
	   	if(actions != null) {
	   		for(int i = 0; i < actions.length; i++) {
	   			menu.add(new ActionMenuItem(actions[i]));
	   		}
	   		menu.addSeparator();
	   	}

	   	if(cellContent.isAutoManual()) {
	   		menu.add(new ActionMenuItem(getAutoManualAction()));
	   	}
	   	if(cellContent instanceof NumericValue && cellContent.isManual()) {
	   		menu.add(new ActionMenuItem(getCalculatorAction()));
	   	}
	   	// does this field have a corresponding table dialog?
	   	if(cellContent instanceof CellValue
	   		&& cellContent.isManual()
	   		&& !focusGroupEnabled) {

	   		if(getTableDialogAction() != null) {
	   			menu.add(new ActionMenuItem(getTableDialogAction()));
	   		}
	   	}

	   	// clickable link
	   	if(getActionName() != null) {
	   		menu.add(new ActionMenuItem(getLinkAction()));
	   	}

	   	// add the separator if required (not to duplicate with just added sep.)
	   	if(menu.getComponentCount() > 0) {
			// A separator is added only if the last item is not one already, so the guidance item
			// is never preceded by two separators.
			Component c = menu.getComponent(menu.getComponentCount() - 1);
			if(c != null && !(c instanceof JPopupMenu.Separator))
				menu.addSeparator();
			}

		// The guidance item is always the last entry.
		menu.add(getGuidanceAction());

		return menu;
    }

    /** Creates and returns auto/manual toggle action (lazy) */
    private BaseAction getAutoManualAction() {
    	if(autoManualAction == null) {
    		autoManualAction = new BaseAction("_statusAutoManuellUmschalten", "_statusAutoManuellUmschaltenToolTip") {
    			public void performAction(ActionEvent e) {
    				toggleAutoManual();
    			}
    		};
    	}
    	return autoManualAction;
    }

    /** Creates and returns calculator action (lazy) */
    private BaseAction getCalculatorAction() {
	if(calculatorAction == null) {
	    calculatorAction = new BaseAction("_calculator", "_calculatorToolTip") {
    			public void performAction(ActionEvent e) {
    			    Calculator calculator = new Calculator();
    			    Component cmp = editorComponent;
    			    // The editor must sit inside a JfwFrame; the loop walks up the parents until
    			    // it finds one.
    			    while(!(cmp instanceof JfwFrame))
    				cmp = cmp.getParent();

    			    // create and show the dialog
    			    ToolDialog dialog =
    				new ToolDialog((JfwFrame)cmp, calculator, true);
			    dialog.showDialog();

				// take over the result into the text editor
				if(calculator.getResult() != null && valueEditor instanceof JTextComponent) {
					((JTextComponent)valueEditor).setText(dialog.getResultText());
					((JTextComponent)valueEditor).selectAll();
					if(valueEditor instanceof DirtyAware) {
					    ((DirtyAware)valueEditor).setDirty(true);
					}
				}
			    }
		    };
    	}

    	// The F11 accelerator is set again on each call.
    	calculatorAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));

    	return calculatorAction;
    }

    /**
     * Creates and returns table dialog action (lazy)
     */
    private BaseAction getTableDialogAction() {
	// don't show table dialogs for accessible versions
	if (focusGroupEnabled) {
	    // No table dialog is offered in focus group mode. Once created, the action is reused even
	    // if the cell content changes.
	    return null;
	}

	if(tableDialogAction == null) {
	    if(cellContent == null || !(cellContent instanceof CellValue)) {
		return null;
	    }
	    String type = ((DataTable)cellContent.getRow().getTable()).getTableDialogName();
	    if(type != null) {
		// find the definition of the section table
		FieldDefinition definition = cellContent.getDocument()
		    .getRecord().findField(type);
		// The table's dialog name must be a field of the document definition that defines a table
		// dialog; otherwise no action is created.
		if(definition == null) {
		    return null;
		}
		if(definition.getTableDialog() != null) {
		    tableDialogAction = new BaseAction("_tableDialogAction", "_tableDialogActionToolTip") {
			    public void performAction(ActionEvent e) {
				FormPage formPage = (FormPage)InputField.this.getParent();
				DialogRequest request1 = new DialogRequest(1, formPage.getFormInstance().getRecord().getTitle(), formPage.getGroupIndex());
				DialogRequest request2 = new DialogRequest(0, TaxManager.getInstance().getOutputHandler().getDialog(3), (DataTable)cellContent.getRow().getTable(), formPage);
				TaxManager.getInstance().getOutputHandler().dispatch(request1, request2);
			    }};
		}
	    }
	}
	return tableDialogAction;
    }

    /** Creates and returns hyperlink action (lazy) */
    private BaseAction getLinkAction() {
    	if(linkAction == null) {
    		linkAction = new BaseAction(getActionName(),getActionToolTip()) {
    			public void performAction(ActionEvent e) {
    			    notifyActionInvoked(InputField.this);
    			}
    		};
    	}

    	return linkAction;
    }

	/**
	 * Action that can be told which component it was opened for.
	 */
	private abstract class ComponentAction extends BaseAction {
		private Component ownerComponent = null;
		public ComponentAction(String key, String toolTipKey, Icon icon) {
			super(key, toolTipKey, icon);
		}

		public void setOwnerComponent(Component c) {
			this.ownerComponent = c;
		}

		public Component getOwnerComponent() {
			return ownerComponent;
		}
	}


    /** Creates and returns 'Wegleitung' action */
    private ComponentAction getGuidanceAction() {
    	if(guidanceAction == null) {
    		guidanceAction = new ComponentAction("_menuItemWegleitung", "_menuItemWegleitungToolTip", new ImageIcon(Resources.getInstance().getResource("wegleitung.gif"))) {
    			public void performAction(ActionEvent e) {

    				Tools.setBusy(Application.instance.getMainFrame(), true);
    				TaxManager.getInstance().releaseCurrentPage();

    				HelpTopic helpTopic = new HelpTopic(null);

    				// An owner component is used once and then cleared. Without one, the help
    				// topic comes from the permanent focus owner.
    				Component container = getOwnerComponent();
	    			if(container == null)
	    				 // try to obtain the current focus owner
	    				container = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
	    			else
	    				setOwnerComponent(null);

	    			// extract help info about the last focused component
	    			container = (Component)CellLookup.findCell(container);
	    			ReportCell reportCell = null;
	    			if(container instanceof ReportCell) {
	    				reportCell = (ReportCell)container;
	    			}

	    			String s = null;
	    			if(reportCell != null) {
	    				if((s = reportCell.getCaption()) != null) {
	    					helpTopic.add(s);
	    				}
	    			}

	    			// add page info, if it is available
		    		if(TaxManager.getInstance().getCurrentPage() != null) {
			    		if((s=TaxManager.getInstance().getCurrentPage().getFormInstance().getRecord().getTitle() + "" + TaxManager.getInstance().getCurrentPage().getGroupIndex()) != null) {
			    			helpTopic.add(s);
			    		}
				    	if((s=TaxManager.getInstance().getCurrentPage().getFormInstance().getRecord().getTitle()) != null) {
				    			helpTopic.add(s);
				    	}
	    			}

	    			// The page is reactivated and the busy state cleared even when the export
	    			// fails.
	    			try {
					TaxManager.getInstance().exportDocument(helpTopic);
	    			} finally {
	    				TaxManager.getInstance().activatePage();
    				Tools.setBusy(Application.instance.getMainFrame(), false);
	    			}
	    		}

				} ;
			guidanceAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
			}
	return guidanceAction;
    }



    /**
     * return formatted date format. If set in the editor component's options,
     * the custom date format is used. Otherwise, the short (locale) format will be used
     */
    private String formatDate(DateValue cal) {
		String pattern = null;
		if(valueEditor instanceof JDateEditComponent) {
		    pattern = ((JDateEditComponent)valueEditor).getCustomDateFormat();
		}
		else if(valueEditor instanceof DateChooser) {
		    pattern = ((DateChooser)valueEditor).getDatePattern();
		}

		// The editor's own date pattern wins. Without one, date format 2 is used. A null date
		// gives an empty text.
		if(pattern != null) {
		    SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		    if(cal != null)
		    	return dateFormat.format(cal.getTime());
		} else {
		   DateFormat dateFormat = TaxManager.getInstance().getDataElements().getDateFormat(2);
		    if(cal != null)
		    	return dateFormat.format(cal.getTime());
		}
		return "";
    }


    /**
     * returns the x position,
     * the point of the rectangle in the 'DTP' coordinates (1.3 pixels per point), with flipped Y-axis
     */
    protected float getTextX() {
	// Field coordinates are in pixels at 1.3 pixels per point. Example: x = 130 gives 100 points.
	// The result is divided by scaleX because the graphics may already be scaled horizontally, and
	// the drawn position is multiplied by it again.
	return (getFieldRect().x / 1.3F) / (float)scaleX;
    }

    /**
     * returns the point of the rectangle in the 'DTP' coordinates, with flipped Y-axis
     * and descent added, so that it is ready for drawing with a baseline
     */
    private float getBaselineY(Graphics g) {
	int descent = g.getFontMetrics().getDescent();
	// The field y is the bottom edge of the field, because the axis is flipped. The descent is
	// subtracted so that descenders stay inside the field. Example: y = 260, pageOffset 0, descent
	// 3 gives 200 - 2.31 = 197.69.
	return ((getFieldRect().y + pageOffset) / 1.3F) - descent / 1.3F;
    }

    /**
     * returns the bottom Y point of the rectangle in the 'DTP' coordinates, with flipped Y-axis
     */
    protected float getBottomY() {
	// Bottom edge plus one minus the height gives the top line of the field. Example: y = 260,
	// height 26 gives 235 pixels, or about 180.77 points.
	return (getFieldRect().y - getFieldRect().height + 1 + pageOffset) / 1.3F;
    }

    /**
     * paints the field key at the text position
     */
    private void drawCellString(Graphics2D g) {
	if(cellContent != null) {
	    g.drawString(cellContent.getKey(), getTextX(), getBaselineY(g));
	}
    }

    /**
     * returns the text to be displayed, from the value, component type and
     * state
     */
    protected String getDisplayText() {
        String text = null;
        // Without content, only a text display provides a text.
        if(cellContent == null && editorComponent instanceof TextDisplay) {
            text = ((TextDisplay)editorComponent).getText();
        }
        else if(cellContent != null) {
            // check we have a switch field to be painted (a check box, toggle or radio button)
            if(editorComponent instanceof JToggleButton) {
                // select the value to be displayed
                if(cellContent.getNumber() == 1)
                    text = Messages.getInstance().getText("_cbCheckedText");
                else
                    text = Messages.getInstance().getText("_cbUncheckedText");
            } else if(editorComponent instanceof MandatoryMarker) {
                // draw a '*', if belongs to a mandatory field
                if(cellContent.isMandatory()) {
                    text = "*";
                }
            } else if(editorComponent instanceof JDateEditComponent || editorComponent instanceof DateChooser) {
		text = formatDate(cellContent.getCalendar());
            } else if(editorComponent instanceof ComboField) {
                FormComboBox combo = (FormComboBox)editorComponent;
                if(combo.isNumeric()) {
                    // reset the selection index from the value
                    combo.selectNumber((int)cellContent.getNumber());
                    if (combo.getSelectedItem() instanceof ListItem) {
                        text = ItemFormatter.format((ListItem)combo.getSelectedItem(), combo.getFormatMode());
                    }
                    else {
                        // A numeric combo re-selects the item matching the stored number before
                        // its text is read.
                        text = combo.getSelectedItem().toString();
                    }
                }
                else {
                    // use the text
                    text = combo.getSelectedText();
                }
            } else {
                text = cellContent.getText();
            }
        }

        // turn the null or empty text into a single-char
        if(text == null || text.length() == 0) {
            // A single space is returned instead of null or an empty text, so drawing and width
            // measurement always have at least one character.
            text = " ";
        }

        return text;
	}

    /**
     * shows the stored value right aligned within the field, drawn character by character
     */
    private void drawRightAlignedText(Graphics2D g) {
	float end;

	if(Tools.hasFlag(getFlags(), 256))
	    end = ((float)getFieldRect().x + getFieldRect().width) / 1.3F / (float)scaleX - getPadding();
	else
	    end = ((float)getFieldRect().x + getFieldRect().width) / 1.3F - getPadding();

	String text = getDisplayText();
	for(int i = text.length() - 1; i >= 0; i--) {
	    boolean isWidthRelevant = false;
	    String chr = text.substring(i, i + 1);
	    if(cellContent instanceof NumericValue) {
		if(chr.equals("'")) {
		    // Inside numeric values an apostrophe is not drawn. It only takes half a space of
		    // width, which keeps the digit groups close together.
		    end -= (float)g.getFontMetrics().getStringBounds(" ", g).getWidth() / 2;
		} else if((chr.compareTo("0") >= 0 && chr.compareTo("9") <= 0)
			  || chr.equals("-") // truly signed value
			  || chr.equals("."))
		    isWidthRelevant = true;
	    } else if(cellContent instanceof DateField) {
		if(Tools.hasFlag(getFlags(), 8)) {
		    if(chr.compareTo("0") >= 0 && chr.compareTo("9") <= 0)
			isWidthRelevant = true;
		} else {
		    // all date chars are included
		    isWidthRelevant = true;
		}
	    } else {
		if(Tools.hasFlag(getFlags(), 8)) {
		    if(chr.compareTo("0") >= 0 && chr.compareTo("9") <= 0)
			isWidthRelevant = true;
		} else {
		    // all chars are included
		    isWidthRelevant = true;
		}
	    }

	    // Characters are placed from the right edge leftwards. Each one moves the edge by its own
	    // width, and characters that are skipped take no space.
	    if(isWidthRelevant) {
		end -= (float)g.getFontMetrics().getStringBounds(chr, g).getWidth();
		g.drawString(chr, end, getBaselineY(g));
	    }
	}
    }

    /**
     * shows stored value with the specified spacing, starting at the right edge
     */
    private void drawRightSpacedText(Graphics2D g, double spacing) {
	double end = getFieldRect().x / 1.3 + getFieldRect().width / 1.3;

	String text = getDisplayText();
	for(int i = text.length() - 1; i >= 0; i--) {
	    boolean isWidthRelevant = false;
	    String chr = text.substring(i, i + 1);
	    if(cellContent instanceof NumericValue && Tools.hasFlag(getFlags(), 8)) {
		if((chr.compareTo("0") >= 0 && chr.compareTo("9") <= 0)
		   || chr.equals("-"))
		    isWidthRelevant = true;
	    } else if(cellContent instanceof DateField && Tools.hasFlag(getFlags(), 8)) {
		if(chr.compareTo("0") >= 0 && chr.compareTo("9") <= 0)
		    isWidthRelevant = true;
	    } else {
		if(Tools.hasFlag(getFlags(), 8)) {
		    if(chr.compareTo("0") >= 0 && chr.compareTo("9") <= 0)
			isWidthRelevant = true;
		} else {
		    // all chars are included
		    isWidthRelevant = true;
		}
	    }

	    if(isWidthRelevant) {
		// Each character is centred in its own slot of spacing/1.3 points. Example: spacing 13
		// gives slots of 10 points, so a 6-point glyph starts at end - 5 - 3.
		g.drawString(chr,
					 (float)(end - spacing / 1.3 / 2.0
							 - (float)g.getFontMetrics().getStringBounds(chr, g).getWidth() / 2.0F)
					 , getBaselineY(g));
		end -= spacing / 1.3;
	    }
	}
    }

    /**
     * shows stored field value with the specified spacing, starting at the left edge
     */
    private void drawLeftSpacedText(Graphics2D g, double spacing) {
	double end = getFieldRect().x / 1.3;
	float padding = 0;
	String text = getDisplayText();
	for(int i = 0; i < text.length(); i++) {
	    boolean isWidthRelevant = false;
	    String chr = text.substring(i, i + 1);
	    if(cellContent instanceof NumericValue && Tools.hasFlag(getFlags(), 8)) {
		if((chr.compareTo("0") >= 0 && chr.compareTo("9") <= 0)
		   || chr.equals("-"))
		    isWidthRelevant = true;
	    } else if(cellContent instanceof DateField && Tools.hasFlag(getFlags(), 8)) {
		if(chr.compareTo("0") >= 0 && chr.compareTo("9") <= 0)
		    isWidthRelevant = true;
	    } else {
		if(Tools.hasFlag(getFlags(), 8)) {
		    if(chr.compareTo("0") >= 0 && chr.compareTo("9") <= 0)
			isWidthRelevant = true;
		} else {
		    // all chars are included
		    isWidthRelevant = true;
		}
	    }

	    if(isWidthRelevant) {
		// This mirrors drawRightSpacedText but walks left to right. Each drawn character is
		// centred in a slot of spacing/1.3 points.
		g.drawString(chr,
					 (float)(end + spacing / 1.3 / 2.0
							 - (float)g.getFontMetrics().getStringBounds(chr, g).getWidth() / 2.0F)
					 , getBaselineY(g));
		end += spacing / 1.3;
	    }
	}
    }

    /**
     * applies the horizontal scale, or compresses the text to the field width if none is set.
     */
    private void applyHorizontalScale(Graphics2D g) {
	// A scale of 0 means the text is compressed to the field width.
	double scale = getHorizontalScale();
	if(scale == 0) {
	    // default, charwise length is used
	    double defWidth = g.getFontMetrics().getStringBounds(getDisplayText(), g).getWidth() +
		getPadding();
	    double width = getFieldRect().width / 1.3;
	    if(defWidth > width) {
		// Text that is wider than the field is compressed to fit. Example: text 120 points plus
		// padding 2 gives 122 against a field of 130/1.3 = 100 points, so scaleX = 100/122 ≈ 0.82
		// and inverseScaleX ≈ 1.22. Text that already fits leaves scaleX at its current value,
		// which restoreScale has reset to 1.
		scaleX = width / defWidth;
		inverseScaleX = defWidth / width;
	    }
	} else {
	    // use the passed scale factor
	    scaleX = scale;
	    inverseScaleX = 1.0 / scaleX;
	}

	g.scale(scaleX, 1);
    }

    /**
     * restores the horizontal scale if it was applied earlier
     */
    private void restoreScale(Graphics2D g) {
	// Undoes exactly the factor applied in applyHorizontalScale. Both factors are then reset to 1
	// so that the next print with a fitting text is not drawn at a stale compression.
	g.scale(inverseScaleX, 1);
	scaleX = 1;
	inverseScaleX = 1;
    }

    /**
     * draws left aligned text in the current field
     */
    protected void drawLeftText(Graphics2D g) {
	g.drawString(getDisplayText(), getTextX() + getPadding(), getBaselineY(g));
    }

    /**
     * draws right aligned text
     */
    protected void drawRightText(Graphics2D g) {
	String text = getDisplayText();
	final float textWidth = (float)g.getFontMetrics().getStringBounds(text, g).getWidth() + getPadding();
	float x;

	if(Tools.hasFlag(getFlags(), 256))
	    x = ((float)getFieldRect().x + getFieldRect().width) / 1.3F / (float)scaleX - textWidth;
	else
	    x = ((float)getFieldRect().x + getFieldRect().width) / 1.3F - textWidth;

	g.drawString(text, x, getBaselineY(g));
    }

    /**
     * sets the horizontal scale factor. 0 means fit to the field width
     */
    public void setHorizontalScale(double horizontalScale) {
	this.horizontalScale = horizontalScale;
    }

    /**
     * returns the horizontal scale factor. 0 means fit to the field width
     */
    public double getHorizontalScale() {
	return horizontalScale;
    }

    /**
     * sets the registered action to be performed on the click
     */
    public void setActionName(String actionName) {
    	this.actionName = actionName;
    }

    /**
     * returns the an action name representing the GUI action
     */
    public String getActionName() {
    	return actionName;
    }

    /**
     * sets the mouse over tool tip for actionName
     */
    public void setActionToolTip(String actionToolTip) {
    	this.actionToolTip = actionToolTip;
    }

    /**
     * returns the mouse over tool tip for actionName
     */
    public String getActionToolTip() {
    	return actionToolTip;
    }


    /**
     * notifies the parent (presumably FormPage) that this
     * component has been clicked
     * @param cell
     * The clicked cell
     */
    private void notifyClicked(ReportCell cell) {
	// Click notifications reach the page only for clickable fields on a FormPage.
	if(getParent() instanceof FormPage && isClickable()) {
	    FormPage parent = (FormPage)getParent();
	    parent.onCellClicked(cell);
	}
    }

    /**
     * notifies the parent (presumably FormPage) that the
     * registered action of this component is invoked
     * @param cell
     * The invoking cell
     */
    private void notifyActionInvoked(ReportCell cell) {
	// Action notifications reach the page only when an action name is set.
	if(getParent() instanceof FormPage && getActionName() != null) {
	    FormPage parent = (FormPage)getParent();
	    parent.onCellAction(cell);
	}
    }

    /**
     * horizontal padding which is added when text is printed,
     * unless padding is removed by flag
     */
    protected float getPadding() {
	// Flag 1024 removes the default padding of 2 points.
	if(Tools.hasFlag(getFlags(), 1024))
	    return 0;
	return DEFAULT_PADDING;
    }

    /**
     * @see #enabledFlag
     */
    public boolean isEnabledFlag() {
        return enabledFlag;
    }

    /**
     * @see #enabledFlag
     */
    public void setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    /**
     * defines the field is clickable
     */
    public void setClickable(boolean clickable) {
    	this.clickable = clickable;
    }

    /** returns 'clickable' state of the field */
    public boolean isClickable() {
    	return clickable;
    }


    /**
     * sets the top text
     */
    public void setTopText(String topText) {
        this.topText = topText;
    }

    /**
     * returns the top text
     */
    public String getTopText() {
        return replaceHash(topText);
    }

    /**
     * sets the top font key to be applied when drawing the top text
     */
    public void setTopFontKey(String topFontKey) {
        this.topFontKey = topFontKey;
    }

    /**
     * returns the top font key to be applied when drawing the top text
     */
    public String getTopFontKey() {
        return topFontKey;
    }

    /**
     * sets the top text position
     */
    public void setTopPosition(int topPosition) {
        this.topPosition = topPosition;
    }

    /**
     * retrieves the top text position
     */
    public int getTopPosition() {
        return topPosition;
    }

    /**
     * sets the bottom text
     */
    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    /**
     * returns the bottom text
     */
    public String getBottomText() {
        return replaceHash(bottomText);
    }

    /**
     * sets the bottom font key to be applied when drawing the bottom text
     */
    public void setBottomFontKey(String bottomFontKey) {
        this.bottomFontKey = bottomFontKey;
    }

    /**
     * returns the bottom font key to be applied when drawing the bottom text
     */
    public String getBottomFontKey() {
        return bottomFontKey;
    }

    /**
     * sets the bottom text position
     */
    public void setBottomPosition(int bottomPosition) {
        this.bottomPosition = bottomPosition;
    }

    /**
     * retrieves the bottom text position
     */
    public int getBottomPosition() {
        return bottomPosition;
    }

    /**
     * Replace occurrences of the # sign with the row number of the cell value, 0 otherwise
     */
    private String replaceHash(String text) {
        if (text != null) {

    	    int row = 0;

    	    // find the current row to assign
            CellContent cc = getCellContent();
            // Only CellValue content has a row number; other content uses 0. Example: "Row #" in
            // row 4 gives "Row 4".
            if (cc != null && cc instanceof CellValue) {
            	DataTable dt = (DataTable)cc.getRow().getTable();
        		row = dt.indexOfRow((Row)cc.getRow());
            }

            //replace # with actual row num
    	    text = text.replaceAll("#", String.valueOf(row));

    	}
    	return text;
    }

    protected Overlay getOverlay() {
	if(null == overlay) {
	    // create overlay
	    overlay = new Overlay();
	    overlay.addText(OverlayText.create(getTopText(), Messages.getInstance().getFont(getTopFontKey()), getTopPosition()));
	    overlay.addText(OverlayText.create(getBottomText(), Messages.getInstance().getFont(getBottomFontKey()), getBottomPosition()));
	    overlay.setFocusGroup(focusGroup);
	}
	return overlay;
    }

    public void removeOverlay() {
	if(null != overlay) {

	    // cancel overlay presence
	    if(overlay.getParent() != null)
	    	overlay.getParent().remove(overlay);
	    // The overlay is detached from the focus group before the reference is dropped. getOverlay
	    // will then build a new one.
	    overlay.setFocusGroup(null);

	    overlay = null;
	}
    }

    public void paint(Graphics g) {

	String iconName = null;

	// editor shows status icons?
	boolean showsStatusIcon = editorComponent instanceof CustomizableComponent
	&& ((CustomizableComponent)editorComponent).showsStatusIcon();

	CellContent cc = getCellContent();
	if(showsStatusIcon && null != cc) {

	    int count = 0;

	    // invalid value?
	    if(!cc.isValid()) {
		iconName = "fficn_valueinvalid.gif";
		if(null != iconName)
		    ++count;
	    }

	    // has comment?
	    if(cc.hasComment()) {
		iconName = "fficn_comment.gif";
		if(null != iconName)
		    ++count;
	    }

	    // has list data?
	    if(cc.hasListData()) {
		iconName = "fficn_listdata.gif";
		if(null != iconName)
		    ++count;
	    }

	    // has previous value?
	    if(cc.hasPreviousValue()) {
		iconName = "fficn_prevyvalue.gif";
		if(null != iconName)
		    ++count;
	    }

	    // When more than one status applies, a single combined icon replaces the individual ones.
	    if(count > 1)
		iconName = "fficn_multipleinfo.gif";
	}
	
	if(null != iconName) { 

	    // paint the field itself
	    super.paint(g);

	    IconPainter.paintIcon(iconName, editorComponent, stateTracker.getColor().getRGB());

	    // paint the field above the icon, without border clip
	    Graphics2D g2 = IconPainter.createBuffer();
	    super.paint(g2);
	    g2.dispose();

	    IconPainter.restore((Graphics2D)g);

	} else
	    // paint without icons and stuff
	    super.paint(g);

    }

    /**
     * auto manual key handler. Call it for each key event if it isn't consumed
     * @param e key event
     * @param cellContent cell content
     */
    public static void handleAutoManKey(KeyEvent e, CellContent cellContent) {
	// do nothing, if not an AUTOMAN field
	if(null == cellContent || !cellContent.isAutoManual() || !cellContent.acceptsKeys())
	    return;

	// modifier? do nothing
	if(e.isAltDown() || e.isControlDown())
	    return;

	// digit or letter?
	int key = e.getKeyCode();
	// Only digit and letter keys without Alt or Ctrl count. The event is not consumed here.
	if((key >= KeyEvent.VK_NUMPAD0 && key <= KeyEvent.VK_NUMPAD9)
		|| (key >= KeyEvent.VK_0 && key <= KeyEvent.VK_9)
		|| (key >= KeyEvent.VK_A && key <= KeyEvent.VK_Z)) {

	    // apply a state toggle, if allowed
	    if(Options.getInstance().isSet("JstOpt.AutoManMode")) {
		// Typing into an automatic field switches it to manual only when the option is set;
		// otherwise a message is shown instead.
		cellContent.toggleAutoManual();
	    } else {
		Dialogs.showMessage("_ProgramName", "_EingabeInAutoManFelder");
	    }
	}
    }

    /**
     * returns the last reported mode number
     */
    public int getLastMode() {
        return lastMode;
    }

    public void setLastMode(int lastMode) {
        this.lastMode = lastMode;
    }

    /**
     * checks if the mode of the form definition differs from the last mode;
     * true if there is no cell content or no mode defined
     */
    public boolean isModeChanged() {
    	if(null == getCellContent() || null == getCellContent().getDocument() || null == getCellContent().getDocument().getRecord()) {
	    return true;
    	}
    	int mode = getCellContent().getDocument().getRecord().getModeId();
    	// Mode 0, or content without a definition, always counts as changed, so such fields stay
    	// visible.
    	return 0 == mode? true: getLastMode() != mode;
    }

}
