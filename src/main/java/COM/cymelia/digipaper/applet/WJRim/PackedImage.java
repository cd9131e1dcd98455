package COM.cymelia.digipaper.applet.WJRim;

import COM.cymelia.digipaper.applet.MMR.MMR;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/*
    PackedImage is a bilevel image, 64 pixels to a long.
    Pixel x of row y is bit 63-(x&63) of data[y][x>>6]; a set bit is black.
 */

public class PackedImage extends WJRImage {
	public long[][] data;

	/* An all-white image. */
	public PackedImage(int w, int h) {
		width = w;
		height = h;
		// Rows round up to whole longs: w = 65 gives 2 longs per row.
		data = new long[h][(w + 63) >>> 6];
	}

	/* Raw rows of (w+7)/8 bytes when nbytes is 0, else CCITT G4 data. */
	public PackedImage(byte[] buf, int off, int w, int h, int nbytes) throws IOException {
		this(w, h);
		if (nbytes != 0) {
			// The G4 decoder fills this image's rows from buf starting at off.
			new MMR().DecompressMMR(buf, off, this);
			return;
		}
		// Raw rows are padded to whole bytes: w = 10 gives 2 bytes per row.
		int rowbytes = (w + 7) / 8;
		// Byte b lands in long b/8, with byte 0 of each long in its top 8 bits, matching the pixel
		// order.
		for (int y = 0; y < h; y++)
			for (int b = 0; b < rowbytes; b++)
				data[y][b >> 3] |= (long)(buf[off + y * rowbytes + b] & 0xff) << (56 - 8 * (b & 7));
		// Padding bits past column w-1 are cleared so they never read as black; w = 70 keeps only
		// the top 6 bits of data[y][1].
		if ((w & 63) != 0)
			for (int y = 0; y < h; y++)
				data[y][w >> 6] &= -1L << (64 - (w & 63));
	}

	/**
	 * x and y are not range-checked; callers clip first.
	 */
	public boolean get(int x, int y) {
		return (data[y][x >> 6] & (1L << (63 - (x & 63)))) != 0;
	}

	/* Puts a full-width strip at startRow; returns the row after it. */
	public int blat(PackedImage strip, int startRow) {
		// Rows past this image's bottom are dropped, and each copy takes this image's row length
		// in longs, so strip rows must be at least that long.
		for (int y = 0; y < strip.height && startRow + y < height; y++)
			System.arraycopy(strip.data[y], 0, data[startRow + y], 0, data[startRow + y].length);
		// Returns the unclipped end row even when part of the strip was dropped.
		return startRow + strip.height;
	}

	/* ORs src into dest at (x,y), clipped to dest. */
	public static void blat(PackedImage dest, int x, int y, PackedImage src) {
		// A negative x or y skips the leading source pixels. Bits are only ORed, so dest pixels
		// are never cleared.
		for (int sy = Math.max(0, -y); sy < src.height && y + sy < dest.height; sy++)
			for (int sx = Math.max(0, -x); sx < src.width && x + sx < dest.width; sx++)
				if (src.get(sx, sy))
					dest.data[y + sy][(x + sx) >> 6] |= 1L << (63 - ((x + sx) & 63));
	}

	/* Copies columns [x, x+dest.width) of this image into dest. */
	public void clipInto(PackedImage dest, int x) {
		// Shifting the source left by x puts column x at dest column 0; dest should start white,
		// since nothing is cleared.
		blat(dest, -x, 0, this);
	}

	/* Stores two bit planes as gray levels 0 (white) to 3 (black) where either is set. */
	public static void gray_blat(byte[] dest, int scan, int x, int y, PackedImage bp1, PackedImage bp2) {
		// Rows are clipped by the raster length and columns by scan. bp2 is read with bp1's size,
		// so it must be at least as large.
		for (int sy = Math.max(0, -y); sy < bp1.height && (y + sy) * scan < dest.length; sy++)
			for (int sx = Math.max(0, -x); sx < bp1.width && x + sx < scan; sx++) {
				int v = (bp1.get(sx, sy) ? 2 : 0) | (bp2.get(sx, sy) ? 1 : 0);
				// Pixels clear in both planes leave the raster untouched.
				if (v != 0)
					dest[(y + sy) * scan + x + sx] = (byte)v;
			}
	}

	/* Stores value at each set pixel, clipped to the raster. */
	public void blat(byte[] dest, int scan, int x, int y, byte value) {
		// Only set pixels are written; others keep the raster's value.
		for (int sy = Math.max(0, -y); sy < height && (y + sy) * scan < dest.length; sy++)
			for (int sx = Math.max(0, -x); sx < width && x + sx < scan; sx++)
				if (get(sx, sy))
					dest[(y + sy) * scan + x + sx] = value;
	}

	/* Set pixels in fg, clear ones in bg (ARGB). */
	public ImageProducer toImage(int fg, int bg) {
		// Index 0 is the background and index 1 the foreground.
		int[] argb = { bg, fg };
		// A 1-bit indexed model with alpha taken from the entries; -1 means no index is marked
		// transparent.
		ColorModel cm = new IndexColorModel(1, 2, argb, 0, true, -1, java.awt.image.DataBuffer.TYPE_BYTE);
		// A new array is all 0, the background index, so only black pixels need writing.
		byte[] pix = new byte[width * height];
		blat(pix, width, 0, 0, (byte)1);
		return new WJRMemoryImageSource(width, height, cm, pix, 0, width);
	}

	/* Black on transparent. */
	public ImageProducer toImage() {
		// Alpha 0 in the background entry makes white pixels transparent.
		return toImage(0xff000000, 0x00ffffff);
	}

	/* Writes a PBM (P4) file. */
	public void save(File f) throws IOException {
		OutputStream out = new FileOutputStream(f);
		// The stream is closed even when writing fails.
		try {
			save(out);
		} finally {
			out.close();
		}
	}

	public void save(OutputStream out) throws IOException {
		// P4 header: magic, width and height, then packed rows.
		out.write(("P4\n" + width + " " + height + "\n").getBytes());
		for (int y = 0; y < height; y++)
			for (int b = 0; b < (width + 7) / 8; b++)
				out.write((int)(data[y][b >> 3] >>> (56 - 8 * (b & 7))));
	}
}
