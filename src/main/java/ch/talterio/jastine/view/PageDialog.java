/*
 * Shows a document's pages one at a time in a modal dialog, with previous/next buttons, a
 * read-only page label and a zoom control. Each full constructor stores the document, its page
 * count from the record, the zoom and an optional help id; buildUi then lays out the scroll view
 * and the bottom control row and shows page 1. Paging runs from a StepAction through turnPage to
 * showPage, which releases the old page view before asking TaxManager for a new one and reapplies
 * the stored zoom to it. The page view is the state shared by paging, zoom, visibility and
 * destruct.
 */
package ch.talterio.jastine.view;

import ch.talterio.jastine.HelpTopic;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.Document2;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ui.BaseAction;
import ch.talterio.jfw.ui.BaseDialog;
import ch.talterio.jfw.ui.BasePanel;
import ch.talterio.jfw.ui.FieldStyle;
import ch.talterio.jfw.ui.FirstPartPanel;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.ui.ScrollView;
import ch.talterio.jfw.ui.SecondPartPanel;
import ch.talterio.jfw.ui.ToolBar;
import ch.talterio.jfw.ui.ToolBarButton;
import ch.talterio.jfw.ui.ToolItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Modal dialog that shows the pages of a document one at a time, with page
 * navigation and zoom control.
 */
public class PageDialog extends BaseDialog implements Zoomable {

    /**
     * Holds the current page's component as its viewport view; its width is passed along when the
     * zoom is applied.
     */
    protected ScrollView scrollPane = null;
    /**
     * Page view for currentPage, or null before the first showPage and after releasePageView.
     */
    protected FormPage pageView = null;
    /**
     * A value of 0.0 here is replaced by 1.0 in buildUi before any page is scaled.
     */
    protected double zoom;
    private Document2 document;
    /**
     * 1-based number of the shown page, set to 1 by buildUi.
     */
    private int currentPage = 0;
    /**
     * Taken from the document's record; stays 0 with the no-argument constructor, which has no
     * document.
     */
    private int pageCount = 0;
    /**
     * Passed to HelpTopic in onHelp; null when one of the three-argument constructors is used.
     */
    private String helpId = null;

    private ToolBar toolBar = null;

    private ZoomItem zoomItem = null;

    private InputField pageLabel = null;

    private ToolBarButton prevButton = null;
    private ToolBarButton nextButton = null;

    /**
     * Builds the layout without a document: pageCount stays 0, so both step buttons end up
     * disabled, the toolbar is hidden and no page is shown.
     */
    public PageDialog() {
        buildUi();
    }

    public PageDialog(Frame parent, Document2 document, double zoom) {
    	this(parent, document, zoom, null);
    }
    
    public PageDialog(BaseDialog parent, Document2 document, double zoom) {
    	this(parent, document, zoom, null);
    }
    
    public PageDialog(Frame parent, Document2 document, double zoom, String helpId) {
        super(parent, true);
        setTitle(document.getTitle());
        this.document = document;
        this.pageCount = document.getRecord().getPageCount();
        this.helpId = helpId;
        this.zoom = zoom;
        // Runs after the fields are set because buildUi reads pageCount for the layout and label,
        // zoom for scaling and document to decide whether to show a page.
        buildUi();
    }

    public PageDialog(BaseDialog parent, Document2 document, double zoom, String helpId) {
        super(parent, true);
        setTitle(document.getTitle());
        this.document = document;
        this.pageCount = document.getRecord().getPageCount();
        this.helpId = helpId;
        this.zoom = zoom;
        // Same steps as the Frame constructor, for a dialog parent.
        buildUi();
    }

