package COM.cymelia.digipaper.applet.xiff;

import java.io.IOException;

/** an interface used for passing buffers around.
  * the output of a call to GetData() may or may not be cached;
  * don't modify that output */

public interface DelayedBuffer {

    /**
     * Any read can happen here, so IOException may surface on every call, not just the first.
     */
    public byte[] GetData() throws IOException;

}
