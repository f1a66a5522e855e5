/*
 * Central singleton controller that loads the tax model, builds and shows form pages, and prepares
 * printers and delegates for the model's documents. getInstance builds it once: the constructor
 * starts the context bootstrap, installs the histories and resource locations, sets up the UI and
 * may start an inside module by reflection. The model is created lazily on the first getTaxModel,
 * either from a class or from a class name loaded over URLs, and setTaxModel swaps models by
 * deactivating the old one and activating the new. Pages are shown through a private showPage that
 * runs on the UI thread, keeps the closed page for fallback, dispatches a FormOpenEvent and
 * records a history entry in the same colon form that jumpToLocation parses. reloadForms and
 * clearForms work as a pair: the first assigns printers and delegates, the second detaches them
 * and resets the model.
 */
package ch.talterio.jastine;

import ch.talterio.jastine.event.FormOpenEvent;
import ch.talterio.jastine.event.FormElementChangedEvent;
import ch.talterio.jastine.event.SessionEvent;
import ch.talterio.jastine.form.field.InputField;
import ch.talterio.jastine.view.SplitTablePanel;
import ch.talterio.jastine.view.FormPage;
import ch.talterio.jastine.view.AbstractFormPage;
import ch.talterio.jastine.view.ui.ViewSetup;
import ch.talterio.jastine.model.FieldDefinition;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.FormElementNode;
import ch.talterio.jastine.model.DataElements;
import ch.talterio.jastine.model.ElementLookup;
import ch.talterio.jastine.model.DataRecord;
import ch.talterio.jastine.model.EncryptableTaxModel;
import ch.talterio.jastine.model.Document2;
import ch.talterio.jastine.model.ReportSettings;
import ch.talterio.jastine.model.ElementValue;
import ch.talterio.jastine.model.TaxModel;
import ch.talterio.jastine.output.JumpTarget;
import ch.talterio.jastine.resources.TaxResources;
import ch.talterio.jastine.locale.ElementEvents;
import ch.talterio.jastine.print.TaxPageable;
import ch.talterio.jastine.print.FormPrinter;
import ch.talterio.jastine.print.FormDelegate;
import ch.talterio.jastine.pub.actions.NavigationHistory;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.crypto.JfwWrongPasswordException;
import ch.talterio.jfw.crypto.KeyProvider;
import ch.talterio.jfw.history.HistoryEntry;
import ch.talterio.jfw.history.HistoryListener;
import ch.talterio.jfw.history.HistoryManager;
import ch.talterio.jfw.io.JfwSecureInputStream;
import ch.talterio.jfw.io.JfwSecureOutputStream;

import com.glance.pdf.A.E;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.crypto.NoSuchPaddingException;

import org.apache.log4j.Logger;

/**
 * Zentrale Steuerung der Applikation. Singleton.
 */
public class TaxManager implements HistoryListener {
  public final static String EDITABLE = "Editable";
  public final static String VISIBLE = "Visible";
  public final static String FOCUSABLE = "Focusable";
  public final static String COLOR = "Color";
  public final static String TABLE_DIALOG = "TableDialog";
  public final static String SINGLE_CLICK = "SingleClick";

  /**
   * Class id standing for a table page: createFormPage returns a bare SplitTablePanel for it, and
   * showPage then looks up the table named by the data element id.
   */
  public final static String TABLE_FORM_ID="T";


  /**
   * Config key read by the constructor: if it is set or has a value, the inside module is started,
   * in batch mode when a value is configured.
   */
  public static final String JASTINSIDE_PROPERTY = "jastinside";
  
  /**
   * Single instance, created lazily by the synchronized getInstance.
   */
  private static TaxManager instance = null;
  private final static Logger LOG =
     Logger.getLogger("jastine.JstTaxManager");

  
  /**
   * Current model; null until getTaxModel creates one or setTaxModel installs one, and cleared
   * again by reset.
   */
  private ReportSettings taxModel = null;
  // for loading taxmodel
  private URL[] modelUrls;
  /**
   * When non-null, createTaxModel loads the model class by this name from modelUrls; when null,
   * modelClass is instantiated. setTaxModelClass and setRemoteModel each clear the fields of the
   * other mode.
   */
  private String modelClassName;
  private Class modelClass = null;

  private FormContainer formContainer = null;
  private DocumentExporter documentExporter = null;
  private ActionHandler actionHandler = null;
  /**
   * Page on screen; showPage and closeCurrentPage replace it.
   */
  private FormPage currentPage = null;
  /**
   * Page closed by the latest showPage; it is kept so it can be shown again if building the new
   * page fails, and is destructed once the new page is shown.
   */
  private FormPage previousPage = null;
  private InputField currentElement = null;
  private HistoryManager historyManager = null;
  private NavigationHistory navigationHistory = null;
  /**
   * Changed state of the model as captured by reloadForms, so clearForms only clears a changed
   * flag that was raised after the reload.
   */
  private boolean changedAtStart=false;
  /**
   * Custom functions keyed by name, read by getFunctionValue and disposed by disposeFunctions.
   */
  private final Map customFunctions=new HashMap();

  private JumpTarget outputHandler=null;

  /**
   * Set once embedFonts has run, so fonts are embedded at most once for this manager.
   */
  private boolean fontsEmbedded=false;
  private boolean readOnly=false;
  /**
   * When true, reloadForms skips refreshing the registry cache and calling postLoad on the model.
   */
  private boolean locked=false;
  private String resourceName=null;
  private String language="";
  private ch.talterio.jfw.print.setup.PrintSettings printSettings=null;
  


  // list with vetoable listeners
  private ArrayList vetoListeners = new ArrayList();
  // Formclass where resources should be taken from
  private Class formClass=null;
  private Class resourceClass=null;

  private Navigator navigator=null;

  private static boolean initializing = false;
  /**
   * True only while the constructor runs; reset reads it.
   */
  private boolean constructing = false;
  
