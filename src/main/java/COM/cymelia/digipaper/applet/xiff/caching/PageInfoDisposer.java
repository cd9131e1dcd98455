package COM.cymelia.digipaper.applet.xiff.caching;

import COM.cymelia.digipaper.applet.xiff.PageDescriptor;
import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.caching.CanDisposeOfObjects;

/**
 * Disposes of cached elements from the page info cache
 * by setting their page_info field to null.
 *
 */
public class PageInfoDisposer
    implements CanDisposeOfObjects {
    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
        
    public void dispose(Object key, Object data_obj) {
        PageDescriptor pd = (PageDescriptor)data_obj;
	dbg.dprint("Flushing page "+pd.getPageNumber()+
                   " from the page info cache.", DebugInfoPrinter.DBUG_CACHING);
        // Only the rendered page info is released; the PageDescriptor itself stays, and a null
        // page_info leads PageImageGetter to draw its error page.
        pd.page_info = null;
    }
}
