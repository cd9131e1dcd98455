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

/** Base class for the renderable information read from an IFD. */
public class IFDInfo implements ImageObserver {
  //for debug info printing:
  protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
  
  protected IFD ifd;
  protected IFDInfo ii_trans_mask;
  protected String error_msg;
  protected boolean error_preparing_image;
  protected boolean rendering_is_noop;
  
  // for textual annotation masking (optional)
  protected PackedImage _mask;
  protected BinarySemaphore sem;  //for notification from imageUpdate()
  protected int _mask_xpos, _mask_ypos;
  protected float _mask_xscale, _mask_yscale;
  
  protected float xres_of_master_image, yres_of_master_image;
  //This tells us the resolution of the image into which we want to eventually
  //render this IFDInfo. Thus, if we want to render this IFDInfo into a 575x575 dpi
  //image, then xres_of_master_image would have to be 575 -- regardless of
  //the xresoluion used by the IFD.
  
  protected void finalize() throws Throwable {
    dbg.dprint("GARBAGE-COLLECTING a "+getClass().getName()+".", DebugInfoPrinter.DBUG_GC);
  }
  
  protected IFDInfo(IFD ifd, String error_msg, boolean rendering_is_noop) {
    this.ifd = ifd;
    this.error_msg = error_msg;
    this.rendering_is_noop = rendering_is_noop;
    _mask = null;
    _mask_xpos = _mask_ypos = 0;
    ii_trans_mask = null;

    // default res of master image is this IFD's x/y resolution
    xres_of_master_image = ifd.XResolution().toFloat();
    yres_of_master_image = ifd.YResolution().toFloat();
    
    sem = new BinarySemaphore();
  }

  protected IFDInfo(IFD ifd, boolean rendering_is_noop) {
    this(ifd, null, rendering_is_noop);
  }

  public IFDInfo(IFD ifd, String error_msg) {
    this(ifd, error_msg, true);
  }

  public IFDInfo(IFD ifd) {
    this(ifd, null);
  }

  public IFD getIFD() {
    return ifd;
  }
  
  public String getErrorMessage() {
    return error_msg;
  }
  public void setErrorMessage(String error_msg) {
    this.error_msg = error_msg;
  }

  public void setXResolutionOfMasterImage(float xres_of_master_image) {
    this.xres_of_master_image = xres_of_master_image;
  }
  public void setYResolutionOfMasterImage(float yres_of_master_image) {
    this.yres_of_master_image = yres_of_master_image;
  }
  
  public float getScaleFactorX() {
    return xres_of_master_image / ifd.XResolution().toFloat();
  }
  public float getScaleFactorY() {
    return yres_of_master_image / ifd.YResolution().toFloat();
  }

  public void setTransparencyMask(IFDInfo ii_trans_mask) {
    this.ii_trans_mask = ii_trans_mask;
  }
  
  public boolean renderImage(Component component, Image image) {
    return renderImage(component, image, 0, 0);
  }

  public boolean renderImage(Component component, Image image, int x_offset, int y_offset) {
    // returns false if the image could not be created or drawn
    if (!mustCreateImage()) {
      //for the case that:
      //  mustCreateImage() returns false, in which
      //  case we don't need to bother calling
      //  createImage(), and just return whatever
      //  rendering_is_noop says:
      return rendering_is_noop;
    }
    
    Image source_image = createImage(component);
    if (source_image == null) {
      return false;
    }

    if (ii_trans_mask != null) {
	// only binary images can serve as transparency masks
	if (!(ii_trans_mask instanceof IFDInfoBinaryImage)) {
	  dbg.dprint("IFDInfo -- renderImage() found transparency mask that is not a binary image (instead, it's a "+ii_trans_mask.getClass().getName()+")."
		     , DebugInfoPrinter.DBUG_ERROR);
	  return false;
	}
	MaskingImageFilter transparency_filter = new MaskingImageFilter(((IFDInfoBinaryImage) ii_trans_mask).getPackedImage());
	
	source_image =
	  component.createImage(new FilteredImageSource(source_image.getSource(), transparency_filter));
      }

    Graphics graphics = image.getGraphics();
    if (graphics == null) {
      dbg.dprint("IFDInfo::renderImage(): Graphics null.  Window dead?", DebugInfoPrinter.DBUG_ERROR);
      return false;
    }

    if (_mask == null) 
      return drawImage_simple(source_image, graphics, component,
			      x_offset + getXpos(),
			      y_offset + getYpos(),
			      getWidth(), getHeight(), getScaleFactorX(), getScaleFactorY());
    else 
      return drawImage_masked(source_image, _mask,
			      _mask_xpos, _mask_ypos,
			      graphics, component,
			      x_offset + getXpos(),
			      y_offset + getYpos(),
			      getWidth(), getHeight(),
			      getScaleFactorX()/_mask_xscale, getScaleFactorY()/_mask_yscale,
			      _mask_xscale, _mask_yscale);
  }
  
