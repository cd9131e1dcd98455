package COM.cymelia.digipaper.applet.WJRim;

import java.awt.image.RGBImageFilter;

/* Keeps the pixels whose mask bit is set; the others become transparent. */

public class MaskingImageFilter extends RGBImageFilter {
	protected PackedImage mask;
	protected int xoff, yoff;
	protected boolean clear_outside = true;

	public MaskingImageFilter(PackedImage mask) {
		this.mask = mask;
	}

	public int filterRGB(int x, int y, int rgb) {
		// Shift into mask coordinates; xoff and yoff stay 0 unless a subclass sets them.
		x -= xoff;
		y -= yoff;
		// Pixels beyond the mask never reach mask.get, so the mask is never indexed out of range.
		if (x < 0 || y < 0 || x >= mask.width || y >= mask.height)
			return clear_outside ? 0 : rgb;
		return mask.get(x, y) ? rgb : 0;
	}
}
