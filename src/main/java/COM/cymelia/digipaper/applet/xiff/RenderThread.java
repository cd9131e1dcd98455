/*
 * Manages page display on a worker thread. run() reads the file's page table, asks the prefetcher
 * for the start page, then sleeps on the semaphore until SetCurrentPage, setFactor or kill changes
 * new_current_page, factor or _done; each change re-requests the page at the current zoom. The
 * prefetcher calls back through Update(). Update() keeps the image only if it belongs to
 * current_page, repaints the display and queues the neighbouring pages for prefetch. Those
 * neighbours are remembered in prev_prefetched_page1/2 so a later page change can cancel the ones
 * no longer adjacent.
 */
package COM.cymelia.digipaper.applet.xiff;

import COM.cymelia.digipaper.applet.xiff.caching.RequestForImage;
import COM.cymelia.digipaper.util.BinarySemaphore;
import COM.cymelia.digipaper.util.CanBeNotified;
import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.caching.CanPrefetchObjects;

import java.awt.Component;
import java.awt.Image;

public class RenderThread implements Runnable, CanBeNotified {

    XIFFFile xiff_file;
    Component display;
    /**
     * Page whose image is requested or shown; run() copies it from new_current_page, and Update()
     * keeps only images for this page.
     */
    int current_page;
    // page to be fetched
    int new_current_page;
    // nearby pages to be prefetched
    int prev_prefetched_page1;
    /**
     * Both slots hold -1 until the first prefetch, then the last page sent to prefetchObject from
     * that slot, so a later page change can cancel it.
     */
    int prev_prefetched_page2;
    // zoom factor
    protected float factor;
    // prefetcher
    protected CanPrefetchObjects prefetcher;
    // image
    protected Image image;
    public PageDescriptor page_descriptor;
    public int num_pages;
    protected BinarySemaphore sem;
    protected PageInfoReader pi_reader;
    /**
     * Set by stop_prefetching and cleared by SetCurrentPage; while set, start_prefetching_pages
     * sends nothing.
     */
    protected boolean stopped_prefetching;
    /**
     * kill sets this under the lock and signals sem, so a waiting run() wakes, sees it and
     * returns.
     */
    boolean _done = false;
    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

    /**
     * Shared by all instances; the synchronized getter below hands out 0, 1, 2 and so on, one
     * number per call.
     */
    protected static int thread_id = 0;

    static synchronized int getNextThreadId() {
        return thread_id++;
    }
        
    public RenderThread(XIFFFile file,
                        int start_page,
                        Component display,
                        CanPrefetchObjects prefetcher,
                        PageInfoReader pi_reader) {
        this.xiff_file = file;
        this.display = display;
        new_current_page = start_page;
        this.prefetcher = prefetcher;
        factor = 1.0f;
        prev_prefetched_page1 = -1;
        prev_prefetched_page2 = -1;
        this.pi_reader = pi_reader;
        this.stopped_prefetching = false;
        sem = new BinarySemaphore();
    }

    /**
     * Each call takes a fresh number, so two calls give "RenderThread #0" and "RenderThread #1"
     * even on the same instance.
     */
    public String getNameForNewRenderThread() {
        StringBuffer sb = new StringBuffer();
        sb.append("RenderThread #").append(getNextThreadId());
        return sb.toString();
    }