  public boolean drawImage_masked
    (Image source_image, PackedImage mask,
     int mask_xpos, int mask_ypos,
     Graphics graphics, Component component,
     int x, int y, int width, int height,
     float scale_x, float scale_y, float mask_xscale, float mask_yscale)
    {
      dbg.dprint("IFDInfo::drawImage_masked() preparing image at (" + x + "," + y + ")...",
		 DebugInfoPrinter.DBUG_GRAPHICS_VERBOSE);
      Image first_pass_image, second_pass_image;
      int out_width, out_height;
      
      // No point in scaling by factor of 1.
      if (scale_x == 1.0 && scale_y == 1.0) {
	out_width = width;
	out_height = height;
	first_pass_image = source_image;
      }
      else {
	out_width = (int)(width * scale_x);
	out_height = (int)(height * scale_y);
	
	first_pass_image = component.createImage(out_width, out_height);
	if (first_pass_image == null) {
	  dbg.dprint("IFDInfo::drawImage_masked(): Image null.  Window dead?", DebugInfoPrinter.DBUG_ERROR);
	  return false;
	}
	
	Graphics first_pass_gc = first_pass_image.getGraphics();
	if (first_pass_gc == null) {
	  dbg.dprint("IFDInfo::drawImage_masked(): Graphics null.  Window dead?", DebugInfoPrinter.DBUG_ERROR);
	  return false;
	}

	if (!drawImage_simple(source_image, first_pass_gc, component, 0, 0, width, height,
			      scale_x, scale_y))
	  return false;
      }
      
      MaskingImageFilterWithBoundsChecking masking_filter =
	new MaskingImageFilterWithBoundsChecking(mask, mask_xpos - x, mask_ypos - y,true);
      second_pass_image = component.createImage
	(new FilteredImageSource(first_pass_image.getSource(), masking_filter));

      if (!component.prepareImage(second_pass_image, this))// this.imageUpdate() will be called
	sem.P();
      
      dbg.dprint("IFDInfo::drawImage_masked() notified", DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
      if (error_preparing_image)
	return false;
      else {
	graphics.drawImage(second_pass_image, x, y,
			   (int)(out_width * mask_xscale), (int)(out_height * mask_yscale), component);
	return true;
      }
    }
  
  public boolean drawImage_simple
    (Image source_image, Graphics graphics, Component component,
     int x, int y,
     int width, int height,
     float scale_x, float scale_y)
    {
      // returns false if the image could not be prepared

      int out_width = (int)(width * scale_x);
      int out_height = (int)(height * scale_y);
      
      dbg.dprint("IFDInfo::drawImage_simple() preparing image at ("
		 + x + "," + y + ") with dimensions (" + out_width + "," + out_height + ")...",
		 DebugInfoPrinter.DBUG_GRAPHICS_VERBOSE);

      //draw image:
      if (!component.prepareImage(source_image, this))  // this.imageUpdate() will be called
	sem.P();

      dbg.dprint("IFDInfo::drawImage_simple() notified", DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
      if (error_preparing_image)
	return false;
      else {
	graphics.drawImage(source_image, x, y, out_width, out_height, component);
	return true;
      }
    }
  
  public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
    if ((infoflags & ABORT) == ABORT  ||  (infoflags & ERROR) == ERROR) {
	error_preparing_image = true;
	sem.V();
	return false;  //stop updating
      }
    else {
      if ((infoflags & ALLBITS) == ALLBITS  ||  (infoflags & FRAMEBITS) == FRAMEBITS) {
	error_preparing_image = false;
	sem.V();
      }
      return true;
    }
  }
  
  // overridden by subclasses that render an image; by default nothing is rendered:
  public Image createImage(Component component) { return null; }
  public boolean mustCreateImage() { return false; }
  
  //Override for your subclass these methods if you want to support a general Image-rendering-based
  //scheme involving masks:
  public boolean mayBeMasked() { return false; }  // to avoid calling setMask() unnecessarily
  public void setMask(PackedImage mask, int xpos, int ypos, float xscale, float yscale) {
    _mask = mask;
    _mask_xpos = xpos;
    _mask_ypos = ypos;
    _mask_xscale = xscale;
    _mask_yscale = yscale;
  }
  
  public int getXpos() {
    int xpos = ifd.XPosition();
    return (xpos < 0) ? 0 : xpos;
  }
  public int getYpos() {
    int ypos = ifd.YPosition();
    return (ypos < 0) ? 0 : ypos;
  }
  public int getWidth() { return ifd.ImageWidth; }
  public int getHeight() { return ifd.ImageLength; }
}
