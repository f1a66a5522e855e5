package ch.talterio.jastine.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**     FileChunkWriter writes the chunks of an upload to a file until the end-of-file marker arrives.
 *      <br>
 *      The marker may be split over several chunks, so the last bytes of a chunk are held back
 *      until it is clear that they don't start the marker. Once the marker has been seen,
 *      the writer is finished and ignores further chunks.
 */
public class FileChunkWriter {
    private final OutputStream output;
    private final byte[] marker;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private boolean finished = false;

    public FileChunkWriter(OutputStream output, WriteSettings settings) {
        this.output = output;
        this.marker = settings.getEofMarker();
    }

    /**
     *  Write a chunk of the upload; a length of 0 or less (end of stream) writes nothing.
     */
    public void write(byte[] buffer, int offset, int len) throws IOException {
        if ( finished || len <= 0 ) return;
        pending.write(buffer, offset, len);
        byte[] data = pending.toByteArray();
        pending.reset();
        int end = indexOf(data, marker);
        if ( end >= 0 ) {
            output.write(data, 0, end);
            finished = true;
        }
        else {
            int keep = Math.min(data.length, marker.length-1);
            output.write(data, 0, data.length-keep);
            pending.write(data, data.length-keep, keep);
        }
    }

    /**
     *  True once the end-of-file marker has been received.
     */
    public boolean isFinished() {
        return finished;
    }

    public void close() throws IOException {
        output.close();
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        for (int i = 0; i+pattern.length <= data.length; i++) {
            int j = 0;
            while ( j < pattern.length && data[i+j] == pattern[j] ) j++;
            if ( j == pattern.length ) return i;
        }
        return -1;
    }
}
