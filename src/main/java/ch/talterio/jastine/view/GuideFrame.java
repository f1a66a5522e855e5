package ch.talterio.jastine.view;

import ch.talterio.jastine.DocumentExporter;
import ch.talterio.jastine.HelpTopic;
import ch.talterio.jastine.pub.defaults.DefaultProperties;
import ch.talterio.jfw.Messages;

import java.awt.Rectangle;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.apache.log4j.Logger;

/**
 * Das Fenster der Wegleitung: zeigt das Dokument des Steuermodells und springt zum Hilfethema,
 * zum Anker seines Hilfeschlüssels, sonst zum ersten seiner Suchbegriffe, der im Text steht.
 * Position, Grösse und Zustand bleiben gespeichert.
 */
public class GuideFrame extends PersistentFrame implements DocumentExporter {

    static final Logger LOG = Logger.getLogger("jastine.view.GuideFrame");

    private final JEditorPane editor = new JEditorPane();
    private URL shown = null;

    public GuideFrame() {
        super(Messages.getInstance().getText("_menuItemWegleitung"), DefaultProperties.FRAME_COORD_WEGLEITUNG,
                null, DefaultProperties.FRAME_STATE_WEGLEITUNG);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        editor.setEditable(false);
        editor.setContentType("text/html");
        getContentPane().add(new JScrollPane(editor));
    }

    public void export(URL document, HelpTopic topic) {
        try {
            if (!document.equals(shown)) {
                // read in UTF-8 and at once, so the topic can be found right away
                HTMLDocument html = (HTMLDocument) editor.getEditorKit().createDefaultDocument();
                html.setBase(document);
                Reader in = new InputStreamReader(document.openStream(), "UTF-8");
                try {
                    editor.getEditorKit().read(in, html, 0);
                } finally {
                    in.close();
                }
                editor.setDocument(html);
                shown = document;
            }
            setVisible(true);
            toFront();
            validate();
            int offset = find(topic);
            if (offset >= 0) {
                Rectangle place = editor.modelToView(offset);
                place.height = editor.getVisibleRect().height;
                editor.scrollRectToVisible(place);
                editor.setCaretPosition(offset);
            }
        } catch (Exception e) {
            LOG.error("Cannot show the guide " + document, e);
        }
    }

    /**
     * The place of the element with the help key as its id, else of the first term found in the
     * text; -1 for none.
     */
    private int find(HelpTopic topic) throws Exception {
        if (topic.getKey() != null) {
            ElementIterator elements = new ElementIterator(editor.getDocument());
            for (Element e = elements.first(); e != null; e = elements.next()) {
                if (topic.getKey().equals(e.getAttributes().getAttribute(HTML.Attribute.ID))) {
                    return e.getStartOffset();
                }
            }
        }
        String text = editor.getDocument().getText(0, editor.getDocument().getLength());
        for (Iterator terms = topic.getTerms().iterator(); terms.hasNext();) {
            int offset = text.indexOf((String) terms.next());
            if (offset >= 0) {
                return offset;
            }
        }
        return -1;
    }

    public void finish() {
        close();
        setVisible(false);
    }
}