    private void buildUi() {
        pageLabel = new InputField(new FieldStyle(12));
        pageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        pageLabel.setEditable(false);

        toolBar = new ToolBar();
        toolBar.setFloatable(false);
        prevButton = createToolButton("prevX.gif", "_toolbarZurueck",
                new StepAction(-1));
        nextButton = createToolButton("nextX.gif", "_toolbarWeiter",
                new StepAction(1));
        toolBar.add(prevButton);
        toolBar.add(pageLabel);
        toolBar.add(nextButton);

        FirstPartPanel firstPart = new FirstPartPanel();
        SecondPartPanel secondPart = new SecondPartPanel();

        // Creates the zoom item lazily with this dialog handed to it, so later setZoom calls can
        // use it.
        zoomItem = (ZoomItem)getZoomItem();

        scrollPane = new ScrollView();
        // Scroll 50 pixels per arrow step in both directions.
        scrollPane.getVerticalScrollBar().setUnitIncrement(50);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(50);

        BasePanel pagePanel = new BasePanel();
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        pagePanel.setLayout(gridBag);
        pagePanel.add(firstPart, c);
        pagePanel.add(secondPart, c);

        BasePanel zoomPanel = new BasePanel();
        GridBagLayout igridBag = new GridBagLayout();
        GridBagConstraints ic = new GridBagConstraints();
        ic.fill = GridBagConstraints.NONE;
        zoomPanel.setLayout(igridBag);
        zoomPanel.add(zoomItem, ic);

        BasePanel buttonPanel = new BasePanel();
        buttonPanel.setLayout(new GridBagLayout());
        GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
        buttonPanelConstraints.gridx = 0;
        // With a single page the zoom panel moves to row 1, beside the page panel, instead of row
        // 0 next to the navigation toolbar, which sizeWindow hides in that case.
        buttonPanelConstraints.gridy = pageCount == 1 ? 1 : 0;
        buttonPanelConstraints.anchor = GridBagConstraints.WEST;

        GridBagConstraints buttonDocumentNavigationConstraints = new GridBagConstraints();
        buttonDocumentNavigationConstraints.gridx = 1;
        buttonDocumentNavigationConstraints.gridy = 0;
        // The only column with a weight, so it takes all extra width and the toolbar stays centred
        // between the zoom and page panels.
        buttonDocumentNavigationConstraints.weightx = 2;
        buttonDocumentNavigationConstraints.anchor = GridBagConstraints.CENTER;

        GridBagConstraints pagePanelConstraints = new GridBagConstraints();
        pagePanelConstraints.gridx = 2;
        pagePanelConstraints.gridy = 1;
        pagePanelConstraints.anchor = GridBagConstraints.EAST;

        BasePanel wrap = new BasePanel();
        wrap.setLayout(new FlowLayout());

        BasePanel toolbarWrap = new BasePanel();
        toolbarWrap.setLayout(new FlowLayout());
        toolbarWrap.add(toolBar);

        buttonPanel.add(zoomPanel, buttonPanelConstraints);
        buttonPanel.add(toolbarWrap, buttonDocumentNavigationConstraints);
        buttonPanel.add(pagePanel, pagePanelConstraints);

        BasePanel documentPanel = new BasePanel();
        documentPanel.setLayout(new BorderLayout());
        documentPanel.add(scrollPane, BorderLayout.CENTER);
        documentPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(documentPanel);

        // For pageCount 3 the label reads 1, the localized _von text and 3, separated by spaces.
        currentPage = 1;
        updateButtons();
        pageLabel.setText(currentPage + " "
                + Messages.getInstance().getString("_von") + " " + pageCount);

        // Covers a zoom that was never given, as with the no-argument constructor.
        if (zoom == 0.0) {
            this.zoom = 1.0;
        }

        // Without a document TaxManager has nothing to build a page from.
        if (document != null) {
            showPage(currentPage);
        }

        // Sizing runs last so pack measures the scroll view with the first page already in it.
        sizeWindow();
    }

    private void sizeWindow() {
        // Hidden before pack so a one-page document reserves no space for the navigation.
        toolBar.setVisible(pageCount > 1);
        pack();

        Dimension viewSize = scrollPane.getSize();
        Dimension availableSize = Toolkit.getDefaultToolkit().getScreenSize();
        // add a margin around the view, but stay within 90% of the screen
        double requiredWidth = Math.min(availableSize.getWidth() * 0.9,
                viewSize.getWidth() + 40);
        double requiredHeight = Math.min(availableSize.getHeight() * 0.9,
                viewSize.getHeight() + 40);
        // Example: a 700x900 view on a 1280x1024 screen gives min(1152, 740) by min(921.6, 940),
        // so the dialog becomes 740x921.
        setSize((int)requiredWidth, (int)requiredHeight);
        setResizable(true);
        setLocationRelativeTo(getParent());
    }

    /**
     * @param backward
     *            true for the previous page, false for the next one
     */
    private void turnPage(boolean backward) {
        if (backward) {
            currentPage--;
        } else {
            currentPage++;
        }
        pageLabel.setText(currentPage + " "
                + Messages.getInstance().getString("_von") + " " + pageCount);
        updateButtons();
        // Keeps the number passed to showPage within 1..pageCount.
        if (currentPage < 1) {
            currentPage = 1;
        } else if (currentPage > pageCount) {
            currentPage = pageCount;
        }
        showPage(currentPage);

    }