  /**
   * The bootstrap starts before anything else. The histories are installed first so the lazy
   * getters later return these instances, and setTaxModelClass only selects TaxModel as the class
   * to instantiate; no model exists until the first getTaxModel.
   */
  private TaxManager() {
     constructing = true;

     ch.talterio.jastine.context.Bootstrap.getInstance().start();
     setHistoryManager(HistoryManager.getInstance());
     setNavigationHistory((NavigationHistory) NavigationHistory.getInstance());


    setTaxModelClass(TaxModel.class);
    resourceClass = TaxResources.class;
    navigator=new Navigator();

    // Element event resources become an extra lookup location and the tax resources the default
    // one, the same class that findResource falls back to.
    ch.talterio.jfw.ResourceLocator.getInstance().addLocation(ElementEvents.class);
    ch.talterio.jfw.ResourceLocator.getInstance().setDefaultLocation(resourceClass);

    //setup jfw ui context
    ViewSetup.install();


    //hookup location if available
    try {
      // Optional extension location: if this class is not on the class path, the lookup is skipped
      // without a message.
      Class c = Class.forName("ch.talterio.jastine.ext.resources.LocationClass");
      ch.talterio.jfw.ResourceLocator.getInstance().addLocation(c);
    } catch (ClassNotFoundException e) {
        //no location class found.      
    }
    
    //check if we are running in JstInside mode
    if (ch.talterio.jfw.config.AppConfig.isSet(JASTINSIDE_PROPERTY) ||
              ch.talterio.jfw.config.AppConfig.getValue(JASTINSIDE_PROPERTY)!=null)  {
        //load jastinside without hard coupling, batch mode if a value is configured
        String batchName = ch.talterio.jfw.config.AppConfig.getValue(JASTINSIDE_PROPERTY);
        // The module is reached only by reflection, so it can be absent. batchStart receives the
        // configured value; interactiveStart runs when the key is set without a value. A missing
        // class logs a warning, and any other failure, including one thrown inside the invoked
        // method, is logged as well while construction goes on.
        try {
          Class c = Class.forName("ch.talterio.jastine.inside.JstInside");
          if (batchName!=null) {
              c.getMethod("batchStart",new Class[]{String.class}).invoke(null,new Object[]{batchName});
          } else {
              c.getMethod("interactiveStart",new Class[]{}).invoke(null,new Object[]{});
          }
        } catch (ClassNotFoundException e) {
            LOG.warn("JastInside is not available");
        } catch (Exception e) {
           LOG.warn("JastInside cannot be called",e);
        }
    }
     
     constructing = false;
  }


  /**
   * Builds the manager on the first call, running every start-up step of the constructor;
   * synchronized so that concurrent first calls create a single instance.
   */
  public static synchronized TaxManager getInstance() {
    if (instance==null) {
      instance = new TaxManager();
    }
    return instance;
  }


  /**
   * Forces the singleton to be built without using the result.
   */
  public static synchronized void initialize() {
    getInstance();
  }
  
  /**
   * Drops the model and the current element without deactivating the model; setTaxModel
   * deactivates the old model before it calls this.
   */
  private void reset() {
    taxModel = null;
    currentElement = null;

    // While the constructor runs, setTaxModelClass calls reset, and this guard skips listener
    // registration. The manager is therefore registered with the history manager and the navigation
    // history only by a later reset, that is, by setTaxModel, setTaxModelClass or setRemoteModel.
    if (!constructing) {
      getHistoryManager().addListener(this);
      getNavigationHistory().addListener(getNavigationHistory());
    }
  }


  /**
   * Null is ignored, so the previous manager is kept.
   */
  public void setHistoryManager(HistoryManager newHistoryManager) {
    if (newHistoryManager!=null) {
       historyManager = newHistoryManager;
    }
  }


  /**
   * Falls back to the global HistoryManager instance if none was set.
   */
  public HistoryManager getHistoryManager() {
    if (historyManager==null) {
      setHistoryManager(HistoryManager.getInstance());
    }
    return historyManager;
  }


  /**
   * Null is ignored and the previous navigation history is kept.
   */
  public void setNavigationHistory(NavigationHistory newNavigationHistory) {
    if (newNavigationHistory!=null) {
       navigationHistory = newNavigationHistory;
    }
  }


  /**
   * Falls back to the global NavigationHistory instance if none was set.
   */
  public NavigationHistory getNavigationHistory() {
    if (navigationHistory==null) {
      setNavigationHistory((NavigationHistory) NavigationHistory.getInstance());
    }
    return navigationHistory;
  }


  /**
   * Switches to local model creation from clazz. The URL and class name fields are cleared so that
   * createTaxModel takes the class branch, and reset drops the current model without deactivating
   * it.
   */
  public void setTaxModelClass(Class clazz) {
    modelClass = clazz;
    this.modelUrls =null;
    this.modelClassName =null;
    reset();
  }

  /**
   * Navigator.createRequest takes the index before the page, so the two arguments are passed in
   * swapped order here.
   */
  public PageRequest createPageRequest(String classId, int page, int index) {
      return navigator.createRequest(classId,index,page);
  }

  /**
   * Only the request's document and page are passed on, to showPage(Document2, int).
   */
  public void showPageRequest(PageRequest pageRequest) {
      showPage(pageRequest.getDocument(),pageRequest.getPage());
  }

  /**
   * Switches to remote model creation: the next model is loaded by className through a new
   * URLClassLoader over urls. modelClass is cleared and reset drops the current model.
   */
  public void setRemoteModel(URL[] urls, String className) {
    this.modelUrls =urls;
    this.modelClassName =className;
    modelClass=null;
    reset();
  }

  /**
   * An unknown class name leaves formClass null, and findResource then searches only
   * resourceClass.
   */
  public void setFormClassName(String className) {
      try {
         this.formClass=Class.forName(className);
      } catch (ClassNotFoundException e) {
         this.formClass=null;
      }
  }

  /**
   * Tries formClass first, then resourceClass, and returns null if neither finds the resource. For
   * example, with formClass unset, a relative name such as x.png is resolved against the package
   * of TaxResources only.
   */
  public URL findResource(String resource) {
      URL url=null;
      if (formClass!=null) {
        url=formClass.getResource(resource);
      }
      if (url==null) {
        url=resourceClass.getResource(resource);
      }
      return url;
  }

  /**
   * Creates the model first if none exists yet.
   */
  public String getPackageName() {
    return getTaxModel().getClass().getPackage().getName();
  }


  /**
   * element must be non-null, since its content is read for the log line. The field is set before
   * the event is dispatched, so listeners already see the new current element.
   */
  public void setCurrentElement(InputField element) {
    currentElement = element;
    LOG.debug("FormElement changed: " +
      (element.getContent()!=null?element.getContent().getKey():"No DataElement"));
    FormElementChangedEvent jfwEvent = new FormElementChangedEvent(element);
    ch.talterio.jfw.event.EventDispatcher.getInstance().dispatch(jfwEvent);
  }


  public InputField getCurrentElement() {
    return currentElement;
  }


  public void setFormContainer(FormContainer newFormContainer) {
     formContainer = newFormContainer;
  }


  public FormContainer getFormContainer() {
    return formContainer;
  }


  public void setActionHandler(ActionHandler newActionHandler) {
    actionHandler = newActionHandler;
  }


  public ActionHandler getActionHandler() {
    return actionHandler;
  }


