package ch.talterio.jastine.view;

import ch.talterio.jastine.FormContainer;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.dialog.DialogRequest;
import ch.talterio.jastine.inside.JstInside;
import ch.talterio.jastine.model.Document2;
import ch.talterio.jastine.model.FieldDefinition;
import ch.talterio.jastine.model.RowTableModel;
import ch.talterio.jastine.output.JumpTarget;
import ch.talterio.jastine.print.TaxPageable;
import ch.talterio.jastine.pub.actions.NextPageButton;
import ch.talterio.jastine.pub.actions.PreviousPageButton;
import ch.talterio.jastine.pub.defaults.DefaultProperties;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.UserSettings;
import ch.talterio.jfw.swing.BaseAction;
import ch.talterio.jfw.ui.ToolBar;

import com.glance.pdf.A.E;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.log4j.Logger;

/**
 * Das Hauptfenster: die aktuelle Formularseite in einem JScrollPane, eine Werkzeugleiste mit
 * vorheriger und nächster Seite und dem Zoom, und die Menüs für die Datei, die Formulare und
 * JastInside. Es ist der FormContainer des TaxManagers und, als sein Ausgabe-Handler, der
 * Besitzer der Tabellendialoge. Position, Grösse, Zustand und Zoom bleiben gespeichert; der
 * Zoom unter dem Schlüssel, mit dem die Seiten öffnen.
 */
public class MainFrame extends PersistentFrame implements FormContainer, JumpTarget {

    static final Logger LOG = Logger.getLogger("jastine.view.MainFrame");

    private final JScrollPane scrollPane = new JScrollPane();
    private final ZoomComboBox zoomBox;
    private final JFileChooser chooser;
    private FormPage page = null;

