/*
 * Downloads a URL's content into one in-memory array sized from the Content-Length header, and
 * serves byte ranges from it. ReadRange only wraps a range in a NetDelayedBuffer. The download
 * happens when that buffer's GetData calls read, which pulls bytes from the stream in order until
 * the range's end is buffered.
 */
package COM.cymelia.digipaper.applet.xiff;

import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class NetRangeAccessFile implements RangeAccessFile {
  String file;

  URLConnection connection;
  byte[] buffer;
  long size;
  InputStream is;
  int pos;

  //for debug info printing:
  protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
  
  public long size() {
    return size;
  }

  public NetRangeAccessFile(URL url) throws IOException {
    try {
      dbg.dprint("Requesting file from server: "+url.toString(), DebugInfoPrinter.DBUG_CONTROL);
      
      connection = url.openConnection();
      connection.connect();
      
      // The array below is allocated up front, so a negative, unknown length is rejected.
      size = connection.getContentLength();

      dbg.dprint("Content-Length: "+size, DebugInfoPrinter.DBUG_XIFF);
      
      if (size < 0)
	throw new IOException("Error getting file from server\n");
      is = connection.getInputStream();
      buffer = new byte[(int) size]; // WARNING: very bad failure if file too big
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new IOException("NetRangeAccessFile: error opening http connection");
    }
  }

  public DelayedBuffer ReadRange(int offset, int size)
    throws IOException
  {
    return new NetDelayedBuffer(offset, size, this);
  }
  
  public byte[] read(int offset, int size) throws IOException
  {
    byte[] buf = new byte[size];
    int rd;
    synchronized (this) {
      // download sequentially until the requested range is buffered
      while (offset + size > pos) {
	// It asks only for bytes up to the range's end, so with pos 0, a request for offset 100 and
	// size 50 asks for 150 bytes. The loop repeats because a read may return fewer bytes.
	rd = is.read(buffer, pos, offset + size - pos);
	if (rd <= 0)
	  throw new IOException("NetRangeAccessFile: End of file?");
	pos += rd;
      }
    }
    System.arraycopy(buffer, offset, buf, 0, size);
    return buf;
  }
}