  public void setDocumentExporter(DocumentExporter newDocumentExporter) {
    documentExporter = newDocumentExporter;
  }

  /**
   * Returns a new, initialised model, or null on failure; it does not install the model. In URL
   * mode each call makes a new URLClassLoader, so the model class is loaded again on every call.
   */
  public ReportSettings createTaxModel() {
    ReportSettings loadedTaxModel = null;

    if (modelClassName ==null) {
      try {
        loadedTaxModel = (ReportSettings) modelClass.newInstance();
      } catch (InstantiationException e) {
        LOG.error("Cannot instantiate new TaxModel.",e);
      } catch (IllegalAccessException e) {
        LOG.error("Cannot instantiate new TaxModel.",e);
      }
    } else {
      try {
        LOG.debug("Create URLClassLoader with following URL: ");
        for (int i=0;i<modelUrls.length;i++) {
          LOG.debug(modelUrls[i]);
        }
        URLClassLoader loader = new URLClassLoader(modelUrls);
        LOG.debug("Try to load TaxModel class: "+ modelClassName);
        Class loadedClass = loader.loadClass(modelClassName);
        LOG.debug("TaxModel class loaded.");
        loadedTaxModel = (ReportSettings)loadedClass.newInstance();
        LOG.debug("New TaxModel instantiated.");
      } catch(Exception e) {
        LOG.error("Cannot instantiate new TaxModel.",e);
      }
    }
    // Failures above are only logged, so callers receive null.
    if (loadedTaxModel==null) return null;

    // The locale is set before init, so initialisation runs with the translator's current locale.
    loadedTaxModel.getDataElements().setLocale(Translator.getInstance().getLocale());
    loadedTaxModel.getDataElements().init();
    
    return loadedTaxModel;
  }

  /**
   * If creation fails, setTaxModel(null) changes nothing and null is returned, so the next call
   * tries again.
   */
  public ReportSettings getTaxModel() {
     // The static initializing flag guards against re-entry: while the model is being created and
     // activated, nested calls return the current field, which is still null, instead of creating
     // a second model. The flag is cleared once setTaxModel has run, or creation has failed.
     if(this.taxModel==null && !TaxManager.initializing) {
       TaxManager.initializing = true;
       try {
         ReportSettings loadedTaxModel = createTaxModel();
         setTaxModel(loadedTaxModel);
         return loadedTaxModel;
       } finally {
         TaxManager.initializing = false;
       }
    } else {
       return this.taxModel;
    }
  }

  /**
   * Unlike getTaxModel, this never creates a model.
   */
  public boolean hasTaxModel() {
    if (this.taxModel==null) {
       return false;
    }
    return true;
  }


  /**
   * Passing the same instance again does nothing. Otherwise the old model's page is destroyed and
   * the old model is deactivated before reset; the new model is then activated and a SessionEvent
   * is dispatched. Passing null only unloads the old model.
   */
  public void setTaxModel(ReportSettings newTaxModel) {
    if (this.taxModel!=newTaxModel) {
      if (this.taxModel!=null) {
         destroyCurrentPage();
         this.taxModel.deactivate();
      }
      reset();

      this.taxModel=newTaxModel;
      if (this.taxModel!=null) {
        this.taxModel.activate();
          //Now the taxmodel has changed.
          SessionEvent sessionEvent = new SessionEvent(1);
          ch.talterio.jfw.event.EventDispatcher.getInstance().dispatch(sessionEvent);
      }
    }
  }


  /**
   * Reads the node stored under the key StaticElements, creating the model first if needed.
   */
  public FormElementNode getStaticElements() {
    return getTaxModel().getElement((Object) "StaticElements");
  }

  /**
   * The expression is resolved to a record, the record's path is resolved against the static
   * elements, and the document at that path is returned.
   */
  public Document2 findElement(String expression) {
    return getDataElements().findDocument(ElementLookup.resolvePath(getDataElements().findRecord(expression), getStaticElements()));
  }

  public DataElements getDataElements() {
      return getTaxModel().getDataElements();
  }

  /**
   * For the table id a bare table panel is returned. Otherwise the class's parent record supplies
   * a parent document, which is its first existing child or a newly created one. A child of that
   * parent whose record is named formClassId is reused; if there is none, a new document of the
   * class is created under the parent.
   */
  public FormPage createFormPage(String formClassId, int pageIndex) {
      DataRecord formClass = null;
      DataRecord parentRecord = null;
      Document2 parentDataElement = null;
      Document2 dataElement = null;

      if (TABLE_FORM_ID.equals(formClassId)) {
        return new SplitTablePanel();
      }

      //  suche nach abstrakter Formklasse
      formClass = getDataElements().findRecord(formClassId);

      //  falls abstrakt, erhalte Parent Formklasse
      if (formClass != null) {
        parentRecord = formClass.getParentRecord();
      }

      //  lade vom Parent jeweils das erste
      //  (und möglicherweise einzige) Kind
      if (parentRecord != null) {
        Iterator e = getDataElements().getChildren(parentRecord);
        if (e.hasNext()) {
          dataElement = (Document2) e.next();
        } else {
          dataElement = parentRecord.createDocument(null);
        }
        // parentDataElement only gets a value here; without a parent record, the search below runs
        // over getChildrenOf(null) and the fallback creates the document with a null parent.
        parentDataElement = dataElement;
      }

      //  suche nach jener echten Formklasse
      //  in Liste der erzeugten DataElements der
      //  übergeordneten Klasse
      Iterator i = getDataElements().getChildrenOf(parentDataElement);
      while (i.hasNext()) {
        Document2 childElement = (Document2) i.next();
        // compareTo returning 0 means the record name equals formClassId exactly.
        if (childElement.getRecord().getName().compareTo(formClassId) == 0) {
          return createVisualPage(childElement, pageIndex);
        }
      }
      return createFormPage(formClassId,pageIndex,dataElement);
    }


  /**
   * Always creates a new document, even if one of this class already exists under the parent.
   */
  public FormPage createFormPage(String formClassId, int pageIndex, Document2 parentDataElement) {
      Document2 dataElement = getDataElements().findRecord(formClassId).createDocument(parentDataElement);
      return createVisualPage(dataElement,pageIndex);
  }