    public void run() {
        float last_factor;

        // Remembers the zoom the first page is requested at, so a later setFactor shows up as a
        // difference in the wait loop.
        last_factor = factor;

        dbg.dprint("RenderThread starting...", DebugInfoPrinter.DBUG_CONTROL);

        // read the page table of the file (if necessary)
        try {
            // Without a page-table extension ReadPageTable returns false without throwing and
            // num_pages stays -1, so every bound check in start_prefetching_pages fails; an
            // exception instead ends the thread before any page is requested.
            xiff_file.ReadPageTable();
            num_pages = xiff_file.getNumPages();
        }
        catch (Exception e) {
            dbg.dprint("error reading page table", DebugInfoPrinter.ERROR);
            e.printStackTrace();
            return;
        }

        page_descriptor = null;
        current_page = new_current_page;

        // read current page
        start_getting_page(current_page);

        while (_done == false) {
	    // All three conditions are rechecked after each wake-up, so a V() that changed nothing
	    // (such as SetCurrentPage with the page already shown) sends run() back to waiting instead
	    // of refetching.
	    while ((new_current_page == current_page) &&
		   (factor == last_factor) &&
		   (_done == false)) {
		sem.P();
	    }
	    
	    if (_done == true) {
		break;
	    }
	    
	    dbg.dprint(new StringBuffer().
		       append("getting page: ").
		       append(new_current_page).toString(),
		       DebugInfoPrinter.DBUG_CONTROL);
	    
	    // Both snapshots are taken before the request, so the next wait compares against what was
	    // just asked for.
	    last_factor = factor;
	    current_page = new_current_page;
	    
	    // XXX maybe needs to add request for getting descriptor

	    stop_prefetching_previously_requested_as_nec(current_page);

	    // Prefetches no longer next to the new page have just been cancelled; the new page's image
	    // arrives later through Update().
	    start_getting_page(current_page);
	}
    }

    /**
     * Cancels each remembered prefetch page unless it equals page or is one away from it. Example:
     * with 4 and 6 remembered and page 6, page 4 fails all three tests and is stopped while 6 is
     * kept. The stop request is built with the current factor.
     */
    protected void stop_prefetching_previously_requested_as_nec(int page) {
        if ((prev_prefetched_page1 != (page - 1)) && 
            (prev_prefetched_page1 != (page + 1)) &&
            (prev_prefetched_page1 != page)) {
            // unsubscribe pra page prev_prefetched_page1
            RequestForImage rfi1 = new RequestForImage(display,
                                                       xiff_file,
                                                       prev_prefetched_page1,
                                                       factor);
            prefetcher.stopGettingObject(this, rfi1);

        }

        if ((prev_prefetched_page2!= (page - 1)) &&
            (prev_prefetched_page2 != (page + 1)) &&
            (prev_prefetched_page2 != page)) {
            // unsubscribe pra page prev_prefetched_page2
            RequestForImage rfi1 = new RequestForImage(display,
                                                       xiff_file,
                                                       prev_prefetched_page2,
                                                       factor);
            prefetcher.stopGettingObject(this, rfi1);

        }
    }

