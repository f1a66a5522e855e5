package ch.talterio.jastine.server;

import java.io.FilterInputStream;
import java.io.InputStream;

/**     FileChunkReader streams a file of a file store to the client, chunk by chunk.
 */
public class FileChunkReader extends FilterInputStream {

    public FileChunkReader(InputStream input, FileStore filestore) {
        super(input);
    }
}
