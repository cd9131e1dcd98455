/*
 * Decodes a bit-packed list of token positions into TokenPos entries and renders them into a
 * binary image. The constructor stores geometry and the TokenDecoder, then ParsePosBlock reads a
 * header that picks three of the static Decoders and walks the block line by line. The first
 * position on each line is decoded cumulatively across lines, and later ones as gaps after the
 * previous token's extent, with token codes read from the same Bitfile by the TokenDecoder.
 * getPackedImage lazily stamps each token at its position and then any residual blocks given to
 * setResiduals, and createImage turns that cached result into an AWT Image using the current
 * colors.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

import COM.cymelia.digipaper.applet.WJRim.MalformedTKPException;
import COM.cymelia.digipaper.applet.WJRim.PackedImage;
import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.applet.xiff.ifd_info.IFDInfoBinaryImage;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.awt.Component;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/** <p>Image info for a block of token positions. The image is built by
 *  placing the tokens of a TokenDecoder at the parsed positions.</p> */

public class IFDInfoPosBlock extends IFDInfoBinaryImage
{
	protected URL url;
	/**
	 * Source of the token images: every parsed position holds an index into tokDec.mAllToks, and
	 * ParsePosBlock also uses it to read token codes and token sizes.
	 */
	public TokenDecoder tokDec;
	/**
	 * Sized from the decoded count; entries past the last parsed position stay null and are
	 * skipped when the image is built.
	 */
	TokenPos[] pos;
	/**
	 * Block origin added to every parsed coordinate.
	 */
	protected int xPos;
	protected int yPos;

	protected Vector residuals;

	/**
	 * Block size; ParsePosBlock stops when the line reaches one of these, and adjustTokenPos
	 * clamps against them.
	 */
	int width, height;

	/**
	 * Colors passed to toImage on each createImage call, starting from the class defaults.
	 */
	int fgColor, bgColor;

	public static int DEFAULT_FGCOLOR = 0xff000000;
	public static int DEFAULT_BGCOLOR = 0x00ffffff;

	protected static DebugInfoPrinter dbg = 
	    new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

	/* Tables for the x-delta decoders. */
	static final byte  deltaXDecoder0bits[] = { 2,-1,1,1,2,4,1,0,4,5,1,1,2,0,6,7,1,0,1,7,10,1,1,3,0,0,0,0,0,0,0,0,1,-1,-1,8,1,1,1,1,0 };
	static final byte deltaXDecoder0state[] = { 1,0,0,5,9,0,7,0,0,0,13,15,19,0,0,0,17,0,0,0,0,23,35,25,0,0,0,0,0,0,0,0,33,0,0,0,37,0,39,0,0 };
	static final short deltaXDecoder0offset[] = { 0,0,0,0,0,4,0,-1,22,38,0,0,0,2,70,134,0,3,20,262,646,0,0,0,-2,-14,-13,-12,-11,-10,-9,-8,0,-15,1670,390,0,-5,0,-7,-3 };
	static final byte  deltaXDecoder1bits[] = { 2,-1,1,1,2,1,1,5,1,1,5,6,1,1,2,1,7,8,1,1,2,8,11,1,1,4,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,-1,-1,9,1,2,1,2,1 };
	static final byte deltaXDecoder1state[] = { 1,0,5,7,11,0,0,0,9,0,0,0,15,17,21,0,0,0,19,0,0,0,0,25,43,27,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,45,0,47,0,0 };
	static final short deltaXDecoder1offset[] = { 0,0,0,0,0,-1,1,7,0,-3,43,75,0,0,0,3,139,267,0,5,39,523,1291,0,0,0,-5,-29,-28,-27,-26,-25,-24,-23,-22,-21,-20,-19,-18,-17,-16,-30,3339,779,0,-11,0,-15,-7 };
	static final byte  deltaXDecoder2bits[] = { 2,-1,2,6,3,0,0,5,1,1,1,1,2,4,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,-1,-1,5,6,7,8,9,10,0,0,11,1,0,0 };
	static final byte deltaXDecoder2state[] = { 1,0,0,0,5,0,0,0,13,31,33,35,37,15,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,41,0,0 };
	static final short deltaXDecoder2offset[] = { 0,0,-2,6,0,-3,2,70,0,0,0,0,0,0,3,-19,-18,-17,-16,-15,-14,-13,-12,-11,-10,-9,-8,-7,-6,-20,4166,102,134,198,326,582,1094,-4,4,2118,0,-5,5 };