  /**
   * A pageIndex above the page count is clamped to the count, so 5 with 3 pages becomes 3; lower
   * values pass unchanged. The page class is loaded with the model's class loader, so classes that
   * come with a URL-loaded model are found. The first constructor in the array from
   * getConstructors gets the document and an Integer page; any failure is logged and null is
   * returned.
   */
  public FormPage createVisualPage(Document2 element, int pageIndex) {
     DataRecord formClass = element.getRecord();
     FormPage formPage = null;

     if (pageIndex>formClass.getPageCount()) pageIndex=formClass.getPageCount();

     try {
       String className = formClass.getPageDescriptor(pageIndex).getClassName();
       Class formPageClass = Class.forName(className, true, getTaxModel().getClass().getClassLoader());
       Constructor constructor = formPageClass.getConstructors()[0];
       formPage = (AbstractFormPage)constructor.newInstance(new Object[] { element, new Integer(pageIndex) });
     } catch (Exception e) {
      LOG.error("Cannot create Visual Formpage.",e);
      formPage = null;
     }

      return formPage;
  }

    /**
     * Works like createVisualPage but reads the print page descriptor, so the page built is the
     * one used for printing.
     */
    public FormPage createPrintablePage(Document2 element, int pageIndex) {
       DataRecord formClass = element.getRecord();
       FormPage formPage = null;

       if (pageIndex>formClass.getPageCount()) pageIndex=formClass.getPageCount();

       try {
         String className = formClass.getPrintPageDescriptor(pageIndex).getClassName();
         Class formPageClass = Class.forName(className, true, getTaxModel().getClass().getClassLoader());
         Constructor constructor = formPageClass.getConstructors()[0];
         formPage = (AbstractFormPage)constructor.newInstance(new Object[] { element, new Integer(pageIndex) });
       } catch (Exception e) {
        LOG.error("Cannot create Printable Formpage.",e);
        formPage = null;
       }

        return formPage;
    }

  /**
   * Each call builds a new pageable with a fresh CalendarValue.
   */
  public TaxPageable createPrinter() {
    return new TaxPageable(new ch.talterio.jfw.util.time.CalendarValue());
  }


  /**
   * All work runs through runInUiThread. A given document is shown directly; otherwise the page is
   * built from classId, and for the table id the table named dataElementId must exist. If building
   * fails, the closed page is shown again. On success the element is selected when one is given,
   * onOpen and radio grouping run, the page is added, the closed page is destructed, and the
   * event, history entry and activation follow.
   */
  private void showPage(final String classId, final Document2 document, final int pageIndex,final String dataElementId) {
    ch.talterio.jfw.tools.Util.runInUiThread(new Runnable() { public void run() {
      // The container is prepared first. The current page is then closed without being destructed,
      // so it survives as previousPage for the fallback below.
      formContainer.prepareChange();
      closeCurrentPage(false);

      boolean error=false;
      DataTable table=null;

      // With a document, classId is not used for building; it only enters the form id check for
      // the event further down.
      if (document!=null) {
         currentPage = createVisualPage(document,pageIndex);
      } else {
          if (TABLE_FORM_ID.equals(classId)) {
              // A missing table sets error, so no page is built and the previous page is taken
              // back at once.
              table = (DataTable) getTaxModel().getDataTable(dataElementId);
              if (table==null) {
                  error=true;
                  LOG.error("JstTableFormPage cannot be shown. JstITaxTable cannot be found: " + dataElementId +
                  " Jumping back to previous FormPage.");
              }
          }

          if (!error) currentPage = createFormPage(classId,pageIndex);
          else {
            currentPage = previousPage;
            previousPage = null;
          }
      }
      // Reached when building returned null, or on a table error with no previous page. The
      // fallback page is re-added and activated, but no event is dispatched and no history entry
      // is made.
      if (currentPage==null) {
          // the page cannot be built: the page shown before is shown again
          currentPage=previousPage;
          previousPage=null;
          if (currentPage!=null) {
            formContainer.addPage(currentPage);
            activatePage();
          }
          return;
      }
      if (!error) {
          // The table is set only on the SplitTablePanel that createFormPage returned for the
          // table id.
          if (table!=null) ((SplitTablePanel)currentPage).setTable(table);
          if (dataElementId!=null) {
            // The element and the position are set for the requested page before onOpen runs.
            currentPage.getFormInstance().setElement(pageIndex, dataElementId);
            currentPage.getFormInstance().setPosition(pageIndex,-1);
          }
          currentPage.onOpen();
          currentPage.groupRadioButtons();
      }

      formContainer.addPage(currentPage);

      LOG.info("Showing Formclass "+classId+
                       " Page "+pageIndex);


      //  destruct page shown before
      if (previousPage != null) previousPage.destruct();

      //  notify others that page has changed
      String elementId = dataElementId!=null?dataElementId:"null";
      // a table page is opened again through the table form id
      String formId = TABLE_FORM_ID.equals(classId) && !error ? classId : currentPage.getFormInstance().getFormClassId();
      FormOpenEvent e = new FormOpenEvent(formId,String.valueOf(pageIndex),elementId);
      ch.talterio.jfw.event.EventDispatcher.getInstance().dispatch(e);

      // record page in history
      String history = new String(currentPage.getFormInstance().getFormClassId()+":"+
                                       Integer.toString(pageIndex)+ ":"+
                                       "null");
      // The entry has the form formClassId:page:null, the three-part form that jumpToLocation
      // parses, so going back reopens the form class and page but not the element or the document;
      // class A on page 2 gives A:2:null.
      HistoryEntry entry = new HistoryEntry(TaxManager.this,history);

      getHistoryManager().addEntry(entry);

      activatePage();
    }});
  }


  /**
   * Shows the document's page with no element selected.
   */
  public void showPage(Document2 document,int pageIndex) {
    showPage(document,pageIndex,null);
  }


  public void showPage(Document2 document,int pageIndex,String dataElementId) {
    showPage(null,document,pageIndex,dataElementId);
  }


  /**
   * Builds the page from the form class id with no element selected.
   */
  public void showPage(String classId,int pageIndex) {
    showPage(classId,pageIndex,null);
  }


  public void showPage(String formClassId,int pageIndex,String dataElementId) {
    showPage(formClassId,null,pageIndex,dataElementId);
  }

  /**
   * The request carried by the open event is resolved through its location string.
   */
  public void navigateTo(FormOpenEvent event) {
    jumpTo(event.getRequest());
  }

  public void jumpTo(JumpRequest request) {
    jumpToLocation(request.getLocation());
  }

