/*
 * Wraps a byte range of a NetRangeAccessFile and defers fetching it until GetData calls the file's
 * read.
 */
package COM.cymelia.digipaper.applet.xiff;

import java.io.IOException;

class NetDelayedBuffer implements DelayedBuffer {
  private int   offset;
  private int   size;
  private NetRangeAccessFile file;

  NetDelayedBuffer(int offset, int size, NetRangeAccessFile file) {
    this.offset = offset;
    this.size = size;
    this.file = file;
  }
  public byte [] GetData() throws IOException {
    return file.read(offset, size);
  }
}
