/*
 * Holds a decoded binary image for an IFD as a PackedImage and turns it into an AWT image on
 * request; mustCreateImage always answers true.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info;

import COM.cymelia.digipaper.applet.WJRim.PackedImage;
import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.IFDInfo;

import java.awt.Component;
import java.awt.Image;
import java.io.IOException;

public class IFDInfoBinaryImage extends IFDInfo {
    protected PackedImage p_im;

    public
    IFDInfoBinaryImage (IFD ifd, PackedImage p_im) throws IOException {
	super(ifd);
	this.p_im = p_im;
    }

    public
    PackedImage getPackedImage () {
	return p_im;
    }
    
    public
    boolean mustCreateImage () {
	return true;
    }

    public
    Image createImage (Component cmp) {
	// The component builds the image from what toImage returns.
	return cmp.createImage(getPackedImage().toImage());
    }
}