  /**
   * destination has the form path:page:element, where the element null means none. For example,
   * Form1:0:null shows page 0 of class Form1, and A|B:1:x tries the document at path A|B and falls
   * back to class A. Any other token count is logged and ignored, and a page that is not a number
   * throws NumberFormatException.
   */
  public void jumpToLocation(String destination) {
    String formClassId=null;
    String documentPath;
    String pageIndex;
    String dataElementId;

    StringTokenizer st = new StringTokenizer(destination,":");

    if (st.countTokens() != 3) {
      LOG.error("Invalid Format. Cannot jump to: " + destination);
      return;
    }

    documentPath = st.nextToken();
    pageIndex = st.nextToken();
    dataElementId = st.nextToken();
    if ("null".equals(dataElementId)) dataElementId=null;

    //  ein Pfad mit "|" bezeichnet ein Dokument, sonst eine Formklasse
    StringTokenizer pathTokens = new StringTokenizer(documentPath,"|");
    // A single path token is a form class id; with several tokens, the first one serves as the
    // class fallback and the full path is kept for the document lookup.
    if (pathTokens.countTokens()==1) {
      formClassId=documentPath;
      documentPath=null;
    } else {
      if (pathTokens.countTokens()>1) {
        formClassId=pathTokens.nextToken();
     }
    }

    if (documentPath!=null) {
      Document2 record=getTaxModel().getDataElements().findDocument(documentPath);
      if (record!=null) {
        showPage(null,record, Integer.parseInt(pageIndex),dataElementId);
        return;
      }
    }
    showPage(formClassId,null,Integer.parseInt(pageIndex),dataElementId);
}
  /**
   * Rebuilds the current page from its form instance and page number; the old page becomes
   * previous and is destructed once the rebuilt page is shown.
   */
  public void refreshCurrentPage() {
    if(currentPage!=null) {
      showPage(currentPage.getFormInstance(),currentPage.getPageNumber());
    }
  }


  public JumpTarget getOutputHandler() {
    return outputHandler;
  }


  public void setOutputHandler(JumpTarget newOutputHandler) {
     outputHandler = newOutputHandler;
  }


  /**
   * Does nothing if no action handler is set.
   */
  public void triggerActions() {
      if (actionHandler!=null) {
        actionHandler.trigger();
      }
  }


  /**
   * Does nothing if the model has no URL or no exporter is set.
   */
  public void exportDocument(HelpTopic helpTopic) {
    URL stationaryUrl = getDataElements().getUrl();
    if (stationaryUrl!=null && documentExporter!=null) {
      documentExporter.export(stationaryUrl,helpTopic);
    }

  }


  /**
   * Needs a document exporter to be set beforehand.
   */
  public void finishExport() {
      documentExporter.finish();
  }


  /**
   * Creates a new document of record elementId under the parent for item and shows it at
   * pageIndex.
   */
  public void showElement(Document2 parentDataElement,String elementId, FormElementNode item, int pageIndex) {
      Document2 dataElement = getInstance().getDataElements().findRecord(elementId).createDocument(parentDataElement,item);
      showPage(dataElement,pageIndex);
  }

   public Document2 createElement(Document2 parentDataElement,String elementId, FormElementNode item) {
       return getDataElements().findRecord(elementId).createDocument(parentDataElement,item);
  }

  /**
   * The record name is also passed as the second argument of createDocument.
   */
  public Document2 createElementByName(String elementName) {
      return getDataElements().findRecord(elementName).createDocument(null,elementName);
  }

  public FormPage getCurrentPage() {
    return currentPage;
  }

  /**
   * Closes and destructs the current page on the UI thread; no previous page is kept.
   */
  public void destroyCurrentPage() {
    ch.talterio.jfw.tools.Util.runInUiThread(new Runnable() {
      public void run() {
        closeCurrentPage(true);
      }
    });
  }
  /**
   * Runs on the UI thread, since every caller wraps it. With destruct false, the page is kept as
   * previousPage for the fallback in showPage.
   */
  private void closeCurrentPage(boolean destruct) {
    if (currentPage !=null) {
      releaseCurrentPage();
      formContainer.removePage(currentPage);
      if (destruct) {
        currentPage.destruct();
        previousPage=null;
      } else {
        previousPage = currentPage;
      }
      currentPage =null;
    }
  }

  /**
   * The runnable reads currentPage when it runs, not when it is scheduled.
   */
  public void releaseCurrentPage() {
    ch.talterio.jfw.tools.Util.runInUiThread(new Runnable() {
      public void run() {
       if(currentPage!=null) {currentPage.deactivate();}
      }
    });
  }

  /**
   * Like releaseCurrentPage, this reads currentPage at run time and does nothing if there is none.
   */
  public void activatePage() {
    ch.talterio.jfw.tools.Util.runInUiThread(new Runnable() {
      public void run() {
        if (currentPage!=null) {currentPage.activate();}
      }
    });

  }


  /**
   * Writes the model encrypted through a secure stream with a new KeyProvider. Crypto set-up
   * exceptions become IOException and keep only their message. The secure stream is closed in
   * finally, so the stream returned is already closed. A model that is not encryptable raises
   * UnsupportedOperationException.
   */
  public OutputStream writeTaxModel(OutputStream out) throws IOException {
    OutputStream os = null;


    if (getTaxModel() instanceof EncryptableTaxModel) {
      EncryptableTaxModel xmlTaxModel = (EncryptableTaxModel)getTaxModel();
      try {
        os = new JfwSecureOutputStream(out,new KeyProvider());
        xmlTaxModel.write(os);
        os.flush();
      } catch (InvalidKeyException e) {
        throw new IOException("InvalidKeyException: "+e.getMessage());
      } catch (NoSuchAlgorithmException e) {
        throw new IOException("NoSuchAlgorithmException: "+e.getMessage());
      } catch (NoSuchPaddingException e) {
        throw new IOException("NoSuchPaddingException: "+e.getMessage());
      } finally {
         if (os!=null) os.close();
      }
    } else {
      throw new UnsupportedOperationException("Kann nur TaxModels vom Typ JstAbstractTaxModelXml speichern.");
    }

    return os;
  }


  /**
   * Reads encrypted data into the current model instance, creating the model first if none exists.
   * A wrong password is reported as IOException as well.
   */
  public void readTaxModel(InputStream in) throws IOException {
    JfwSecureInputStream jfwIn = null;

    if (getTaxModel() instanceof EncryptableTaxModel) {
      EncryptableTaxModel xmlTaxModel = (EncryptableTaxModel) getTaxModel();
      try {
        jfwIn = new JfwSecureInputStream(in,new KeyProvider());
        xmlTaxModel.read(jfwIn);
      } catch (InvalidKeyException e) {
        throw new IOException("InvalidKeyException: "+e.getMessage());
      } catch (NoSuchAlgorithmException e) {
        throw new IOException("NoSuchAlgorithmException: "+e.getMessage());
      } catch (NoSuchPaddingException e) {
        throw new IOException("NoSuchPaddingException: "+e.getMessage());
      } catch (JfwWrongPasswordException e) {
        throw new IOException("JfwWrongPasswordException: "+e.getMessage());
      } finally {
        if (jfwIn!=null) jfwIn.close();
      }
    } else {
      throw new UnsupportedOperationException("Kann nur TaxModels vom Typ JstAbstractTaxModelXml laden.");
    }
  }