    public MainFrame() {
        super(Messages.getInstance().getText("_ProgramName"), DefaultProperties.FRAME_COORD_HAUPT,
                "factor.zoom.formular", DefaultProperties.FRAME_STATE_HAUPT);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // the save dir of the platform defaults, which the bootstrap put behind the user settings
        chooser = new JFileChooser(UserSettings.getInstance().getString(DefaultProperties.SAVE_DIR));

        zoomBox = new ZoomComboBox(this, Messages.getInstance().getText("_menuItemZoomToolTip"));
        zoomBox.setMaximumSize(zoomBox.getPreferredSize());
        ToolBar toolBar = new ToolBar();
        toolBar.setFloatable(false);
        toolBar.add(new PreviousPageButton(Messages.getInstance().getText("_toolbarZurueck"), "prevX.gif"));
        toolBar.add(new NextPageButton(Messages.getInstance().getText("_toolbarWeiter"), "nextX.gif"));
        toolBar.add(zoomBox);

        JMenu fileMenu = new JMenu(Messages.getInstance().getText("_menuDatei"));
        fileMenu.add(new BaseAction("_menuOeffnen", "_menuOeffnenToolTip") {
            public void performAction(ActionEvent e) {
                if (chooser.showOpenDialog(MainFrame.this) == JFileChooser.APPROVE_OPTION) {
                    open(chooser.getSelectedFile());
                }
            }
        });
        fileMenu.add(new BaseAction("_menuSpeichern", "_menuSpeichernToolTip") {
            public void performAction(ActionEvent e) {
                if (chooser.showSaveDialog(MainFrame.this) == JFileChooser.APPROVE_OPTION) {
                    save(chooser.getSelectedFile());
                }
            }
        });
        fileMenu.addSeparator();
        fileMenu.add(new BaseAction("_menuDrucken", "_menuDruckenToolTip") {
            public void performAction(ActionEvent e) {
                print(PrinterJob.getPrinterJob());
            }
        });
        fileMenu.add(new BaseAction("_menuPdf", "_menuPdfToolTip") {
            public void performAction(ActionEvent e) {
                if (chooser.showSaveDialog(MainFrame.this) == JFileChooser.APPROVE_OPTION) {
                    writePdf(chooser.getSelectedFile());
                }
            }
        });

        // Die Dokumente ändern sich mit dem Modell; das Menü entsteht deshalb bei jedem Öffnen.
        final JMenu formMenu = new JMenu(Messages.getInstance().getText("_menuFormulare"));
        formMenu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                formMenu.removeAll();
                addDocuments(formMenu, null);
                formMenu.addSeparator();
                addTables(formMenu);
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });

        JMenu extrasMenu = new JMenu(Messages.getInstance().getText("_menuExtras"));
        extrasMenu.add(new BaseAction("_menuJastInside", "_menuJastInsideToolTip") {
            public void performAction(ActionEvent e) {
                JstInside.interactiveStart();
            }
        });

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(formMenu);
        menuBar.add(extrasMenu);
        setJMenuBar(menuBar);
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Zeigt die erste Seite des Hauptformulars, des ersten Dokuments des Modells.
     */
    public void showMainForm() {
        Iterator documents = TaxManager.getInstance().getDataElements().getChildren();
        if (documents.hasNext()) {
            TaxManager.getInstance().showPage((Document2) documents.next(), 1);
        }
    }

    // FormContainer ______________________________________________________________________________

    /**
     * Nichts vorzubereiten: addPage ersetzt die Seite im JScrollPane.
     */
    public void prepareChange() {
    }

    /**
     * Die Seite öffnet mit dem Zoom des Fensters.
     */
    public void addPage(FormPage newPage) {
        page = newPage;
        scrollPane.setViewportView(page.asComponent());
        setZoom(getZoom());
        scrollPane.revalidate();
        scrollPane.repaint();
    }

    public void removePage(FormPage oldPage) {
        if (page == oldPage) {
            scrollPane.setViewportView(null);
            page = null;
        }
    }

    /**
     * Zeigt den Zoom in der Auswahl und wendet ihn auf die Seite an; 0 passt sie der Breite an.
     */
    public void setZoom(double zoom) {
        super.setZoom(zoom);
        if (page != null) {
            zoomBox.applyZoom(zoom, scrollPane.getWidth(), (JstPdfLayeredPane) page.asComponent(), 30);
        }
    }

    // the menus __________________________________________________________________________________

    /**
     * Die Dokumente unter parent und ihre Unterdokumente; jedes öffnet in einem PageDialog.
     */
    private void addDocuments(JMenu menu, Document2 parent) {
        Iterator documents = TaxManager.getInstance().getDataElements().getChildrenOf(parent);
        while (documents.hasNext()) {
            final Document2 document = (Document2) documents.next();
            menu.add(new AbstractAction(document.getName()) {
                public void actionPerformed(ActionEvent e) {
                    PageDialog dialog = new PageDialog(MainFrame.this, document, getZoom());
                    dialog.setVisible(true);
                    dialog.destruct();
                }
            });
            addDocuments(menu, document);
        }
    }

    /**
     * Die Tabellen des Modells; jede öffnet im Tabellenformular.
     */
    private void addTables(JMenu menu) {
        Iterator definitions = TaxManager.getInstance().getDataElements().getFieldDefinitions();
        while (definitions.hasNext()) {
            final String key = ((FieldDefinition) definitions.next()).getKey();
            RowTableModel table = (RowTableModel) TaxManager.getInstance().getTaxModel().getDataTable(key);
            if (table != null) {
                menu.add(new AbstractAction(table.getLabel()) {
                    public void actionPerformed(ActionEvent e) {
                        TaxManager.getInstance().jumpToLocation(TaxManager.TABLE_FORM_ID + ":1:" + key);
                    }
                });
            }
        }
    }

    // the file menu ______________________________________________________________________________

    /**
     * Lädt eine gespeicherte Steuererklärung und zeigt ihr Hauptformular.
     */
    void open(File file) {
        TaxManager.getInstance().destroyCurrentPage();
        try {
            InputStream in = new FileInputStream(file);
            try {
                TaxManager.getInstance().readTaxModel(in);
            } finally {
                in.close();
            }
            TaxManager.getInstance().reloadForms();
        } catch (Exception e) {
            showError(e);
        }
        showMainForm();
    }

    /**
     * Speichert die Steuererklärung verschlüsselt.
     */
    void save(File file) {
        try {
            TaxManager.getInstance().writeTaxModel(new FileOutputStream(file));
        } catch (Exception e) {
            showError(e);
        }
    }

    /**
     * Druckt die Steuererklärung, wenn der Druckdialog bestätigt wird.
     */
    void print(PrinterJob job) {
        TaxManager.getInstance().reloadForms();
        TaxPageable pageable = TaxManager.getInstance().createPrinter();
        try {
            job.setPageable(pageable);
            if (job.printDialog()) {
                job.print();
            }
        } catch (Exception e) {
            showError(e);
        } finally {
            pageable.destruct();
        }
    }

    /**
     * Schreibt die Steuererklärung als PDF, mit Lesezeichen und eingebetteten Schriften, und
     * öffnet sie mit dem PDF-Viewer der Einstellungen.
     */
    void writePdf(File file) {
        TaxManager.getInstance().reloadForms();
        TaxPageable pageable = TaxManager.getInstance().createPrinter();
        try {
            pageable.setContentHidden(true);
            pageable.buildBookmarks();
            TaxManager.getInstance().embedFonts();
            E.A().write(pageable, new FileOutputStream(file));

            StringTokenizer viewer = new StringTokenizer(
                    UserSettings.getInstance().getString(DefaultProperties.PDF_VIEWER_CMD));
            String[] command = new String[viewer.countTokens() + 1];
            for (int i = 0; viewer.hasMoreTokens(); i++) {
                command[i] = viewer.nextToken();
            }
            command[command.length - 1] = file.getPath();
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            showError(e);
        } finally {
            pageable.destruct();
        }
    }

    private void showError(Exception e) {
        LOG.error("File menu action failed", e);
        Dialogs.showOptionDialog(this, "_ProgramName", "_FileError", new Object[] {e.getMessage()},
                JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
    }

    // JumpTarget _________________________________________________________________________________

    /**
     * Die Dialoge der Felder (Art 3: der Tabellendialog) gehören zum Hauptfenster.
     */
    public Object getDialog(int type) {
        return new JDialog(this, true);
    }

    /**
     * Zeigt die Tabelle der Anfrage im Dialog, mit Titel und Seite des Kontexts; danach zeigt die
     * Seite des Hauptfensters, aus der er kam, die geänderten Zeilen.
     */
    public void dispatch(DialogRequest context, DialogRequest request) {
        JDialog dialog = (JDialog) request.getDialog();
        final SplitTablePanel panel = new SplitTablePanel();
        panel.setTable(request.getTable());
        panel.setChangeListener(request.getPage());
        panel.groupRadioButtons();
        dialog.setTitle(context.getTitle() + " - " + Messages.getInstance().getText("_Seite") + " "
                + context.getGroupIndex());
        dialog.getContentPane().add(panel);
        dialog.setSize(700, 400);
        dialog.setLocationRelativeTo(this);
        // activated once the modal dialog shows, as the page dialog does
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                panel.activate();
            }
        });
        dialog.setVisible(true);
        panel.destruct();
        dialog.dispose();
        if (request.getPage() == TaxManager.getInstance().getCurrentPage()) {
            TaxManager.getInstance().refreshCurrentPage();
        }
    }
}
