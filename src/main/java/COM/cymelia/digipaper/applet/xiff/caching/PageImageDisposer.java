/*
 * Clears a page image when the image cache evicts it, logging the page number and then requesting
 * garbage collection to free the image memory.
 */
package COM.cymelia.digipaper.applet.xiff.caching;

import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.caching.CanDisposeOfObjects;

public class PageImageDisposer implements CanDisposeOfObjects {
    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
    public void dispose(Object key, Object element) {
        RequestForImage rfi = (RequestForImage)element;
        dbg.dprint("Flushing page "+rfi.getPageNumber()+
                   " from the image cache.", DebugInfoPrinter.DBUG_CACHING);
        rfi.setImage(null);
        System.gc();
    }
}