    // ask the prefetcher to fetch the page
    protected void start_getting_page(int page_num_to_get) {
        // This thread is passed as the listener, so the prefetcher reports the finished image
        // through Update(); a false return is only logged.
        RequestForImage rfi1 = new RequestForImage(display,
                                                   xiff_file,
                                                   page_num_to_get,
                                                   factor);
        dbg.dprint(new StringBuffer().
                   append("RenderThread -- starting a thread to **GET** page ").
                   append(page_num_to_get).append(".").toString(),
                   DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
        if (prefetcher.startGettingObject(this, rfi1) == false) {
            dbg.dprint("RenderThread::start_getting_page() returns (false).",
                       DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
        }
    }

    // prefetch the two requested pages
    protected void start_prefetching_pages(int page1, int page2) {

        // After stop_prefetching no neighbours are requested until SetCurrentPage clears the flag.
        if (stopped_prefetching) {
            return;
        }
        // XXX add request for getting descriptor first
        if (page1 < num_pages && page1 >= 0) {
            // The range check drops neighbours such as -1 or num_pages that Update() computes at
            // the ends of the document, for example 1 and 2 in a one-page file.
            dbg.dprint(new StringBuffer().
                       append("RenderThread -- starting a thread to **PREFETCH** page ").
                       append(page1).append(".").toString(),
                       DebugInfoPrinter.DBUG_CONTROL_VERBOSE);

            RequestForImage rfi1 = new RequestForImage(display,
                                                       xiff_file,
                                                       page1,
                                                       factor);

            prefetcher.prefetchObject(rfi1);
            // Only updated when a request went out, so an out-of-range neighbour leaves the older
            // page in this slot.
            prev_prefetched_page1 = page1;
        }
        if (page2 < num_pages && page2 >= 0) {
            dbg.dprint(new StringBuffer().
                       append("RenderThread -- starting a thread to **PREFETCH** page ").
                       append(page2).append(".").toString(),
                       DebugInfoPrinter.DBUG_CONTROL_VERBOSE);

            RequestForImage rfi2 = new RequestForImage(display,
                                                       xiff_file,
                                                       page2,
                                                       factor);
            prefetcher.prefetchObject(rfi2);
            prev_prefetched_page2 = page2;
        }
    }

    protected void stop_getting_page(int page_num_to_get) {
        RequestForImage rfi1 = new RequestForImage(display,
                                                   xiff_file,
                                                   page_num_to_get,
                                                   factor);
        prefetcher.stopGettingObject(this, rfi1);
    }

    /**
     * Cancels the current page request, then the remembered prefetches, and blocks further
     * prefetching.
     */
    public void stop_everything() {
        stop_getting_page(current_page);
        stop_prefetching();
    }

    // stop all fetching and end the thread
    public void kill() {
	// Requests are cancelled first; then _done and V() happen together under the lock so run()
	// leaves its wait loop.
	stop_everything();

        synchronized(this) {
            _done = true;
            sem.V();
        }
    }

    public void stop_prefetching() {
        stopped_prefetching = true;
        // -4 is more than one away from every page number >= 0 and from the initial -1, so both
        // remembered prefetch pages are stopped.
        stop_prefetching_previously_requested_as_nec(-4);
    }

    /**
     * Called from another thread: clears the prefetch stop, then publishes the page under the lock
     * before V() wakes run().
     */
    public void SetCurrentPage(int page_num) {
        stopped_prefetching = false;
        synchronized (this) {
            new_current_page = page_num;
            sem.V();
        }
    }

    // called when there is a new page available
    public void Update(boolean status,
                       Object subject,
                       Object param) {
        RequestForImage rfi;
        Image ret_image;
        int pnum;
        PageDescriptor pd;

        // param is cast without a check, so the prefetcher has to pass back the RequestForImage it
        // was given.
        rfi = (RequestForImage) param;

        ret_image = rfi.getImage();
        pd = rfi.getPageDescriptor();
        pnum = pd.getPageNumber();

        dbg.dprint(new StringBuffer().
                   append("RenderThread::Update() starts (page number is ").
                   append(pd.getPageNumber()).
                   append(").").toString(), DebugInfoPrinter.DBUG_CONTROL_VERBOSE);

        // Replies for pages the user has already left are not shown, but their annotation header
        // is still read below.
        if (current_page == pnum) {
                // new image
                page_descriptor = pd;
                // page_descriptor is updated even when the image is missing; the early return then
                // also skips the annotation-header read.
                if (ret_image == null) {
                    dbg.dprint(new StringBuffer().
                               append("RenderThread::Update() no image for page #").
                               append(pd.getPageNumber()).
                               append(".").
                               toString(), DebugInfoPrinter.DBUG_ERROR);
                    return;
                }
                image = ret_image;
                display.repaint();

                // start prefetching nearby pages
                if (pnum == 0) {
                    // Neighbours depend on position: page 0 gets 1 and 2, the last page gets the
                    // two before it (page 4 of 5 gives 3 and 2), and any other page gets one page
                    // on each side.
                    start_prefetching_pages(1, 2);
                }
                else if (pnum == num_pages - 1) {
                    start_prefetching_pages(pnum - 1, pnum - 2);
                }
                else {
                    start_prefetching_pages(pnum - 1, pnum + 1);
                }
        }
        else {
            dbg.dprint("RenderThread::Update() WART:current_page != page", DebugInfoPrinter.DBUG_CONTROL);
        }
                
        // read the annotation header of the page
        pi_reader.ReadAnnotationHeader(pd, xiff_file, display);

        dbg.dprint("RenderThread::Update() ends.", DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
    } 

    public Image getImage() {
            return image;
    }

    /**
     * A new zoom wakes run(), which re-requests the current page at this factor even when the page
     * number is unchanged.
     */
    public void setFactor(float new_factor) {
        synchronized (this) {
            factor = new_factor;
            sem.V();
        }
    }
}
