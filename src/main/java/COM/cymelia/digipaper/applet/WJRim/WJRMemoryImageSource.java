package COM.cymelia.digipaper.applet.WJRim;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

/*
 * A modified version of MemoryImageSource which serves a single
 * consumer at a time instead of keeping a table of consumers.
 */

public
class WJRMemoryImageSource implements ImageProducer {
    int width;
    int height;
    ColorModel model;
    /**
     * Holds either a byte[] or an int[], depending on the constructor used. produce() picks the
     * setPixels overload from its runtime type.
     */
    Object pixels;
    int pixeloffset;
    int pixelscan;
    Hashtable properties;
    /**
     * Non-null only while addConsumer is delivering, so at most one consumer is served at a time.
     */
    private ImageConsumer theConsumer = null;

    /**
     * Constructs an ImageProducer object from an array of bytes.
     *
     * @param w  the width of the rectangle of pixels
     * @param h the height of the rectangle of pixels
     * @param cm  the specified color model to be used to convert  pixel values to color and alpha components
     * @param pix  an array of pixels
     * @param off  the offset into the pixels array
     * @param scan  the distance from one row of pixels in the array to  the next row of pixels in the array
     */
    public WJRMemoryImageSource(int w, int h, ColorModel cm, byte pix[],
                             int off, int scan) {
        initialize(w, h, cm, pix, off, scan, null);
    }

    /**
     * Constructs an ImageProducer object from
     * an array of bytes,
     * using the specified ColorModel and 
     * a Hashtable of properties.
     * @param w  the width of the rectangle of pixels
     * @param h the height of the rectangle of pixels
     * @param cm  the specified color model to be used to convert  pixel values to color and alpha components
     * @param pix  an array of pixels
     * @param off  the offset into the pixels array
     * @param scan  the distance from one row of pixels in the array to  the next row of pixels in the array
     * @param properties  a Hashtable of properties to associate with this image
     * @see ColorModel
     * @see Hashtable
     */
    public WJRMemoryImageSource(int w, int h, ColorModel cm, byte pix[],
                             int off, int scan, Hashtable properties) {
        initialize(w, h, cm, pix, off, scan, properties);
    }

    /**
     * Constructs an ImageProducer object from int array, using the 
     * ColorModel.
     * @param w  the width of the rectangle of pixels
     * @param h the height of the rectangle of pixels
     * @param cm  the specified color model to be used to convert  pixel values to color and alpha components
     * @param pix  an array of pixels
     * @param off  the offset into the pixels array
     * @param scan  the distance from one row of pixels in the array to  the next row of pixels in the array
     * @see ColorModel
     */
    public WJRMemoryImageSource(int w, int h, ColorModel cm, int pix[],
                             int off, int scan) {
        initialize(w, h, cm, pix, off, scan, null);
    }

    /**
     * Constructs an ImageProducer object from
     * an array of ints, using the ColorModel 
     * and a Hashtable of properties. 
     * @param w  the width of the rectangle of pixels
     * @param h the height of the rectangle of pixels
     * @param cm  the specified color model to be used to convert  pixel values to color and alpha components
     * @param pix  an array of pixels
     * @param off  the offset into the pixels array
     * @param scan  the distance from one row of pixels in the array to  the next row of pixels in the array
     * @param properties  a Hashtable of properties to associate with this image
     * @see ColorModel
     * @see Hashtable
     */
    public WJRMemoryImageSource(int w, int h, ColorModel cm, int pix[],
                             int off, int scan, Hashtable properties) {
        initialize(w, h, cm, pix, off, scan, properties);
    }

    private void initialize(int w, int h, ColorModel cm, Object pix,
			    int off, int scan, Hashtable props) {
	width = w;
	height = h;
	model = cm;
	// The array is kept by reference, so later changes to it show up in the next delivery.
	pixels = pix;
	pixeloffset = off;
	pixelscan = scan;
	// A null table is replaced by an empty one so the consumer never receives null in
	// setProperties.
	if (props == null) {
	    props = new Hashtable();
	}
	properties = props;
    }

    /**
     * Constructs an ImageProducer object from
     * an array of ints, using the default RGB ColorModel.
     * @param w  the width of the rectangle of pixels
     * @param h the height of the rectangle of pixels
     * @param pix  an array of pixels
     * @param off  the offset into the pixels array
     * @param scan  the distance from one row of pixels in the array to  the next row of pixels in the array
     * @see ColorModel
     */
    public WJRMemoryImageSource(int w, int h, int pix[], int off, int scan) {
	initialize(w, h, ColorModel.getRGBdefault(), pix, off, scan, null);
    }

    /**
     * Constructs an ImageProducer object from
     * an array of ints,
     * using the default RGB ColorModel, and a Hashtable of properties.
     * @param w  the width of the rectangle of pixels
     * @param h the height of the rectangle of pixels
     * @param pix  an array of pixels
     * @param off  the offset into the pixels array
     * @param scan  the distance from one row of pixels in the array to  the next row of pixels in the array
     * @param properties  a Hashtable of properties to associate with this image
     * @see ColorModel
     * @see Hashtable
     */
    public WJRMemoryImageSource(int w, int h, int pix[], int off, int scan,
                             Hashtable properties) {
	initialize(w, h, ColorModel.getRGBdefault(), pix, off, scan, properties);
    }

