/*
 * Stand-in for the maker's framework ch.talterio.jfw, which can't be had;
 * written from the calls in this project.
 */
package ch.talterio.jfw.gui;

import ch.talterio.jfw.swing.TextDisplay;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * A text field that becomes dirty when its text changes, except through
 * {@link #setDisplayText(String)}.
 */
public class JfwTextField extends JTextField implements DirtyAware, TextDisplay {
    private boolean dirty;
    private boolean displaying;

    private final DocumentListener changes = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            changed();
        }

        public void removeUpdate(DocumentEvent e) {
            changed();
        }

        public void changedUpdate(DocumentEvent e) {
        }
    };

    public JfwTextField() {
        getDocument().addDocumentListener(changes);
    }

    /** Keeps the change listener on a new document. */
    public void setDocument(Document doc) {
        if (changes != null && getDocument() != null) {
            getDocument().removeDocumentListener(changes);
        }
        super.setDocument(doc);
        if (changes != null && doc != null) {
            doc.addDocumentListener(changes);
        }
    }

    private void changed() {
        if (!displaying) {
            dirty = true;
        }
    }

    /** Sets the text without marking the field dirty. */
    public void setDisplayText(String text) {
        displaying = true;
        try {
            setText(text);
        } finally {
            displaying = false;
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