	/* Tables for the first-x decoders. */
	static final byte  firstXDecoder0bits[] = { 2,7,1,2,2,7,8,9,10,10,9,8,7,5,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,-1,-1,6,5 };
	static final byte firstXDecoder0state[] = { 1,0,5,7,11,0,0,0,0,0,0,0,0,15,49,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,47,0,0,0,0 };
	static final short firstXDecoder0offset[] = { 0,0,0,0,0,128,256,512,1024,-2047,-1023,-511,-255,0,0,-31,-30,-29,-28,-27,-26,-25,-24,-23,-22,-21,-20,-19,-18,-17,-16,-15,-14,-13,-12,-11,-10,-9,-8,-7,-6,-5,-4,-3,-2,-1,0,-2048,2048,-127,-63 };
	static final byte  firstXDecoder1bits[] = { 3,9,8,8,9,10,1,1,2,7,5,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,-1,-1,5,7,6,5,5,6 };
	static final byte firstXDecoder1state[] = { 1,0,0,0,0,0,9,45,47,0,11,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,43,0,0,0,0,0,0,0,0 };
	static final short firstXDecoder1offset[] = { 0,-1023,-511,256,512,1024,0,0,0,-255,0,-31,-30,-29,-28,-27,-26,-25,-24,-23,-22,-21,-20,-19,-18,-17,-16,-15,-14,-13,-12,-11,-10,-9,-8,-7,-6,-5,-4,-3,-2,-1,0,-1024,2048,0,128,-127,-63,32,64 };

	/* Tables for the row (y) delta decoders. */
	static final byte  deltaYDecoder0bits[] = { 1,0,1,1,2,0,1,1,2,1,2,2,1,1,1,2,3,4,5,6,-1 };
	static final byte deltaYDecoder0state[] = { 1,0,3,0,5,0,0,9,11,0,0,0,15,17,19,0,0,0,0,0,0 };
	static final short deltaYDecoder0offset[] = { 0,1,0,2,0,4,5,0,0,7,9,13,0,0,0,17,21,29,45,77,141 };
	static final byte  deltaYDecoder1bits[] = { 1,0,1,0,1,1,2,0,1,1,2,1,1,0,1,2,3,4,1,5,-1 };
	static final byte deltaYDecoder1state[] = { 1,0,3,0,5,0,7,0,0,11,15,0,13,0,0,0,0,0,19,0,0 };
	static final short deltaYDecoder1offset[] = { 0,1,0,2,0,3,0,5,6,0,0,8,0,10,11,13,17,25,0,41,73 };
	static final byte  deltaYDecoder2bits[] = { 1,0,2,0,3,1,2,0,0,0,0,0,0,0,-1,0,1,0,1,1,1,1,2,3,4,5,6 };
	static final byte deltaYDecoder2state[] = { 1,0,3,0,7,15,17,0,0,0,0,0,0,0,0,0,0,0,21,23,25,0,0,0,0,0,0 };
	static final short deltaYDecoder2offset[] = { 0,1,0,2,0,0,0,7,8,9,10,11,12,13,140,3,5,4,0,0,0,14,16,20,28,44,76 };

	static Decoder deltaXDecoder0;
	static Decoder deltaXDecoder1;
	static Decoder deltaXDecoder2;
	static Decoder deltaXDecoders[];
	static Decoder firstXDecoder0;
	static Decoder firstXDecoder1;
	static Decoder firstXDecoders[];
	static Decoder deltaYDecoder0;
	static Decoder deltaYDecoder1;
	static Decoder deltaYDecoder2;
	static Decoder deltaYDecoders[];

	static {
		// Each header field in ParsePosBlock selects one Decoder per group by array index, so the
		// group arrays' lengths set the valid selector ranges.
		deltaXDecoder0 = new Decoder(deltaXDecoder0bits, deltaXDecoder0state, deltaXDecoder0offset);
		deltaXDecoder1 = new Decoder(deltaXDecoder1bits, deltaXDecoder1state, deltaXDecoder1offset);
		deltaXDecoder2 = new Decoder(deltaXDecoder2bits, deltaXDecoder2state, deltaXDecoder2offset);
		deltaXDecoders = new Decoder[] {deltaXDecoder0, deltaXDecoder1, deltaXDecoder2};
		firstXDecoder0 = new Decoder(firstXDecoder0bits, firstXDecoder0state, firstXDecoder0offset);
		firstXDecoder1 = new Decoder(firstXDecoder1bits, firstXDecoder1state, firstXDecoder1offset);
		firstXDecoders = new Decoder[] {firstXDecoder0, firstXDecoder1};
		deltaYDecoder0 = new Decoder(deltaYDecoder0bits, deltaYDecoder0state, deltaYDecoder0offset);
		deltaYDecoder1 = new Decoder(deltaYDecoder1bits, deltaYDecoder1state, deltaYDecoder1offset);
		deltaYDecoder2 = new Decoder(deltaYDecoder2bits, deltaYDecoder2state, deltaYDecoder2offset);
		deltaYDecoders = new Decoder[] {deltaYDecoder0, deltaYDecoder1, deltaYDecoder2};
	}

