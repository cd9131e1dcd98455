/*
 * Creates PageImageGetter threads for the caching prefetchers. Each thread gets a unique numbered
 * name, such as PageImageGetter #0, and the same page info source. Its priority depends on a
 * Boolean request argument: true gives 3 and false gives 2, and a null argument fails when it is
 * unboxed.
 */
package COM.cymelia.digipaper.applet.xiff.caching;

import COM.cymelia.digipaper.util.CanGetObjects;
import COM.cymelia.digipaper.util.caching.CanProduceGetters;

/**
 * A getter-producer that produces instances of PageImageGetter.
 *
 */
public class PageImageGetterProducer
    implements CanProduceGetters {
        
    protected static int thread_id = 0;
    // Thread priorities of the produced PageImageGetters
    protected static int PRIORITY_FOR_GETTERS_PRODUCED
        = 3;
    protected static int PRIORITY_FOR_PREFETCHERS_PRODUCED
        = 2;
    
    protected CanGetObjects gctop;
    
    /**
     * Synchronized so that concurrent producers never hand out the same number.
     */
    static synchronized int getNextThreadId() {
        return thread_id++;
    }
    
    public PageImageGetterProducer(CanGetObjects page_info_top) {
        this.gctop = page_info_top;
    }
    
    public CanGetObjects newGetter(Object request_info) {
        Boolean for_getter = (Boolean)request_info;
        PageImageGetter pig =
            new PageImageGetter(
                "PageImageGetter #"+getNextThreadId(),
                gctop);
        
        if (for_getter)
            pig.setPriority(PRIORITY_FOR_GETTERS_PRODUCED);
        else
            pig.setPriority(PRIORITY_FOR_PREFETCHERS_PRODUCED);

        return pig;
    }
}
