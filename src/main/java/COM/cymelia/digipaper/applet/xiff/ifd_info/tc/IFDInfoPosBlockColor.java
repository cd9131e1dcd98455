/*
 * Decodes a color extension stored after the base position block and paints the block onto an
 * image the caller supplies. The constructor walks the tag/length extension records that follow
 * the base block's pb_size bytes. A COLOR_EXT_TAG record fills a palette, gives each position a
 * color index and a sampled flag, then sorts the positions. renderImage paints a background,
 * either a JPEG or a flat color. It then alternates between masked JPEGs for runs of sampled
 * positions and one palette raster for each run of unsampled positions. Each wait for an image to
 * load blocks on sem, which imageUpdate releases.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

import COM.cymelia.digipaper.applet.WJRim.MalformedTKPException;
import COM.cymelia.digipaper.applet.WJRim.MaskingImageFilter;
import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.applet.xiff.ifd_info.ImageDecoder;
import COM.cymelia.digipaper.util.BinarySemaphore;
import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.qsort.QuickSort;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.net.URL;

/**
	Position block with a color extension: the same format
	as IFDInfoPosBlock, plus per-position colors and
	sampled (JPEG) images.
*/

public class IFDInfoPosBlockColor extends IFDInfoPosBlock 
	implements ImageObserver {
	/**
	 * Matched against each record's 2-byte tag; IFDInfoPosBlockColor_getter bids highest when this
	 * value appears exactly once.
	 */
	static final int COLOR_EXT_TAG = 0;

	/**
	 * Orders pos once both run lists have been read; renderImage then consumes pos in this order,
	 * grouping neighbouring entries by samp_image.
	 */
	protected static TokenPosComparator comp_tokpos = new TokenPosComparator();

	IFDInfoPosBlockColor(IFD ifd, 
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
		
		// Extension records begin right after the base block's pb_size bytes; e.g. dataLength 1000
		// and pb_size 900 leave 100 bytes of records starting at startOffset + 900.
		int remaining_partial_length = dataLength - pb_size;
		int ofs = pb_size + startOffset;

		int extension_tag, tag_length;
		
		// each extension: 2-byte tag, 4-byte length, then the data
		while (remaining_partial_length > 0) {
			
			extension_tag = xiff_file.GetShort(imageData, ofs);
			tag_length = xiff_file.GetLong(imageData, ofs + 2);

			// Records with any other tag are skipped, but their tag_length still advances ofs so
			// the next header is found.
			switch(extension_tag) {
			case COLOR_EXT_TAG:
				dbg.dprint("Color extension tag", dbg.DBUG_XIFF_EXT);
				readColorExtension(imageData, ofs + 2 + 4);
				break;
			}

			// Each record uses a 6-byte header (2 tag, 4 length) plus tag_length bytes of data.
			remaining_partial_length -= (tag_length + 2 + 4);
			ofs += tag_length + 2 + 4;
		}

	}
	
	/**
	 * Shared by the background JPEG and every sampled JPEG, so renderImage handles one loading
	 * image at a time.
	 */
	protected BinarySemaphore sem = new BinarySemaphore();

	/**
	 * Selects how bgColor is read: as an index into tokDec.jpeg_buffers, or as a packed CMYK word
	 * for convertColor.
	 */
	boolean bg_is_jpeg;
	int bgColor;

	/**
	 * Raw 32-bit words, with color i stored at index i+1 and slot 0 left unused; for sampled
	 * positions the word is used as a jpeg_buffers index rather than a color.
	 */
	int [] color_value;
	/**
	 * Palette of n_colors + 1 entries whose entry 0 is transparent, so raster bytes left at 0 let
	 * the background show through.
	 */
	ColorModel color_model;

	/**
	 * Fields are read in this order: a 3-bit token width, a 16-bit color count, a 32-bit
	 * background, then one value and one token per color, then 16-bit-counted (token, length)
	 * color runs, a 1-bit background-is-JPEG flag, and 16-bit-counted (bit, length) sampling runs.
	 */
	void readColorExtension(byte[] bit_array, int startAt) {
		Bitfile bf = new Bitfile(bit_array, startAt);

		// get the relevant bit lengths

		int bits_color = bf.readCode(3);
		int n_colors = bf.readCode(16);

		dbg.dprint("Number of distinct colors: " + n_colors,
				   dbg.DBUG_XIFF_EXT);

		// One extra slot because palette index 0 is reserved as transparent.
		color_value = new int [n_colors + 1];

		byte[] R = new byte [n_colors + 1];
		byte[] G = new byte [n_colors + 1];
		byte[] B = new byte [n_colors + 1];

		int tmp_i = 1;
		int colorToken;

		bgColor = bf.readCode(32);

		int[] colorTokens = new int [n_colors];
		for (int i = 0; i < n_colors; ++i) {
			color_value[tmp_i] = bf.readCode(32);

			// CMYK to RGB; e.g. word 0x00000000 gives white 0xFFFFFF, and 0x000000FF (full black)
			// gives 0x000000.
			int rgbcolor = convertColor(color_value[tmp_i]);

			// The byte cast keeps only the low 8 bits, so red needs no mask.
			R[tmp_i] = (byte) (rgbcolor >>> 16);
			G[tmp_i] = (byte) ((rgbcolor >>> 8) & 0xff);
			B[tmp_i] = (byte) (rgbcolor & 0xff);
			++tmp_i;

			colorTokens[i] = bf.readCode(bits_color);
		}

		ColorDictionary colorDict = new ColorDictionary(colorTokens);

		color_model = new IndexColorModel(8,
							  n_colors + 1,
							  R, G, B, 
							  0);

		// then read the runs of color tokens

		int n_runs_colors = bf.readCode(16);

		// Runs assign consecutive positions from pos[0] in stored order; e.g. runs (A,3),(B,2)
		// color positions 0-2 with A and 3-4 with B, and the +1 moves past reserved index 0.
		int pos_index = 0;
		int rl_color_len;
		for (int runs = 0; runs < n_runs_colors; ++runs) {
			colorToken = colorDict.readTokenCode(bf);
			rl_color_len = bf.readValue();
			for (int i = 0; i < rl_color_len; ++i, ++pos_index) {
				pos[pos_index].colorindex = colorToken + 1;
			}

		}

		bg_is_jpeg = bf.readCode(1) == 1;

		// Now the sampled-or-not-sampled bit
		int n_runs_sampling = bf.readCode(16);

		int n_sampled_positions = 0;

		// Sampling runs restart at pos[0] and likewise cover positions in stored order.
		pos_index = 0;
		int rl_sampled_len;
		for (int runs = 0; runs < n_runs_sampling; ++runs) {
			boolean sampled = (bf.readCode(1) == 1);
			rl_sampled_len = bf.readValue();

			if (sampled) {
				n_sampled_positions += rl_sampled_len;
			}

			for (int i = 0; i < rl_sampled_len; ++i, ++pos_index) {
				pos[pos_index].samp_image = sampled;
			}
		}

		dbg.dprint("Number of positions where sampled " +
				   "images will be blatted: " + n_sampled_positions,
				   dbg.DBUG_XIFF_EXT);

		// Sorting comes after both run loops because the runs address positions by their stored
		// order; the guard avoids an upper index of -1 for an empty array.
		if (pos.length > 0) {
			QuickSort.Sort(pos,
						   0,
						   pos.length -1,
						   comp_tokpos);
		}
	}

	/**
	 * This block draws into an existing image through renderImage rather than building its own.
	 */
	public boolean mustCreateImage() {
		return false;
	}

	/**
	 * Returns false only when no Graphics can be obtained; otherwise true, even if a JPEG failed
	 * to decode.
	 */
	public boolean renderImage(Component comp,
							   Image image, 
							   int xpos, 
							   int ypos) {
		Graphics g = image.getGraphics();
		if (g==null) {
			/* just in case, you never know */

			dbg.dprint("Can't get a handle to image's graphics.  "
					   + "Window died?", dbg.DBUG_ERROR);

			return false;
		}
		
		
		dbg.dprint("IFDInfoPosBlockColor::renderImage() starts.",
				   dbg.DBUG_CONTROL_VERBOSE);

		// first draw the sampled version to serve as a background

		if (bg_is_jpeg) {
			try {
				// With a JPEG background, bgColor is a buffer index, not a color.
				byte[] buf = tokDec.jpeg_buffers[bgColor];
					ImageDecoder decRim = new ImageDecoder(buf,
													   0,
													   buf.length,
													   "image/jpeg",
													   url);
				Image jpegImage =
					comp.createImage(decRim.getProducer());
				
				// prepareImage returns true when the image is already complete; otherwise the
				// thread waits for imageUpdate so drawImage gets a finished image.
				if ( !comp.prepareImage(jpegImage, this) ) {
					sem.P();
				}
		
				g.drawImage(jpegImage,
							xpos,
							ypos, comp);
			}
			catch (Exception ex) {
				dbg.dprint("IFDInfoPosBlock: exception decoding and drawing "
						   + "background jpeg",
						   dbg.DBUG_ERROR);
				ex.printStackTrace();
			}

		}
		else {
			g.setColor(new Color( convertColor(bgColor) ));
			g.fillRect(xpos, ypos, width, height);
		}
		
		int len = pos.length;
		int i = 0;
		
		// Positions are shifted in place into drawing coordinates; the loop at the end subtracts
		// xpos and ypos again.
		if (ypos != 0) {
			for (i=0; i<len; ++i) {
				pos[i].y += ypos;
			}
			i = 0;
		}
		if (xpos != 0) {
			for (i=0; i<len; ++i) {
				pos[i].x += xpos;
			}
			i = 0;
		}

		
		// Index of the first undrawn position; each outer pass draws a run of sampled positions,
		// then a run of unsampled ones.
		int bot_position_not_drawn = 0;
		
		while (bot_position_not_drawn < len) {
			while (bot_position_not_drawn < len &&
				   pos[bot_position_not_drawn].samp_image) {

				dbg.dprint("IFDInfoPosBlockColor::makeColorImage() "
						   + "drawing jpeg: "
						   + color_value[pos[bot_position_not_drawn].colorindex]
						   + " box: "
						   + bot_position_not_drawn +
						   " xpos, ypos: " +
						   pos[bot_position_not_drawn].x +
						   "," +
						   pos[bot_position_not_drawn].y,
						   dbg.DBUG_GRAPHICS);
				
				// For a sampled position, its color_value word picks the JPEG buffer.
				byte[] buf = tokDec.jpeg_buffers
					[color_value[pos[bot_position_not_drawn].colorindex]];
				try {
					ImageDecoder decRim = new ImageDecoder(buf,
														   0,
														   buf.length,
														   "image/jpeg",
														   url);
					
					// The filter is built from the position's token and wraps the JPEG producer.
					MaskingImageFilter imf = new MaskingImageFilter
						(tokDec.mAllToks[pos[
										bot_position_not_drawn].tok]);
					
					
					Image jpegImage =
						comp.createImage(new FilteredImageSource
										 (decRim.getProducer(),
										  imf));
					

					dbg.dprint("IFDInfoPosBlockColor::makeColorImage() "
							   + "about to prepare image...",
							   dbg.DBUG_GRAPHICS_VERBOSE);
					
					// Wait for prepareImage to have shipped...
					
					if ( !comp.prepareImage(jpegImage, this) ) {
						sem.P();
					}

					dbg.dprint("IFDInfoPosBlockColor::makeColorImage() notified",
							   dbg.DBUG_GRAPHICS_VERBOSE);						
		

					g.drawImage(jpegImage,
								pos[bot_position_not_drawn].x,
								pos[bot_position_not_drawn].y,
								comp);
				}
				catch (Exception ex) {
					dbg.dprint("IFDInfoPosBlockColor::makeColorImage() "
							   + "exception decoding and drawing background jpeg",
							   dbg.DBUG_ERROR);
					ex.printStackTrace();
				}
				
				
				++bot_position_not_drawn;
			}
			
			
			if (bot_position_not_drawn < len) {
				// The raster spans from this position's y down to the block's bottom edge; e.g.
				// height 100, ypos 20 and a top of 50 give 70 rows.
				int samp_image_top_position_pixel = pos[bot_position_not_drawn].y;
				
				
				byte[] new_raster_data =
					new byte [width * (height + ypos - samp_image_top_position_pixel)];
				
				do {	// initialize it
					// Coordinates are relative to the raster: x is back in block-local units and y
					// is measured from the raster top; colorindex is the palette byte written.
					tokDec.mAllToks[pos[bot_position_not_drawn].tok].blat(new_raster_data,
											width,
											pos[bot_position_not_drawn].x - xpos,
											pos[bot_position_not_drawn].y - samp_image_top_position_pixel,
											(byte) pos[bot_position_not_drawn].colorindex);
					
					++bot_position_not_drawn;
				} while (bot_position_not_drawn < len &&
						 !pos[bot_position_not_drawn].samp_image);
				
				// Bytes no token wrote stay at index 0, which is transparent, so earlier drawing
				// is kept.
				Image sub_color_image =
					comp.createImage(new MemoryImageSource
									 (width,
									  height + ypos - samp_image_top_position_pixel,
									  color_model,
									  new_raster_data,
									  0,
									  width));
				
				g.drawImage(sub_color_image, xpos,
							samp_image_top_position_pixel,
							comp);
				
			}
		}
		// Restores the positions shifted at the start, leaving pos as it was for the next call.
		for (i=0; i<len; ++i) {
			pos[i].x -= xpos;
			pos[i].y -= ypos;
		}
		return true;
	}


	/**
		Listen for when the image has been prepared.....
	*/
	public boolean imageUpdate(Image img,
								 int infoflags,
								 int x,
								 int y,
								 int width,
								 int height) {
		
		// release the waiting renderer once the image or a frame is complete
		// (or the image has failed: then no more bits will come)
		
		if  ( ( infoflags & ImageObserver.ALLBITS) ==
			  ImageObserver.ALLBITS ||
			  ( infoflags & ImageObserver.FRAMEBITS ) ==
			  ImageObserver.FRAMEBITS ||
			  ( infoflags & (ImageObserver.ERROR | ImageObserver.ABORT) ) != 0) {
			// Wakes the renderer blocked in sem.P().
			sem.V();
		}
		
		// Returning true keeps further updates coming, as the ImageObserver contract defines.
		return true;
	}


	/**
	 * Splits the word into bytes: cyan is the top byte, then magenta, yellow, and black in the low
	 * byte.
	 */
	int convertColor(int bitfileColor) {
		return convertColor((bitfileColor >>> 24),
							(bitfileColor >>> 16) & 0xFF,
							(bitfileColor >>> 8) & 0xFF,
							bitfileColor & 0xFF);
	}

	// CMYK to packed RGB
	int convertColor(int cyan, int magenta, int yellow, int black) {
		// Each channel is truncated, then scaled by the black factor; e.g. cyan 0 and black 128
		// give 255 × 127/255 = 127.
		int red   = (int) ((int) (255 * (1.0 - cyan / 255.0)) * (1.0 - black / 255.0));
		int green = (int) ((int) (255 * (1.0 - magenta / 255.0)) * (1.0 - black / 255.0));
		int blue  = (int) ((int) (255 * (1.0 - yellow / 255.0)) * (1.0 - black / 255.0));
	 
		return (red << 16) | (green << 8) | blue;
	}


}
