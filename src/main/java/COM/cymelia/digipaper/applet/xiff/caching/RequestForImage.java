/*
 * Serves as the key and value for the image cache: a page of one XIFF file at one zoom factor,
 * plus the descriptor and image filled in later.
 */
package COM.cymelia.digipaper.applet.xiff.caching;

import COM.cymelia.digipaper.applet.xiff.PageDescriptor;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;

import java.awt.Component;
import java.awt.Image;

/**
 * This class represents an image request. It is what is identified
 * by the CachingPrefetchers.
 *
 */
public class RequestForImage {
    protected Component c;
    protected int page_number;
    protected XIFFFile xiff_file;
    protected PageDescriptor page_descriptor;
    protected Image image;
    protected float factor;

    public RequestForImage(Component c,
			   XIFFFile xiff_file,
			   int page_number,
                           float factor) {
        this.c = c;
        this.page_number = page_number;
	this.xiff_file = xiff_file;
        page_descriptor = null;
        image = null;
        this.factor = factor;
    }

    public Component getComponent() { return c; }

    public XIFFFile getXIFFFile() { return xiff_file; }

    public float getFactor() { return factor; }

    public int getPageNumber() { return page_number; }

    public void setPageDescriptor(PageDescriptor page_descriptor) {
        this.page_descriptor = page_descriptor;
    }

    public PageDescriptor getPageDescriptor() {
        return page_descriptor;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }
    
    /**
     * The factor is left out of the hash, so requests for the same page at different zooms share a
     * hash value but remain unequal.
     */
    public int hashCode() {
        return page_number +
	    xiff_file.hashCode();
    }

    public String toString() {
	return "RequestForImage(page="+page_number+",factor="+factor+")";
    }

    /**
     * Equality also shares state: when one side lacks a descriptor or image, it is copied from the
     * other, so a fresh lookup request picks up cached results. A non-RequestForImage argument
     * throws ClassCastException, and null returns false.
     */
    public boolean equals(Object obj) {
        RequestForImage rfi = (RequestForImage)obj;

        if (rfi == null) return false;
            
            
        // make consistent
        if (rfi.page_descriptor == null)
            rfi.page_descriptor = page_descriptor;
        else if (page_descriptor == null)
            page_descriptor = rfi.page_descriptor;
            
        if (!xiff_file.equals(rfi.xiff_file))
            return false;
            
        if (page_number != rfi.page_number)
            return false;
        
	// make consistent
        if (rfi.image == null)
            rfi.image = image;
        else if (image == null)
            image = rfi.image;
	
	// This is an exact float comparison, so 1.5f and 1.5f match, but a value computed to 1.4999999
	// does not.
	if (factor != rfi.factor)
	    return false;
	
        return true;
    }
}
