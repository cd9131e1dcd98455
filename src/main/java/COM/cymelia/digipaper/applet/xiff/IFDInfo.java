package COM.cymelia.digipaper.applet.xiff;

import COM.cymelia.digipaper.applet.WJRim.MaskingImageFilter;
import COM.cymelia.digipaper.applet.WJRim.MaskingImageFilterWithBoundsChecking;
import COM.cymelia.digipaper.applet.WJRim.PackedImage;
import COM.cymelia.digipaper.applet.xiff.ifd_info.IFDInfoBinaryImage;
import COM.cymelia.digipaper.util.BinarySemaphore;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;

/**
 * class IFDInfo
 * <br>Description:
 * This class represents the information that can be garnered from
 * processing
 * an IFD.
 */
public class IFDInfo
    implements ImageObserver
{
    /*****************
     * DATA MEMBERS
     *****************/

    /** debugging stuff */
    protected static DebugInfoPrinter dbg = new DebugInfoPrinter (DebugInfoPrinter.DBUG_LEVEL);


    /** pointer back to IFD which spawned this IFDInfo */
    protected IFD ifd;

    /**
     * Used as a mask in renderImage; only an IFDInfoBinaryImage is accepted there.
     */
    protected IFDInfo ii_trans_mask;

    /** Are there error messages describing a problem of some sort with the
	creation of this IFD's image?  If there are any such error messages,
	they are stored in this field */
    protected String  error_msg;

    /** If there ws an error preparing this image for display? */
    protected boolean error_preparing_image;

    /** If rendering of this image is a no-op, set this to true.  This
	is taken if there was an error creating the image from the IFD,
	for example. */
    protected boolean rendering_is_noop;

    /** The mask, if any. */
    protected PackedImage _mask;
    /** Position of overlaid image relative to the origin of the IFD. */
    protected int _mask_xpos, _mask_ypos;
    /** X- and Y-scale factors for the above image. */
    protected float _mask_xscale, _mask_yscale;

    /**
     * Lets the drawing thread wait in P() until imageUpdate calls V().
     */
    protected BinarySemaphore sem;
    /** xresolution of master image that holds this IFDInfo */
    protected float xres_of_master_image;
    /** yresolution of master image that holds this IFDInfo */
    protected float yres_of_master_image;

    /*************************************
     * CONSTRUCTOR
     ************************************/
    protected IFDInfo (IFD ifd, String s, boolean rendering_is_noop)
    {
	this.ifd = ifd;
	this.error_msg = s;
	this.rendering_is_noop = rendering_is_noop;

	_mask = null;
	_mask_xpos = 0;
	_mask_ypos = 0;

	this.ii_trans_mask = null;

	// Both resolutions must be present, because XResolution() returns null otherwise and this line
	// throws. Starting from the IFD's own resolution keeps both scale factors at 1 until a master
	// resolution is set.
	this.xres_of_master_image = ifd.XResolution().toFloat();
	this.yres_of_master_image = ifd.YResolution().toFloat();
	this.sem = new BinarySemaphore();
    }

    protected void finalize() throws Throwable
    {
	dbg.dprint ("GARBAGE-COLLECTING a " + this.getClass().getName()
		    + ".", DebugInfoPrinter.DBUG_GC);
    }

    protected IFDInfo (IFD ifd, boolean rendering_is_noop)
    {
	this (ifd, null, rendering_is_noop);
    }

    /** Create an IFDInfo object, using an optional explanatory text string
	to tell why the object is empty, i.e. contains no image. */
    public IFDInfo (IFD ifd, String s)
    {
	// An IFDInfo made this way renders as a no-op, and renderImage reports success for it.
	this (ifd, s, true);
    }

    public IFDInfo (IFD ifd)
    {
	this (ifd, null);
    }

    /** Get a pointer back to the IFD that spawned this IFDInfo. */
    public IFD getIFD()
    {
	return ifd;
    }

    /** Get the explanatory error message, if any. */
    public String getErrorMessage()
    {
	return error_msg;
    }

    /** Set the explanatory error message. */
    public void setErrorMessage(String s)
    {
	this.error_msg = s;
    }

    /** Set the resolution of the x-axis of the master image. */
    public void setXResolutionOfMasterImage(float xres)
    {
	this.xres_of_master_image = xres;
    }

    /** Set the resolution of the y-axis of the master image. */
    public void setYResolutionOfMasterImage(float yres)
    {
	this.yres_of_master_image = yres;
    }

    public float getScaleFactorX()
    {
	// With a master at 300 and this IFD at 100, the factor is 3.0, and the image is drawn three
	// times larger.
	return this.xres_of_master_image / ifd.XResolution().toFloat();
    }

    public float getScaleFactorY()
    {
	return this.yres_of_master_image / ifd.YResolution().toFloat();
    }

    /** Instruct the IFDInfo on what to use as a transparency mask. */
    public void setTransparencyMask (IFDInfo ii_trans_mask)
    {
	this.ii_trans_mask = ii_trans_mask;
    }

    /** Render the image into the given Image, with no additional
	offset. */
    public boolean renderImage (Component c, Image img)
    {
	return (this.renderImage (c, img, 0, 0));
    }

    /** Render the image into the given Image, at the given (x, y)
	offset.  This method relies upon an external method --
	createImage(Component) to render the image into a Java "Image".
	NOTE: the Component object is needed because you need to register
	your prepareImage() call to some object, i.e. the image receiver.
	Effects: this method uses imageUpdate() to process key imaging
	events as they become availabe. 
	@param c  The image receiver.
	@param img  The Java Image to render down into.
	@param offset_x  Defines the position of the origin of the image,
			 relative to the given origin of img.
	@param offset_y  Defines the position of the origin of the image,
			 relative to the given origin of img.
	@returns true if no errors */
    public boolean renderImage (Component c, Image img, 
				int offset_x, int offset_y)
    {
	// The base class never creates an image, so it returns rendering_is_noop without drawing.
	Image img_buffered;

	/* Check for a no-op */
	if (! mustCreateImage())
	    return this.rendering_is_noop;

	/* Create buffered Image */
	img_buffered = this.createImage (c);
	if (img_buffered == null)
	    return false;

	/* If this image has a transparency mask, apply it to the
	   buffered image as well */
	if (this.ii_trans_mask != null)
	{
	    PackedImage mask;
	    MaskingImageFilter maf;
	    if (this.ii_trans_mask instanceof IFDInfoBinaryImage)
	    {
		mask = ((IFDInfoBinaryImage) ii_trans_mask).getPackedImage();
		maf = new MaskingImageFilter (mask);

		img_buffered = c.createImage (
			      new FilteredImageSource (img_buffered.getSource(), 
						       maf));
	    }
	    else {
		dbg.dprint ("IFDInfo -- renderImage() found transparency "
			    + "mask that is not a binary image "
			    + "(instead, it's a "
			    + ii_trans_mask.getClass().getName() + ").",
			    DebugInfoPrinter.DBUG_ERROR);
		return false;
	    }
	}

	/* Prepare a graphics object pointing into given image */
	Graphics gr = img.getGraphics();

	/* Check for graphics object dereference */
	if (gr == null)
	{
	    dbg.dprint("IFDInfo::renderImage(): Graphics null.  Window dead?",
		       DebugInfoPrinter.DBUG_ERROR);
	    return false;
	}

	boolean drawn;
	if (this._mask == null)
	{
	    float xs, ys;

	    xs = this.getScaleFactorX();
	    ys = this.getScaleFactorY();

	    drawn = drawImage_simple (img_buffered, gr, c,
				     offset_x + this.getXpos(),
				     offset_y + this.getYpos(),
				     this.getWidth(), this.getHeight(),
				     xs, ys);
	}
	else
	{
	    float xs1, ys1, xs2, ys2;

	    // The overall scale is split so that xs1 * xs2 equals the full factor. With factor 3.0 and
	    // mask scale 1.5, the image is enlarged 2.0, masked at that size, then drawn at 1.5.
	    xs1 = this.getScaleFactorX() / this._mask_xscale;
	    ys1 = this.getScaleFactorY() / this._mask_yscale;

	    xs2 = this._mask_xscale;
	    ys2 = this._mask_yscale;

	    drawn = drawImage_masked (img_buffered, this._mask, 
				     this._mask_xpos, this._mask_ypos,
				     gr, c,
				     offset_x + this.getXpos(),
				     offset_y + this.getYpos(),
				     this.getWidth(), this.getHeight(),
				     xs1, ys1, xs2, ys2);
	}
	gr.dispose();
	return drawn;
    }

    public boolean drawImage_masked (Image img_buffered, PackedImage mask,
				     int mask_xpos, int mask_ypos,
				     Graphics gr, Component c,
				     int pos_x, int pos_y,
				     int original_width, int original_height,
				     float scale_factor_x1,
				     float scale_factor_y1,
				     float scale_factor_x2,
				     float scale_factor_y2)
    {
	Image img_buffered1, img_buffered2;
	int scaled_width, scaled_height;
	MaskingImageFilterWithBoundsChecking mafwbc;


	dbg.dprint("IFDInfo::drawImage_masked() preparing image at ("
		   + pos_x + "," + pos_y + ")...",
		   DebugInfoPrinter.DBUG_GRAPHICS_VERBOSE);

	// An exact scale of 1.0 skips the intermediate image.
	if ((scale_factor_x1 == 1.0) && (scale_factor_y1 == 1.0))
	{
	    scaled_width = original_width;
	    scaled_height = original_height;
	    img_buffered1 = img_buffered;
	}
	else
	{
	    /* Use an empty container to hold the oversized bitmap. */
	    scaled_width = (int) (original_width * scale_factor_x1);
	    scaled_height = (int) (original_height * scale_factor_y1);
	    img_buffered1 = c.createImage (scaled_width, scaled_height);

	    if (img_buffered1 == null)
	    {
		dbg.dprint("IFDInfo::drawImage_masked(): Image null.  "
			   + "Window dead?",
			   DebugInfoPrinter.DBUG_ERROR);
		return false;
	    }

	    Graphics gr1 = img_buffered1.getGraphics();

	    if (gr1 == null)
	    {
		dbg.dprint("IFDInfo::drawImage_masked(): Graphics null.  "
			   + "Window dead?",
			   DebugInfoPrinter.DBUG_ERROR);
		return false;
	    }

	    /* Draw the unmasked bitmap, scaled, into this oversized
	       container. */
	    if (! drawImage_simple (img_buffered, gr1, c,
				    0, 0,
				    original_width, original_height,
				    scale_factor_x1, scale_factor_y1))
	    {
		gr1.dispose();
		return false;
	    }
	    gr1.dispose();

	}

	/* Apply masking operation to this bitmap, still in its
	   oversized state. */
	mafwbc = new MaskingImageFilterWithBoundsChecking (mask, 
						 mask_xpos - pos_x,
						 mask_ypos - pos_y,
						 true);
	// The mask offsets given above are relative to the draw position pos_x, pos_y.
	img_buffered2 = c.createImage (new FilteredImageSource 
				       (img_buffered1.getSource(), 
					mafwbc));
	
	/* Wait for the image transformations to complete. */
	this.error_preparing_image = false;
	// prepareImage returns true when the image is already fully prepared; otherwise this thread
	// blocks until imageUpdate reports completion or failure. The error flag is cleared first
	// because imageUpdate may set it.
	if (! c.prepareImage (img_buffered2, this))
	{
	    sem.P();
	}

	dbg.dprint("IFDInfo::drawImage_masked() notified",
		   DebugInfoPrinter.DBUG_CONTROL_VERBOSE);

	if (this.error_preparing_image)
	    return false;

	gr.drawImage (img_buffered2, pos_x, pos_y,
		      (int) (scaled_width * scale_factor_x2),
		      (int) (scaled_height * scale_factor_y2),
		      c);
	return true;
    }

    public boolean drawImage_simple (Image img_buffered, 
				     Graphics gr, Component c,
				     int pos_x, int pos_y,
				     int original_width,
				     int original_height,
				     float scale_factor_x, 
				     float scale_factor_y)
    {
	int scaled_width, scaled_height;

	scaled_width = (int) (original_width * scale_factor_x);
	scaled_height = (int) (original_height * scale_factor_y);

	dbg.dprint("IFDInfo::drawImage_simple() preparing image at ("
		   + pos_x + "," + pos_y + ") "
		   + "with dimensions (" + scaled_width + ","
		   + scaled_height + ")...", DebugInfoPrinter.DBUG_GRAPHICS_VERBOSE);

	/* Wait for the image transformations to complete. */
	this.error_preparing_image = false;
	// Same wait as in drawImage_masked.
	if (! c.prepareImage (img_buffered, this))
	{
	    sem.P();
	}

	dbg.dprint("IFDInfo::drawImage_simple() notified",
		   DebugInfoPrinter.DBUG_CONTROL_VERBOSE);

	if (this.error_preparing_image)
	    return false;

	gr.drawImage (img_buffered, pos_x, pos_y, 
		      scaled_width, scaled_height, c);

	return true;
    }

    /** Is the image is finished yet?  If not, then the IFDInfo object
	can figure out how to properly suspend the thread. */
    public boolean imageUpdate (Image img, 
				int flags, 
				int x, 
				int y, 
				int width, 
				int height)
    {
	// Returning false tells AWT no further updates are wanted, and both outcomes release the
	// waiting drawer. FRAMEBITS counts as finished, so multi-frame images do not wait for every
	// frame.
	if (((flags & ERROR) == ERROR) || ((flags & ABORT) == ABORT))
	{
	    /* Image construction failed */
	    this.error_preparing_image = true;
	    sem.V();
	    return false;
	}
	else if (((flags & ALLBITS) == ALLBITS)
		 || ((flags & FRAMEBITS) == FRAMEBITS))
	{
	    /* The image has been finished */
	    this.error_preparing_image = false;

	    sem.V();
	}
	return true;
    }

    /** Create an entire Java image from this IFD.  Subclasses override
	this; the default creates no image and returns null. */
    public Image createImage (Component c)
    {
	return null;
    }

    public boolean mustCreateImage()
    {
	return false;
    }

    /** Does this IFD require a mask for proper rendering? */
    public boolean mayBeMasked()
    {
	return false;
    }

    /** Set the mask, any, as well as the position and the various scale
        factors. */
    public void setMask (PackedImage mask, 
			 int mask_xpos, int mask_ypos,
			 float mask_xscale, float mask_yscale)
    {
	this._mask = mask;
	this._mask_xpos = mask_xpos;
	this._mask_ypos = mask_ypos;
	this._mask_xscale = mask_xscale;
	this._mask_yscale = mask_yscale;
    }

    /** Get absolute x-position of the image part of this IFDInfo */
    public int getXpos()
    { 
	// XPosition() gives 0 when no position was read, and negative positions are clamped to 0 as
	// well.
	int xp = ifd.XPosition();

	/* Correct for negative offsets */
	if (xp < 0)
	    xp = 0;
	return xp;
    }

    /** Get absolute y-position of the image part of this IFDInfo */
    public int getYpos()
    { 
	int yp = ifd.YPosition();

	/* Correct for negative offsets */
	if (yp < 0)
	    yp = 0;
	return yp;
    }

    /** How wide is the image? */
    public int getWidth()
    {
	return ifd.ImageWidth;
    }

    /** How tall is the image? */
    public int getHeight()
    {
	return ifd.ImageLength;
    }
}
