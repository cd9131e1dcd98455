/*
 * Random access to a file by byte ranges, returned as buffers read later.
 */
package COM.cymelia.digipaper.applet.xiff;

import java.io.IOException;

public interface RangeAccessFile {
    public long size() throws IOException;
    DelayedBuffer ReadRange(int offset, int size)
	throws IOException;
}