	IFDInfoPosBlock(
		IFD ifd,
		byte[] data,
		int offset,
		int dataLength,
		int flags,
		int xPos,
		int yPos,
		int width,
		int height,
		TokenDecoder tokDec,
		XIFFFile file,
		URL url)
		throws MalformedTKPException, IOException
	{
		// Parsing runs inside the constructor, so a malformed block fails construction with
		// MalformedTKPException.
		super(ifd, null);

		this.url = url;
		this.tokDec = tokDec;

		this.width = width;
		this.height = height;

		this.xPos = xPos;
		this.yPos = yPos;

		residuals = null;

		fgColor = DEFAULT_FGCOLOR;
		bgColor = DEFAULT_BGCOLOR;

		// Must come last, because the parse reads tokDec, width, height, xPos and yPos.
		ParsePosBlock(data, offset);

	}

	/* fully parse position block. */
	void ParsePosBlock(byte[] data, int offset)
		throws MalformedTKPException
	{
		Bitfile posb = new Bitfile(data, offset);
		// The count is capped at the number of bits from offset to the end of data, so a corrupt
		// value cannot allocate an oversized array.
		int count = posb.readValue();
		if (count < 0 || count > (long)(data.length - offset) * 8L)
			throw new MalformedTKPException("Bad position count.");
		pos = new TokenPos[count];
		int xinc, xinz, yinc, xx, xz, line, part, posIdx, xshift, firstx, cindx, zshift, level;

		posIdx = 0;
		// Header order is fixed: 4-bit gap constant, 2-bit strip size, three 2-bit decoder
		// selectors, then a 1-bit orientation flag.
		xinz = posb.readCode(4);
		// Values 1 to 4 are possible, but only powers of two are accepted, and zshift becomes
		// their log2; for example, 4 gives 2 and 3 is rejected.
		xinc = posb.readCode(2) + 1;
		if (xinc == 1) zshift = 0;
		else if (xinc == 2) zshift = 1;
		else if (xinc == 4) zshift = 2;
		else throw new MalformedTKPException("Bad strip size.");
		xx = posb.readCode(2);
		xz = posb.readCode(2);
		yinc = posb.readCode(2);
		// A 2-bit selector can reach 3, which exceeds the two first-x decoders, so each selector
		// is range-checked.
		if (xx < 0 || xx >= firstXDecoders.length ||
			xz < 0 || xz >= deltaXDecoders.length ||
			yinc < 0 || yinc >= deltaYDecoders.length)
			throw new MalformedTKPException("Bad decoder selection.");
		Decoder fstx = firstXDecoders[xx];
		Decoder xinr = deltaXDecoders[xz];
		Decoder yinr = deltaYDecoders[yinc];
		line = -1 >> zshift << zshift;
		firstx = 0;
		part = posb.readCode(1);
		level = (part == 1) ? 1 : 0;
		while (true)
		{
			// Lines move in whole strips; with zshift 2, a delta of 3 advances 12 rows.
			line += yinr.readEncoded(posb) << zshift;
			// When level is 1, lines run across x, so the width is the bound instead of the
			// height.
			if (line >= (level != 0 ? width : height)) break;
			/* the first token of a line is relative to the previous line's first token */
			firstx += fstx.readEncoded(posb);
			xshift = firstx;
			int zz;
			// Offset inside the strip, from 0 to 2^zshift - 1; it is read only when strips are
			// wider than one row.
			if (zshift != 0) zz = posb.readCode(zshift);
			else zz = 0;
			cindx = checkTokenIndex(tokDec.readTokenCode(posb));
			checkPosIndex(posIdx);
			// Level 1 swaps axes: line feeds x and the along-line position feeds y. Level 0
			// subtracts the token height minus one from y, so the token's last row sits at line +
			// zz.
			if (level != 0)
				pos[posIdx] = new TokenPos(xPos + line,
									       yPos + xshift + zz,
									       cindx);
			else
				pos[posIdx] = new TokenPos(xPos + xshift,
										   yPos + line + zz -
										   (tokDec.mAllToks[cindx].height - 1),
										   cindx);
			posIdx++;
			// The next gap is measured from the far edge of the token just placed.
			xshift += level != 0 ? tokDec.mAllToks[cindx].height :
			          				tokDec.mAllToks[cindx].width;
			while (true)
			{
				zz = xinr.readEncoded(posb);
				/* 100000 marks the end of the line */
				if (zz == Decoder.ENDMAGIC) break;
				// Example: a token at 10 with width 5 moves xshift to 15; a decoded gap of 2 with
				// xinz 1 places the next token at 18.
				xshift += zz + xinz;
				if (zshift != 0) zz = posb.readCode(zshift);
				else zz = 0;
				cindx = checkTokenIndex(tokDec.readTokenCode(posb));
				checkPosIndex(posIdx);
				if (level != 0)
					pos[posIdx] = new TokenPos(xPos + line,
											   yPos + xshift + zz,
											   cindx);
				else
					pos[posIdx] = new TokenPos(xPos + xshift,
											   yPos + line + zz -
											   (tokDec.mAllToks[cindx].height - 1),
										   	   cindx);
				posIdx++;
				xshift += level != 0 ? tokDec.mAllToks[cindx].height :
				          tokDec.mAllToks[cindx].width;
			}
		}
	}