  /** saves taxmodel to a temporary file */
  public File dumpTaxModel() throws IOException {
    File dump = null;
    FileOutputStream fileOut = null;
    JfwSecureOutputStream jfwOut = null;

    if (getTaxModel() instanceof EncryptableTaxModel) {
      EncryptableTaxModel model = (EncryptableTaxModel)getTaxModel();

      // The temp file gets the prefix taxmodel and the default suffix, and it is not marked for
      // deletion.
      dump = File.createTempFile("taxmodel",null);
      try {
        fileOut = new FileOutputStream(dump);
        jfwOut = new JfwSecureOutputStream(fileOut,new KeyProvider());
        model.write(jfwOut);
      } catch (NoSuchAlgorithmException e) {
        throw new IOException("NoSuchAlgorithmException: "+e.getMessage());
      } catch (InvalidKeyException e) {
        throw new IOException("InvalidKeyException: "+e.getMessage());
      } catch (NoSuchPaddingException e) {
        throw new IOException("NoSuchPaddingException: "+e.getMessage());
      } finally {
        // Only one stream is closed: the secure one if it was created, otherwise the file stream.
        if (jfwOut!=null) jfwOut.close();
        else if (fileOut!=null) fileOut.close();
      }
    } else {
      throw new IOException("Kann nur TaxModels vom Typ JstAbstractTaxModelXml dumpen.");
    }
    return dump;
  }


  /** restores taxmodel from a file written by dumpTaxModel */
  public void restoreTaxModel(File dump) throws IOException {
      FileInputStream fileIn = null;
      JfwSecureInputStream jfwIn = null;

      // Unlike readTaxModel, a model that is not encryptable here raises IOException.
      if (getTaxModel() instanceof EncryptableTaxModel) {
        EncryptableTaxModel model = (EncryptableTaxModel)getTaxModel();

        try {
          fileIn = new FileInputStream(dump);
          jfwIn = new JfwSecureInputStream(fileIn, new KeyProvider());
          model.read(jfwIn);
        } catch (InvalidKeyException e) {
          throw new IOException("InvalidKeyException: "+e.getMessage());
        } catch (NoSuchAlgorithmException e) {
          throw new IOException("NoSuchAlgorithmException: "+e.getMessage());
        } catch (NoSuchPaddingException e) {
          throw new IOException("NoSuchPaddingException: "+e.getMessage());
        } catch (JfwWrongPasswordException e) {
          throw new IOException("JfwWrongPasswordException: "+e.getMessage());
        } finally {
          if (jfwIn!=null) jfwIn.close();
          else if (fileIn!=null) fileIn.close();
        }
      } else {
        throw new IOException("Kann nur TaxModels vom Typ JstAbstractTaxModelXml restoren.");
      }
    }


  /**
   * Prepares the loaded model for display and printing. The changed state is recorded, print
   * settings and the resource name are refreshed, and the model is recalculated. Unless locked,
   * the registry cache is refreshed and postLoad runs. Each top-level document is then staged and
   * has its printer reset; documents flagged 4 are removed, and the others get their printer
   * class. Finally the field definitions are loaded, delegates are assigned and the model's
   * functions are disposed.
   */
  public void reloadForms() {
     // inital Zustand des Taxmodels merken
     changedAtStart=getTaxModel().hasChanged();

     setPrintSettings(new ch.talterio.jfw.print.setup.PrintSettings());
     setResourceName(ch.talterio.jfw.config.AppConfig.getResourceName());
     // refresh datamodel
     boolean notify = getTaxModel().isNotifying();
     // Notification is forced on for the recalculation and then restored to its former setting.
     getTaxModel().setNotifying(true);
     getTaxModel().recalculate();
     getTaxModel().setNotifying(notify);

     // erase and reload printer cache, if not locked
     if (!getInstance().isLocked()) {
         ch.talterio.jastine.registry.TaxRegistry.getInstance().refreshCache();
         getTaxModel().postLoad();
     }

     Iterator e,f;
     Document2 dataElement;
     DataRecord formClass;
     FormPrinter formPrinter;
     ArrayList documents = new ArrayList();

     e = getInstance().getDataElements().getChildren();

     // initial and assign printers
     while (e.hasNext()) {
       dataElement = (Document2)e.next();
       dataElement.setStage(1);
       dataElement.setStage(2);
       dataElement.setFormPrinter(null);
       // Flagged documents are gathered and removed after the loop, so the children being iterated
       // are not changed during the walk.
       if (ch.talterio.jfw.tools.Tools.hasFlag(dataElement.getFlags(),4)) {
         documents.add(dataElement);
       } else {
         formClass=null;
         formPrinter=null;
         // find formprinter and register
         String formPrinterName = dataElement.getRecord().getPrinterClassName();
         if (formPrinterName != null) {
           try {
             // The printer is loaded with the model's class loader. A failure skips only this
             // document, which keeps a null printer.
             formPrinter = (FormPrinter) Class.forName(formPrinterName, true, getTaxModel().getClass().getClassLoader()).newInstance();
           } catch (Exception ex) {
             LOG.fatal("Formprinter-Class not found.", ex);
             continue;
           }
           dataElement.setPrinterId(formPrinter.getPrinterId());
           // The printer is attached and flag 1 set only when the document has pages for that
           // printer id.
           if (dataElement.getPrinterCount()>0) {
             dataElement.setFormPrinter(formPrinter);
             dataElement.addFlag(1);
           }
         }
       }
     }

     for(f=documents.iterator();f.hasNext();) {
       getDataElements().removeRecord((Document2)f.next());
     }

     for(e=getInstance().getDataElements().getFieldDefinitions();e.hasNext();) {
       ((FieldDefinition)e.next()).load();
     }

     // Delegates are assigned after printers and field definitions, starting from the records
     // returned for null.
     assignDelegates(null);

     // This disposes the model's functions; the manager's own customFunctions are disposed only by
     // its disposeFunctions.
     getInstance().getTaxModel().disposeFunctions();
  }


