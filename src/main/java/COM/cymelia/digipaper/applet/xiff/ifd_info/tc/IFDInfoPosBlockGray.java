/*
 * Builds a standalone image for a block whose tokens carry two bit planes. Each token is painted
 * into a byte raster shown through a four-level gray palette, which the first constructor creates
 * and later ones reuse. createImage returns null for a block that has residuals.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

import COM.cymelia.digipaper.applet.WJRim.MalformedTKPException;
import COM.cymelia.digipaper.applet.WJRim.PackedImage;
import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.net.URL;

public class IFDInfoPosBlockGray extends IFDInfoPosBlock {
	/**
	 * Equal R, G and B entries give grays running from index 0 (0xff, white) to index 3 (0x00,
	 * black).
	 */
	static byte[] gray_icm = 
	{ (byte)0xff, (byte)0xaa, (byte)0x55, (byte)0x00};
	static ColorModel gray_color_model = null;

	IFDInfoPosBlockGray(IFD ifd, 
			     byte[] imageData, 
			     int startOffset, 
			     int dataLength,
			     int pb_size, 
			     int xPosn, 
			     int yPosn, 
			     int iWidth, 
			     int iHeight,
			     TokenDecoder tokDec,
			     XIFFFile xiff_file,
			     URL url)
	  throws MalformedTKPException, IOException {
		
		super(ifd, 
			  imageData, 
			  startOffset, 
			  dataLength, 
			  pb_size, 
			  xPosn, 
			  yPosn, 
			  iWidth, 
			  iHeight,
			  tokDec,
			  xiff_file,
			  url);

		if (gray_color_model == null) {
			gray_color_model = new IndexColorModel(8,
				 4,
				 gray_icm,
				 gray_icm,
				 gray_icm);
		}

	}

	
	/**
	 * Callers must use createImage for this block.
	 */
	public boolean mustCreateImage()
	{
		return true;
	}

	
	public Image createImage(Component comp)
	{
		if (residuals != null) {
			dbg.dprint("IFDInfoPosBlockGray -- error: position block "
					   + "with graytokens also has residuals.",
					   dbg.DBUG_ERROR);
			return null;
		}
		
		dbg.dprint("IFDInfoPosBlockGray::createImage() " +
				   "starting with width = " +
				   width +
				   ", height = " +
				   height +
				   ", pos.length = " +
				   pos.length + ".",
				   dbg.DBUG_XIFF_VERBOSE);

		// The raster starts at index 0, which is white in gray_icm.
		byte[] mis_data = new byte[width * height];
		for (int ii = 0; ii < pos.length; ++ii) {
			try {
				// Both planes of the token are passed, mAllToks and mAllToks_bp2; a token that
				// throws ArrayIndexOutOfBoundsException is skipped, and the other tokens are still
				// drawn.
				PackedImage.gray_blat(mis_data, 
										width, 
										pos[ii].x, 
										pos[ii].y, 
										tokDec.mAllToks[pos[ii].tok],
										tokDec.mAllToks_bp2[pos[ii].tok]); 
			}
			catch (ArrayIndexOutOfBoundsException ex) {
				// token overruns the image; skip it
			}

		}

		return comp.createImage (new MemoryImageSource (width, 
														height, 
														gray_color_model, 
														mis_data, 
														0, 
														width));
	}
}
