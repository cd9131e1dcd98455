package COM.cymelia.digipaper.applet.WJRim;

/* A MaskingImageFilter whose mask starts at (xoff, yoff) in the image;
   clear_outside tells whether pixels outside the mask become transparent. */

public class MaskingImageFilterWithBoundsChecking extends MaskingImageFilter {
	/**
	 * Pixel (xoff, yoff) of the image is tested against mask pixel (0, 0).
	 */
	public MaskingImageFilterWithBoundsChecking(PackedImage mask, int xoff, int yoff, boolean clear_outside) {
		super(mask);
		this.xoff = xoff;
		this.yoff = yoff;
		// Replaces the inherited default of true.
		this.clear_outside = clear_outside;
	}
}