	/**
	 * Guards every mAllToks lookup in the parse against codes outside the token table.
	 */
	private int checkTokenIndex(int cindx) throws MalformedTKPException
	{
		if (cindx < 0 || cindx >= tokDec.mAllToks.length)
			throw new MalformedTKPException("Bad token index.");
		return cindx;
	}

	/**
	 * Stops the parse before writing past the decoded count.
	 */
	private void checkPosIndex(int posIdx) throws MalformedTKPException
	{
		if (posIdx >= pos.length)
			throw new MalformedTKPException("Too many token positions.");
	}

    /**
     * Pulls a token back so it ends inside the right and bottom edges; for example, width 100,
     * token width 10 and x 95 gives x 90. Negative coordinates are left unchanged.
     */
    void adjustTokenPos(TokenPos pos) {
		PackedImage pi = tokDec.mAllToks[pos.tok];
		if (pos.x+pi.width > width) pos.x = width-pi.width;
		if (pos.y+pi.height > height) pos.y = height-pi.height;
    }

	/* Builds the block's image from its tokens and residuals on first use. */
	public PackedImage getPackedImage()
	{
		// p_im, the inherited cached image, is built only once; later calls return it even if
		// residuals change.
		if (p_im == null)
		{
			p_im = new PackedImage(width, height);
			for (int i = 0; i < pos.length; i++) {
				// Null entries occur when fewer positions were parsed than the count announced.
				if (pos[i] == null) continue;
				try {
					PackedImage.blat(p_im, pos[i].x, pos[i].y,
									 tokDec.mAllToks[pos[i].tok]);
				}
				catch ( ArrayIndexOutOfBoundsException e ) {
					/* a token that cannot be placed is skipped */
				}
			}

			/* do residuals if they are out there */
			blatResiduals(p_im, 0, 0);
			
		}

		return p_im;
	}

	public void setForegroundColor(int color) {
		fgColor = color;
	}

	public void setBackgroundColor(int color) {
		bgColor = color;
	}

	public Image createImage(Component observer) {
		dbg.dprint("IFDInfoPosBlock::createImage() starts.", DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
		// The packed image is cached, but it is converted with the current colors on each call, so
		// changing a color affects the next image without rebuilding.
		return (observer.createImage(getPackedImage().toImage(fgColor,
							 bgColor)));
	}

	/**<p>Sets the Vector of residuals for this ImageInfo.
	 *
	 ** @param residuals Vector of residual ImageInfo blocks; an empty
	 * Vector clears them.</p>*/
	public void setResiduals(Vector residuals)
	{
		// Storing null for an empty Vector lets blatResiduals skip it; a null argument throws
		// NullPointerException.
		if (residuals.size() == 0) this.residuals = null;
		else this.residuals = residuals;
	}

	  /** Blat this PosBlock's residuals onto a PackedImage.
	   * @param pim The PackedImage to blat on to.
	   * @param xOffset X offset of this block within pim.
	   * @param yOffset Y offset of this block within pim.
	   * @return always <code>true</code>. */
	  protected boolean blatResiduals(PackedImage pim, int xOffset,
									  int yOffset)
	  {
		  // Every element must be an IFDInfoBinaryImage, or the cast throws ClassCastException;
		  // each one is stamped at its own position plus the given offset.
		  if (residuals != null)
		  {
			  Enumeration rs = residuals.elements();
			  IFDInfoBinaryImage res = null;
			  while (rs.hasMoreElements())
			  {
				  res = (IFDInfoBinaryImage)rs.nextElement();
				  PackedImage.blat(pim, xOffset + res.getXpos(),
										yOffset + res.getYpos(),
										res.getPackedImage());
			  }
		  }
		  return true;
	  }

	// Always returns true.
	public boolean mustCreateImage() {
	    return true;
	}

}