    /**
     * Show the view for the specified page.
     */
    private void showPage(int page) {
        // The previous view is deactivated and destroyed before a new one takes its place in the
        // viewport.
        if (pageView != null) {
            releasePageView();
        }

        // TaxManager builds the view for the 1-based page; it is prepared and populated before
        // being scaled and placed in the scroll view.
        pageView = TaxManager.getInstance().createVisualPage(document, page);
        pageView.prepare();
        pageView.populate();
        // Reapplies the stored zoom to the new view; while the dialog is showing this also
        // deactivates and reactivates it.
        setZoom(getZoom());
        scrollPane.setViewportView(pageView.asComponent());
    }

    /**
     * Release the current page view, if any.
     */
    private void releasePageView() {
        if (pageView != null) {
            pageView.deactivate();
            pageView.destruct();
            // Clearing the field lets showPage, setVisible and a second release see that no page
            // is shown.
            pageView = null;
        }
    }

    private void updateButtons() {
        // Example with 3 pages: page 1 disables previous, page 3 disables next, page 2 enables
        // both.
        prevButton.setEnabled(currentPage > 1);
        nextButton.setEnabled(currentPage < pageCount);
    }

    public void destruct() {
        // The page component is taken out of the scroll view before the page view is destroyed;
        // the zoom item and the base dialog are released after it.
        scrollPane.setViewportView(null);
        releasePageView();

        zoomItem.destruct();
        super.destruct();
    }

    /**
     * Create a tool bar button
     */
    private ToolBarButton createToolButton(String iconImage,
            String toolTipKey, AbstractAction action) {
        ToolBarButton button = null;
        ImageIcon icon = null;
        URL url = TaxManager.getInstance().findResource(iconImage);
        // If the icon resource is not found, a button with an action gets no icon and a button
        // without one is built from the null icon.
        if (url != null) {
            icon = new ImageIcon(url);
        }
        if (action != null) {
            if (icon != null) {
                action.putValue(AbstractAction.SMALL_ICON,
                        icon);
            }
            button = new ToolBarButton(action);
        } else {
            button = new ToolBarButton(icon);
        }
        // toolTipKey is a message key resolved through Messages.
        button.setToolTipText(Messages.getInstance().getString(toolTipKey));
        return button;
    }

    /**
     * Get the zoom item associated with this view.
     * 
     * @return an instance of class, which controls the zoom actions.
     * @see #createZoomItem()
     */
    private ToolItem getZoomItem() {
        if (zoomItem == null) {
        	createZoomItem();
        }
        return zoomItem;
    }

    /**
     * Create the zoom item associated with this view, if not yet done.
     */
    public void createZoomItem() {
        if (zoomItem == null) {
        	// Only one item is ever created; this dialog is passed to it together with the
        	// localized tooltip text.
        	zoomItem = new ZoomItem(this,
                    Messages.getInstance().getText("_menuItemZoomToolTip"));
        }
    }

    public void setVisible(final boolean visible) {
        // Queued on the event thread; since super.setVisible(true) on a modal dialog blocks until
        // it closes, the deferred activation runs while the dialog is open.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (visible && pageView != null) {
                    pageView.activate();
                } else if (pageView != null) {
                    pageView.deactivate();
                }
            }
        });
        super.setVisible(visible);
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
        // pageView must be non-null here, which showPage ensures by assigning it first; a showing
        // page is deactivated for the rescale and reactivated after it.
        if (isShowing()) {
            pageView.deactivate();
        }
        zoomItem.applyZoom(zoom, scrollPane.getSize().width,
                (JstPdfLayeredPane)pageView, 30);
        if (isShowing()) {
            pageView.activate();
        }
    }

    public double getZoom() {
        return zoom;
    }

    public boolean onHelp() {
        // The help id serves both as the topic's name and as its entry; the method returns true in
        // every case.
        HelpTopic topic = new HelpTopic(helpId);
        topic.add(helpId);
        TaxManager.getInstance().exportDocument(topic);
        return true;
    }

    private class StepAction extends BaseAction {
        private int direction = 0;

        public StepAction(int direction) {
            this.direction = direction;
        }

        public void execute(ActionEvent e) {
            // Only direction 1 goes forward; any other value, such as -1 from buildUi, goes back.
            if (direction == 1) {
                turnPage(false);
            } else {
                turnPage(true);
            }
        }
    }
}
