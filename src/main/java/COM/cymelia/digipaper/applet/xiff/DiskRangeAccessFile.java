package COM.cymelia.digipaper.applet.xiff;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/** a file being read from disk via a RandomAccessFile. */

public class DiskRangeAccessFile implements RangeAccessFile {

    RandomAccessFile RAFile;

    public long size() throws IOException { return RAFile.length(); }

    /** @param filename the name of a file on disk */
    public DiskRangeAccessFile(String filename) throws IOException { RAFile = new RandomAccessFile(filename, "r"); }

    /**
     * Synchronized because seek and read share the one file pointer.
     */
    public synchronized DelayedBuffer ReadRange(int offset, int len) throws IOException {
 	// The long cast keeps offset + len from wrapping: 2,000,000,000 + 200,000,000 overflows an int
 	// and would otherwise pass the check.
 	if (offset < 0 || len < 0 || (long) offset + len > RAFile.length()) throw new EOFException();
 	byte [] result = new byte[len]; RAFile.seek(offset); RAFile.readFully(result, 0, len); return new SimpleDelayedBuffer(result);
    }

}