  /**
   * Reverses reloadForms: printers are cleared, delegates detached, field definitions unloaded,
   * the registry cache cleared, and the model reset and fully recalculated. The cache is cleared
   * even when the manager is locked.
   */
  public void clearForms() {
    Iterator e,f;
    Document2 dataElement;

    e = getInstance().getDataElements().getChildren();

    // reset printers
    while (e.hasNext()) {
      dataElement = (Document2) e.next();
      dataElement.setFormPrinter(null);
    }

    detachDelegates(null);

    for(e=getInstance().getDataElements().getFieldDefinitions();e.hasNext();) {
      ((FieldDefinition)e.next()).unload();
    }

    ch.talterio.jastine.registry.TaxRegistry.getInstance().clearCache();
    getTaxModel().reset();
    
    boolean notify = getTaxModel().isNotifying();
    getTaxModel().setNotifying(true);
    getTaxModel().recalculateAll();
    getTaxModel().setNotifying(notify);

    // nur zurücksetzen, wenn vorher nicht schon changed war
    if (!changedAtStart && getTaxModel().hasChanged()) {
      getTaxModel().clearChanged();
    }
  }

  /**
   * Walks the subrecords of element depth first. For each record with a printer class, one
   * document is created per existing child of its parent record, reusing that child's node, or a
   * single root document when the record has no parent; each document then gets the printer or is
   * removed. If the printer fails to load, the record's subtree is skipped as well.
   */
  private void assignFormPrinters(DataRecord element) {
    Iterator e,f;
    DataRecord formClass;
    Document2 dataElement,childElement;
    FormPrinter formPrinter;
    ArrayList documents = new ArrayList();

    // get all subrecords of given record
    e = getInstance().getDataElements().getSubRecords(element);

    // initial and assign printers
    while (e.hasNext()) {
      formClass=(DataRecord)e.next();
      formPrinter=null;
      // find formprinter and register
      String formPrinterName = formClass.getPrinterClassName();
      if (formPrinterName != null) {
         try {
           formPrinter = (FormPrinter) Class.forName(formPrinterName, true, getTaxModel().getClass().getClassLoader()).newInstance();
         } catch (Exception ex) {
           LOG.error("No FormPrinter.", ex);
           continue;
         }

        if (formClass.getParentRecord()!=null) {
          f = getInstance().getDataElements().getChildren(formClass.getParentRecord());
          // The parent's children are copied into a list before documents are created under them,
          // so the walk runs over a fixed set.
          documents=new ArrayList();
          while (f.hasNext()) {
            documents.add(f.next());
          }
          for (Iterator g=documents.iterator();g.hasNext();) {
            dataElement=(Document2)g.next();
            childElement=formClass.createDocument(dataElement,dataElement.getNode());
            assignPrinter(childElement, formPrinter);
          }
          documents.clear();
        } else {
            assignPrinter(formClass.createDocument(null),formPrinter);
        }
      }
      assignFormPrinters(formClass);
    }

  }

  /**
   * The page count is read after the printer id has been set on the document.
   */
  private void assignPrinter(Document2 dataElement, FormPrinter formPrinter) {
    dataElement.setPrinterId(formPrinter.getPrinterId());
    if (dataElement.getPrinterCount()==0) {
      // no pages to print: remove the document
      getInstance().getDataElements().removeRecord(dataElement);
    } else {
      dataElement.setFormPrinter(formPrinter);
    }
  }

  /**
   * Depth first, subrecords before their parent: every document that has a delegate has its
   * printer cleared and is then removed.
   */
  private void clearPrinters(DataRecord element) {
    Iterator f;
    Document2 dataElement;
    ArrayList documents;

    Iterator e = getInstance().getDataElements().getSubRecords(element);
    while (e.hasNext()) {
      DataRecord formClass = (DataRecord)e.next();
      clearPrinters(formClass);

      documents = new ArrayList();
      for (f=getInstance().getDataElements().getChildren(formClass);f.hasNext();) {
        dataElement=(Document2)f.next();
        if (dataElement.getDelegate()!=null) documents.add(dataElement);
      }

      for (f=documents.iterator();f.hasNext();) {
        dataElement=(Document2)f.next();
        dataElement.setFormPrinter(null);
        getInstance().getDataElements().removeRecord(dataElement);
        dataElement=null;
      }
      documents.clear();
    }
  }


  /**
   * For each subrecord flagged 2, documents are created in the same way as in assignFormPrinters
   * and a FormDelegate is attached to each. Recursion continues into every record, whether flagged
   * or not.
   */
  private void assignDelegates(DataRecord element) {
    Iterator e,f;
    DataRecord formClass;
    Document2 dataElement;
    ArrayList documents;

    e = getInstance().getDataElements().getSubRecords(element);
    while(e.hasNext()) {
      formClass = (DataRecord)e.next();
      if (ch.talterio.jfw.tools.Tools.hasFlag(formClass.getFlags(),2)) {
        if (formClass.getParentRecord()!=null) {
          f = getInstance().getDataElements().getChildren(formClass.getParentRecord());
          documents=new ArrayList();
          while (f.hasNext()) {
            documents.add(f.next());
          }
          for (Iterator g=documents.iterator();g.hasNext();) {
            dataElement=(Document2)g.next();
            attachDelegate(formClass.createDocument(dataElement,dataElement.getNode()));
          }
          documents.clear();
        } else {
          attachDelegate(formClass.createDocument(null));
        }
      }
      assignDelegates(formClass);
    }

  }

  /**
   * The delegate is kept only if the document then has pages for the delegate's printer id, in
   * which case flags 1 and 4 are set. Otherwise the document is removed, its delegate cleared and
   * the new delegate destructed. The flag 4 set here makes reloadForms remove such a document when
   * it is among the top-level children it walks.
   */
  private void attachDelegate(Document2 dataElement) {
    FormDelegate formDelegate = new FormDelegate(dataElement);
    dataElement.setPrinterId(formDelegate.getPrinterId());
    if (dataElement.getPrinterCount()>0) {
      dataElement.addFlag(1);
      dataElement.addFlag(4);
    } else {
      getInstance().getDataElements().removeRecord(dataElement);
      dataElement.setDelegate(null);
      formDelegate.destruct();
    }
  }

  /**
   * Subrecords are handled first. Then, for each record flagged 2, every document has its delegate
   * taken, cleared and destructed before the document is removed.
   */
  private void detachDelegates(DataRecord element) {
    Iterator e,f;
    DataRecord formClass;
    Document2 dataElement;
    ArrayList documents;

    e = getInstance().getDataElements().getSubRecords(element);
    while(e.hasNext()) {
      formClass = (DataRecord)e.next();
      detachDelegates(formClass);
      if (ch.talterio.jfw.tools.Tools.hasFlag(formClass.getFlags(),2)) {
        documents = new ArrayList();
        for (f=getInstance().getDataElements().getChildren(formClass);f.hasNext();) {
          documents.add(f.next());
        }
        for (f=documents.iterator();f.hasNext();) {
          dataElement=(Document2)f.next();
          FormDelegate formDelegate = dataElement.takeDelegate();
          dataElement.setDelegate(null);
          formDelegate.destruct();
          formDelegate=null;
          getInstance().getDataElements().removeRecord(dataElement);
          dataElement=null;
        }
        documents.clear();
      }
    }
  }


