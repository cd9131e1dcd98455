package COM.cymelia.digipaper.applet.xiff.ifd_info;

import COM.cymelia.digipaper.applet.WJRim.PackedImage;
import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.IFDInfo;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageProducer;
import java.net.URL;
import java.util.Vector;

/**
 * Class for creating and displaying images from IFDs compressed using JPEG.
 */
public class IFDInfoJPEG
    extends IFDInfo
{
    /**
     * The assumed resolution of the image, in both x and y.
     */
    protected static float DEFAULT_RES_OF_MASTER_IMAGE = 300.0f;

    /**
     * The JPEG-compressed buffers of this image, one per strip.
     */
    protected Vector buffers;

    /**
     * The URL of the document this image is an IFD of.  It is handed
     * to the ImageDecoder used when decoding images from JPEG, below.
     * @see ImageDecoder
     */
    protected URL url;

    /**
     * The buffers Vector is kept by reference, one JPEG buffer per strip.
     */
    public IFDInfoJPEG(IFD ifd, Vector buffers, URL url)
    {
	super(ifd);

	this.buffers = buffers;
	this.url = url;
    }

    /**
     * Returns null on any exception, including a null buf, so callers must check the result.
     */
    protected Image getImageFromBuffer(byte [] buf, Component target)
    {
	Image	      image;
	ImageProducer producer = null;

	try {
	    ImageDecoder con = new ImageDecoder(buf, 0, buf.length,
						"image/jpeg", url);
	    producer = con.getProducer();
	    
	    image = target.createImage(producer);
	}
	catch (Exception e) {
	    dbg.dprint("IFDInfo::getImageFromBuffer() exception decoding and drawing jpeg from subIFD.", DebugInfoPrinter.DBUG_ERROR);
	    image = null;
	    e.printStackTrace();
	}
	
	return image;
    }

    /**
     * True only with exactly one buffer. With several buffers, renderImage decodes and draws the
     * strips itself.
     */
    public boolean mustCreateImage()
    {
	if (buffers.size() != 1) {
	    return false;
	}
	else {
	    return true;
	}
    }

    /**
     * Uses only the first buffer, so it is meant for the single-buffer case. An empty Vector
     * throws here.
     */
    public Image createImage(Component target)
    {
	return getImageFromBuffer((byte [])buffers.elementAt(0), target);
    }


    public boolean mayBeMasked()
    {
	return true;
    }

    /**
     * Sets the mask for this image; the superclass does the work.
     *
     * @param image the mask for this image
     * @param xscale the x scale factor of the mask
     * @param yscale the y scale factor of the mask
     */
    public synchronized void setMask(PackedImage image,
				     int xpos, int ypos,
				     float xscale, float yscale)
    {
	super.setMask(image, xpos, ypos, xscale, yscale);
    }

    
    /**
     * Decompress the JPEG'ed image and draw it into an image, strip by
     * strip, masked if a mask is set.  If this image is all in one
     * buffer, the superclass renders it.
     *
     * @param target a <tt>Component</tt> to hand to
     * <i>Toolkit.createImage</i> for use by the Java image system
     * @param image the image to draw into
     * @param xoffset the x offset to draw at
     * @param yoffset the y offset to draw at
     */
    public synchronized boolean renderImage(Component target,
                                            Image image,
                                            int xoffset,
                                            int yoffset)
    {
	boolean has_mask = (_mask == null ? false : true);
	Graphics g;
	Image decomp_image;
	
	// With one buffer the superclass renders it, along with any mask.
	if (buffers.size() == 1) {
	    return super.renderImage(target, image, xoffset, yoffset);
	}

	g = image.getGraphics();
	if (g == null) {
	    dbg.dprint("Couldn't get graphics for image.  Window died?", DebugInfoPrinter.DBUG_ERROR);
	    return false;
	}
	int x    = xoffset + getXpos();
	int y    = yoffset + getYpos();
	int strip_width = ifd.ImageWidth;



	if (has_mask) {
	    // The mask's scale is expressed relative to this image's scale. For example, an image at
	    // 0.5 and a mask at 0.25 give 2.
	    float mask_xs  = this.getScaleFactorX() / _mask_xscale;
	    float mask_ys  = this.getScaleFactorY() / _mask_yscale;
	    float yscale   = getScaleFactorY();

	    for (int i=0, size = buffers.size(); i<size; i++) {
		decomp_image = getImageFromBuffer((byte [])buffers.elementAt(i),
						  target);
		if (decomp_image == null) {
		    dbg.dprint("IFDInfoJPEG::toImage() -- problem decompressing a tile of a JPEG'ed image.", DebugInfoPrinter.DBUG_ERROR);
		    // Graphics is disposed on every return path after it is obtained.
		    g.dispose();
		    return false;
		}
		int strip_height = ifd.getRowsInStrip(i);
		drawImage_masked(decomp_image,
				 _mask,
				 _mask_xpos, _mask_ypos,
				 g, target,
				 x, y,
				 strip_width, strip_height,
				 mask_xs, mask_ys,
				 _mask_xscale, _mask_yscale);
		// y is an int, so each step is truncated. A strip of 10 rows at scale 0.33 advances y by
		// 3, not 3.3.
		y += strip_height * yscale;
	    }

	    g.dispose();
	    return true;
	}
	else {
	    float xscale   = getScaleFactorX();
	    float yscale   = getScaleFactorY();

	    for (int i=0, size = buffers.size(); i<size; i++) {
                int    strip_height;	

		decomp_image = getImageFromBuffer((byte [])buffers.elementAt(i),
                                                  target);
		if (decomp_image == null) {
		    dbg.dprint("IFDInfoJPEG::toImage() -- problem decompressing a tile of a JPEG'ed image.", DebugInfoPrinter.DBUG_ERROR);
		    g.dispose();
		    return false;
		}
		strip_height = ifd.getRowsInStrip(i);
		drawImage_simple(decomp_image,
				 g, target,
				 x, y,
				 strip_width, strip_height,
				 xscale, yscale);
		y += strip_height * yscale;
	    }

	    g.dispose();
	    return true;
	}
    }
}
