/*
 * Turns a page image getter into a thumbnail getter. startGettingObject takes a Thumbnail, asks
 * image_getter for that page's image at scale 1.0 with itself as recipient, and Update later puts
 * the image, or a 70x70 "error" image if none came back, into that thumbnail and notifies the
 * original recipient. Only one request runs at a time: getting_a_page is set under the object's
 * lock and cleared on failure, stop or completion. cur_thumb and _recipient carry that single
 * request from start to Update, and newGetter returns this, so all callers share this state.
 */
package COM.cymelia.digipaper.applet.xiff.thumbnails;

import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.applet.xiff.caching.RequestForImage;
import COM.cymelia.digipaper.util.CanBeNotified;
import COM.cymelia.digipaper.util.CanGetObjects;
import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.caching.CanProduceGetters;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

public class ThumbnailGetterBottom implements CanGetObjects, CanBeNotified, CanProduceGetters {

    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
    
    protected CanGetObjects image_getter;
    protected Component c;
    protected XIFFFile xiff_file;
    /**
     * True from a successful start until Update, stopGettingObject or a refused image request.
     */
    protected boolean getting_a_page;
    
    protected Thumbnail cur_thumb;
    protected Image error_image;
    protected CanBeNotified _recipient;

    public ThumbnailGetterBottom(CanGetObjects g, XIFFFile x, Component comp) {
        image_getter = g;
        xiff_file = x;
        error_image = null;
        _recipient = null;

        c = comp;
        cur_thumb = null;
        getting_a_page = false;
    }
    
    /**
     * Always returns itself.
     */
    public CanGetObjects newGetter(Object what_are_we_getting) {
        return this;
    }

    public void stopGettingObject(CanBeNotified recipient, Object request) {
        
        Thumbnail t = (Thumbnail)request;
        // Rebuilds a request with the same component, file, page and scale as the one started, so
        // image_getter gets a matching request to stop.
        RequestForImage rfi = new RequestForImage(c, xiff_file, t.getPageNum(), 1.0f);
        this.image_getter.stopGettingObject(this, rfi);
        getting_a_page = false;
    }

    public boolean startGettingObject(CanBeNotified recipient, Object request) {
        // Testing and setting the flag under one lock lets only one caller through; a second
        // concurrent request gets false.
        synchronized(this) {
            if (getting_a_page) 
                return false;
            else
                getting_a_page = true;
        }
        
        _recipient = recipient;
        Thumbnail t;
        RequestForImage rfi;

        dbg.dprint("ThumbnailGetterBottom::startGettingObject() starts", DebugInfoPrinter.DBUG_THUMBNAILS);
        
        // Built on the first request only and reused for every later failure.
        if (error_image==null) {
            error_image = c.createImage(70,70);
            Graphics g = error_image.getGraphics();
            g.drawString("error", 15, 20);
        }

        t = (Thumbnail)request;
        cur_thumb = t;
        rfi = new RequestForImage(c, xiff_file, t.getPageNum(), 1.0f);

        // If the image getter refuses, the flag is cleared so a later request can start.
        if (this.image_getter.startGettingObject(this, rfi)==false) {
            dbg.dprint("Error getting image from which to generate thumbnail.", DebugInfoPrinter.DBUG_ERROR);
            getting_a_page = false;
            return false;
        }
        dbg.dprint("ThumbnailGetterBottom::startGettingObject() ends", DebugInfoPrinter.DBUG_THUMBNAILS);
        return true;
    }

    /**
     * Called by the image getter when the page image is ready.  The
     * current thumbnail gets the image (or the error image), and the
     * recipient is notified.
     */
    public void Update(boolean ready, Object request, Object ignored) {
        dbg.dprint("ThumbnailGetterBottom::Update() starts", DebugInfoPrinter.DBUG_THUMBNAILS);
        
        // A null image means the page could not be produced, so the thumbnail shows the error
        // image instead.
        Image i = ((RequestForImage)request).getImage();
        if (i == null)
            cur_thumb.setImage(error_image);
        else
            cur_thumb.setImage(i);
        getting_a_page = false;
        // The thumbnail goes back as both the request and the result, with ready always true
        // whatever ready value arrived here.
        _recipient.Update(true, cur_thumb, cur_thumb);
        dbg.dprint("ThumbnailGetterBottom::Update() ends", DebugInfoPrinter.DBUG_THUMBNAILS);
    }
}