  /**
   * Holds at most one listener: a call while a listener is registered is ignored, even for a
   * different listener.
   */
  public void addVetoListener(VetoableChangeListener vetoableChangeListener) {
    if (vetoListeners.size()==0) vetoListeners.add(vetoableChangeListener);
  }


  /**
   * Removes the given listener if it is present; the size check only skips an empty list.
   */
  public void removeVetoListener(VetoableChangeListener vetoableChangeListener) {
    if (vetoListeners.size()>0) vetoListeners.remove(vetoableChangeListener);
  }


  /**
   * Listeners are called in order, and the first PropertyVetoException stops the loop and
   * propagates.
   */
  public void fireVetoableChange(PropertyChangeEvent propertyChangeEvent) throws PropertyVetoException {
      Iterator e;
      VetoableChangeListener vetoChangeListener;
      for (e=vetoListeners.iterator();e.hasNext();) {
        vetoChangeListener = (VetoableChangeListener)e.next();
        vetoChangeListener.vetoableChange(propertyChangeEvent);
      }
  }


  /**
   * Uses the model's locale, creating the model first if none exists.
   */
  public String translateLabel(String code) {
    return Translator.getInstance().getLabel(code,getDataElements().getLocale());
  }


  public String translateMessage(String message) {
    return Translator.getInstance().getMessage(message,getDataElements().getLocale());
  }


  public String translateWithArgs(String message,Object args[]) {
    return Translator.getInstance().format(message,args,getDataElements().getLocale());
  }


  /**
   * Runs once per manager. Each font name of the model is passed to the PDF library call below; a
   * failure for one name is logged and the loop goes on, and the done flag is set even if some
   * names failed.
   */
  public void embedFonts() {
    if (!fontsEmbedded) {
      Iterator e;
      String fontName;

      //  alle Schriften des Taxmodels im Pdf-Writer einbetten
      for (e=getTaxModel().getFontNames();e.hasNext();) {
        try {
          fontName =(String)e.next();
          E.A().D(fontName);
        } catch (com.glance.pdf.A.B fe) {
          LOG.error("Error embedding Fonts in Pdf-Writer.",fe);
        }

      }
      fontsEmbedded=true;
    }
  }


  /**
   * Passed on to the navigator created in the constructor.
   */
  public void addPageRequest(PageRequest request) {
    navigator.addRequest(request);
  }
 
  public void removePageRequest(PageRequest request) {
    navigator.removeRequest(request); 
  }

  /**
   * Registriert eine anwendungsspezifische Funktion unter ihrem Namen.
   * Ihr Wert ist über <CODE>getFunctionValue(name)</CODE> abrufbar.
   */
  public void registerFunction(CustomFunction function) {
      // Null is ignored, and a function whose name is already registered replaces the earlier one.
      if(null != function) {
          customFunctions.put(function.getName(), function); 
      }
  }
  
  /**
   * The functions stay registered after being disposed.
   */
  public void disposeFunctions() {
      Iterator e=customFunctions.values().iterator();
      CustomFunction function;
      while(e.hasNext()) {
          function=(CustomFunction)e.next();
          function.dispose();
      }
  }
  
  /**
   * Needs a model to be present already and does not create one. A registered function gets the
   * model's locale language, country and variant; any other name is resolved by
   * ElementValueFactory against the model.
   */
  public ElementValue getFunctionValue(String functionName) {
      if(null == taxModel) throw new RuntimeException("cant be used before taxmodel has initialized");
      CustomFunction function=(CustomFunction)customFunctions.get(functionName);
      if(null != function) {
          return function.apply(taxModel.getLocaleLanguage(),taxModel.getLocaleCountry(),taxModel.getLocaleVariant());
      } else {
          return ElementValueFactory.create(functionName,taxModel);
      }
  }
  
  public void scanForElement(String elementId) {
      Collection elements = getInstance().getTaxModel().getElements().values();

      Iterator itElements = elements.iterator();
      while (itElements.hasNext()) {
          FormElementNode element=(FormElementNode)itElements.next();
          if (element.getName().equals(elementId)) {
              //hier wäre dann ein einzelnes Element gefunden.
          }
          Collection children = element.getChildren().values();
          Iterator itChildren = children.iterator();
          while (itChildren.hasNext()) {
              FormElementNode subnode =  (FormElementNode)itChildren.next();
              if (subnode.getName().equals(elementId)) {
                  //Hier wäre dann ein Eintrag in einer Tabelle gefunden.
              }
          }
      }
   }
  
  /**
   * Only nodes one level below the model's elements are matched, in the order of the collections.
   * The value of the first match is returned, and the text notFound when nothing matches.
   */
  public String findElementValue(String elementId) {
      Collection elements = getInstance().getTaxModel().getElements().values();

      Iterator itElements = elements.iterator();
      while (itElements.hasNext()) {
          FormElementNode element=(FormElementNode)itElements.next();
          if (element.getName().equals(elementId)) {
              //hier wäre dann ein einzelnes Element gefunden.
          }
          Collection children = element.getChildren().values();
          Iterator itChildren = children.iterator();
          while (itChildren.hasNext()) {
              FormElementNode subnode =  (FormElementNode)itChildren.next();
              if (subnode.getName().equals(elementId)) {
                  //Hier wäre dann ein Eintrag in einer Tabelle gefunden.
                  return subnode.getValue();
              }
          }
      }
      return "notFound";
      
   }
  
  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  /**
   * Read by reloadForms to decide whether the registry cache is refreshed.
   */
  public boolean isLocked() {
    return locked;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  /**
   * History targets are either jump requests or location strings in the form parsed by
   * jumpToLocation; targets of any other type are ignored.
   */
  public void navigateToTarget(ch.talterio.jfw.history.HistoryTarget target) {
      if (target.getTarget() instanceof JumpRequest) {
        jumpTo(((JumpRequest)target.getTarget()));
      } else if (target.getTarget() instanceof String) {
        jumpToLocation(((String)target.getTarget()));
      }
  }

  public ch.talterio.jfw.print.setup.PrintSettings getPrintSettings() {
    return printSettings;
  }

  /**
   * reloadForms replaces these settings with a new instance each time it runs.
   */
  public void setPrintSettings(ch.talterio.jfw.print.setup.PrintSettings printSettings) {
    this.printSettings = printSettings;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public String getResourceName() {
    return resourceName;
  }

  /**
   * reloadForms sets this from the application config.
   */
  public void setResourceName(String resourceName) {
    this.resourceName = resourceName;
  }
}