    /**
     * Adds the specified ImageConsumer as a consumer of
     * the ImageProducer and delivers the image data to it right away.
     * @param ic the <code>ImageConsumer</code> to be added
     */
    public synchronized void addConsumer(ImageConsumer ic) {
	// Delivery runs synchronously on the caller's thread while holding this object's lock. Another
	// thread calling addConsumer waits until the current delivery has finished.
	theConsumer = ic;
	try {
	    produce();
	} catch (Exception e) {
	    // The consumer may have removed itself during delivery, and then no error is reported to
	    // it.
	    if (theConsumer != null) {
		theConsumer.imageComplete(ImageConsumer.IMAGEERROR);
	    }
	}
	// Cleared even after a failure, so isConsumer reports false once delivery returns.
	theConsumer = null;
    }

    /**
     * Determines if the specified ImageConsumer is already 
     * registered as a consumer of this ImageProducer.
     * @param ic the <code>ImageConsumer</code> being tested
     * @return    Returns  <code>true</code> if the ImageConsumer  is registered with this Producer;
     *                   <code>false</code> otherwise.
     */
    public synchronized boolean isConsumer(ImageConsumer ic) {
	// True only while a delivery to ic is in progress.
	if (ic != theConsumer) {
	    return false;
	} else {
	    return true;
	}
    }

    /**
     * Removes the specified ImageConsumer as a consumer of
     * this ImageProducer.
     * @param ic  the <code>ImageConsumer</code> to be removed.
     */
    public synchronized void removeConsumer(ImageConsumer ic) {
	// Callbacks run on the delivering thread, which already holds the lock, so a consumer can
	// remove itself mid-delivery. The remaining steps in produce() are then skipped.
	if (theConsumer == ic) {
	    theConsumer = null;
	}
    }

    /**
     * Registers the specified ImageConsumer as a consumer of
     * the ImageProducer and starts immediate reconstruction
     * of the image data which is then delivered to it.
     * This method calls directly into the ImageConsumer interface 
     * methods of the specified ImageConsumer object 
     * to deliver the image data.
     * @param ic  the <code>ImageConsumer</code> to be added.
     */
    public void startProduction(ImageConsumer ic) {
	// Same as addConsumer: the image is delivered at once and the consumer is dropped afterwards.
	addConsumer(ic);
    }

    /**
     * Requests that this Image regenerate an 
     * ImageProducer of the image data using the screen order
     * delivery format.
     * @param ic  the <code>ImageConsumer</code> requesting the 
     * production of the image
     * @see ImageConsumer#TOPDOWNLEFTRIGHT
     */
    public void requestTopDownLeftRightResend(ImageConsumer ic) {
	// Ignored.
    }

    /**
     * Each step re-checks theConsumer because any earlier callback may have called removeConsumer
     * and cleared it.
     */
    private void produce() {
	int y;
	if (theConsumer != null) {
	    theConsumer.setDimensions(width, height);
	}
	if (theConsumer != null) {
	    theConsumer.setProperties(properties);
	}
	if (theConsumer != null) {
	    theConsumer.setColorModel(model);
	}
	if (theConsumer != null) {
	    theConsumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT |
				 ImageConsumer.COMPLETESCANLINES |
				 ImageConsumer.SINGLEPASS |
				 ImageConsumer.SINGLEFRAME);
	}
	if (theConsumer != null) {
	    // For example, height 25 gives bands at rows 0 and 10, then a last band of 5 rows from row
	    // 20. Height 30 leaves no remainder. Height 0 sends no pixels but still completes the
	    // image.
	    if (pixels instanceof byte[]) {
		// deliver byte pixels in bands of 10 rows, then the remaining rows
		for (y = 0; ((y + 10) - 1) < height; y += 10) {
		    // A band starts pixelscan entries per row further on. With offset 0 and scan 100, the
		    // band at row 10 starts at index 1000.
		    theConsumer.setPixels(0, y, width, 10,
					  model, (byte[]) pixels,
					  pixeloffset + (pixelscan * y),
					  pixelscan);
		    // Lets other threads run between bands.
		    Thread.currentThread().yield();
		}
		if (y != height) {
		    theConsumer.setPixels(0, y, width, height - y,
					  model, (byte[]) pixels,
					  pixeloffset + (pixelscan * y),
					  pixelscan);
		}
	    } else {
		// Int pixels are sent in one call covering the whole image.
		y = 0;
		theConsumer.setPixels(0, y, width, height,
				      model, (int[]) pixels,
				      pixeloffset + (pixelscan * y),
				      pixelscan);
	    }
	}
	if (theConsumer != null) {
	    // Reached only if no earlier callback threw; otherwise addConsumer sends IMAGEERROR
	    // instead.
	    theConsumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
	}
    }
}
