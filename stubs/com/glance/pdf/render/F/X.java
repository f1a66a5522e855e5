/*
 * Stand-in for the PDF source (reader) of the commercial PDF library com.glance.pdf (render side).
 * Parsing is handed on to Apache PDFBox. The library reaches the open file through
 * reader, source and safe file (A().E().getSafeFile()); this stand-in keeps all three in one object.
 */
package com.glance.pdf.render.F;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;

public class X implements Closeable {

    /**
     * Open mode: read the whole source into memory now, so it is not read again.
     */
    public static final int D = 1;

    private File file;
    private URL url;
    private byte[] data;
    private PDDocument document;

    /**
     * Opens a PDF file. The file stays open until close().
     */
    public X(File file) throws IOException {
        this.file = file;
        getDocument();
    }

    public X(URL url) throws IOException {
        this(url, 0);
    }

    public X(URL url, int mode) throws IOException {
        this.url = url;
        if (mode == D) {
            InputStream in = url.openStream();
            try {
                data = IOUtils.toByteArray(in);
            } finally {
                in.close();
            }
        }
        getDocument();
    }

    /**
     * The parsed document; after close() the source is opened again.
     */
    public synchronized PDDocument getDocument() throws IOException {
        if (document == null) {
            if (file != null) {
                document = PDDocument.load(file);
            } else if (data != null) {
                document = PDDocument.load(data);
            } else {
                InputStream in = url.openStream();
                try {
                    document = PDDocument.load(in);
                } finally {
                    in.close();
                }
            }
        }
        return document;
    }

    public X E() {
        return this;
    }

    public Closeable getSafeFile() {
        return this;
    }

    /**
     * Releases the parsed document and its file handle.
     */
    public synchronized void close() throws IOException {
        if (document != null) {
            PDDocument open = document;
            document = null;
            open.close();
        }
    }
}
