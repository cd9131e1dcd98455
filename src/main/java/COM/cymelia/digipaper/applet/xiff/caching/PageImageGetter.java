/*
 * Renders or rescales one page image on its own thread. If the request already holds an image, run
 * only prepares it at the zoom factor and reports back. Otherwise run looks up the page's
 * descriptor and asks the page info source for it, and Update later renders through
 * page_info.toImage. stopGettingObject and Update coordinate through render_lock, so a cancel
 * either stops an active render or prevents one from starting.
 */
package COM.cymelia.digipaper.applet.xiff.caching;

import COM.cymelia.digipaper.applet.xiff.PageDescriptor;
import COM.cymelia.digipaper.util.CanBeNotified;
import COM.cymelia.digipaper.util.CanGetObjects;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Render the image of a page
 *
 */
public class PageImageGetter extends Thread
    implements CanGetObjects,CanBeNotified {

    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
    /**
     * Only read in startGettingObject; nothing shown sets it to true.
     */
    protected boolean running;
    protected CanGetObjects gctop;
    protected CanBeNotified recipient;
    protected RequestForImage rfi;
    /**
     * Guarded by render_lock; true once Update has committed to rendering.
     */
    protected boolean rendering_image;
    protected Object render_lock;
    /**
     * Set in run and reused by stopGettingObject to cancel the matching page info request.
     */
    protected PageDescriptor pd;
    /**
     * Cleared by a cancel that arrives before rendering starts, which makes Update return without
     * rendering or notifying.
     */
    protected boolean image_should_be_rendered;

    public PageImageGetter(String name, CanGetObjects gctop) {
        super(name);
        this.gctop = gctop;
        render_lock = new Object();
        image_should_be_rendered = true;
        rendering_image = false;
        running = false;
    }

    public void run() {
        Component c;
        Image disp_image;
        float   zoom_amount;
        if (rfi.getImage() != null) {
            dbg.dprint("PageImageGetter::run() scaling an existing image", DebugInfoPrinter.DBUG_CACHING_VERBOSE);
            c = rfi.getComponent();
            disp_image = rfi.getImage();
            zoom_amount = rfi.getFactor();
            // Prepares the image at the zoomed size; for example, a factor of 1.5 on a
            // 400-pixel-wide image gives 600, with fractions truncated. The request is passed as
            // both the request and the result.
            c.prepareImage(disp_image, (int)(zoom_amount*disp_image.getWidth(c)),
                           (int)(zoom_amount*disp_image.getHeight(c)), c);
            recipient.Update(true, rfi, rfi);
        }
        else {
            dbg.dprint("PageImageGetter::run() rendering an image from scratch", DebugInfoPrinter.DBUG_CACHING_VERBOSE);
	    try {
		// An out-of-range page number ends the thread after logging, and the recipient is never
		// notified.
		pd = rfi.getXIFFFile().getPageDescriptor(rfi.getPageNumber());
	    } catch (ArrayIndexOutOfBoundsException e) {
		dbg.dprint("Can't access page "+rfi.getPageNumber(), DebugInfoPrinter.ERROR);
		return;
	    }
            gctop.startGettingObject(this, pd);
        }
    }

    /**
     * Recipient and request are stored before start, because run reads them. A Thread can be
     * started only once, so a second start on the same getter throws IllegalThreadStateException.
     */
    public boolean startGettingObject(CanBeNotified recipient,
                                      Object req) {
        this.recipient = recipient;
        this.rfi = (RequestForImage)req;

        if (running)
            return false;
        
        this.start();
        return true;
    }

    public void stopGettingObject(CanBeNotified recipient,
                                  Object req) {
        synchronized(render_lock) {
          if (rendering_image) {
            dbg.dprint("PageImageGetter::stopGettingObject() stopping the threads for the PageImageGetter that is getting the image corresponding to "+rfi.toString()+".", DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
            gctop.stopGettingObject(this, pd);
            this.stop();
          }
          else {
            image_should_be_rendered = false;
          }
        }
    }

    // gcbottom has tried to download the PageInfo object
    public void Update(boolean success, Object request, Object result) {
        Image disp_image = null;
        // This local shadows the pd field.
        PageDescriptor pd = (PageDescriptor)result;
        Component c = rfi.getComponent();
        float zoom_amount = rfi.getFactor();
        boolean error_flag = false;

        // Recorded on the request before the cancel check, so even a cancelled request keeps its
        // descriptor.
        rfi.setPageDescriptor(pd);

        synchronized(render_lock) {
            if (!image_should_be_rendered)
                return;
            rendering_image = true;
        }

        // use PageInfo to render the image of the page
        if (pd.page_info == null)
            error_flag = true;
        else {
            dbg.dprint("PageImageGetter::Update() calling toImage for page "+pd.getPageNumber()+".", DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
            disp_image = pd.page_info.toImage(c);
            if (disp_image == null)
                error_flag = true;
            else
                // We must prepare the page before sending it to the viewport.
                c.prepareImage(disp_image, (int)(zoom_amount*disp_image.getWidth(c)),
                               (int)(zoom_amount*disp_image.getHeight(c)), c);
        }

        // Falls back to a 200×100 image labelled with an error message. If createImage returns
        // null, the request's image is set to null, but the recipient is still told the fetch
        // succeeded.
        if (error_flag) {
            dbg.dprint("Couldn't access page: "+pd.getPageNumber()+". Making fake page", DebugInfoPrinter.ERROR);
            disp_image = c.createImage(200,100);
            if (disp_image != null) {
                Graphics g = disp_image.getGraphics();
                if (g != null) {
                    g.drawString("Error accessing page", 20, 80);
                }
            }
        }

        rfi.setImage(disp_image);
        recipient.Update(true, rfi, rfi);
    }
}
