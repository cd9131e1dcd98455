/*
 * Parses a dictionary block into token bitmaps, their use counts and optional JPEG images. The
 * constructor requires a zero version byte, reads a 4-byte length and decodes the main token list,
 * saving its use counts. It then walks tagged extension records: tag 1 holds JPEG images, tag 2
 * holds a second token plane without use counts, and other tags are logged and skipped.
 * DecodeTokenDictionary reads tokens row by row; each row is one packed bitmap that is cut into
 * the tokens laid side by side on it. The static tables set up the shared Decoder instances that
 * read heights, widths and use counts.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

import COM.cymelia.digipaper.applet.WJRim.PackedImage;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.io.IOException;

public class TokenDictionary {
    
	protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
	
    XIFFFile xiff_file;

    public byte[][]      jpeg_buffers;

    public PackedImage toks[], toks_bp2[];

    /**
     * uses[i] is the use count of toks[i], and it is filled only while decoding the main list.
     */
    int uses[];

    static final byte[] useDecoder0nbits, useDecoder0outstate, useDecoder1nbits, useDecoder1outstate, whDecodernbits, whDecoderoutstate;	
    static final short[] useDecoder0offset, useDecoder1offset, whDecoderoffset;
    static Decoder whDecoder, useDecoders[];

    static {
	useDecoder0nbits =	new byte[]{1, 0, 2, 0, 0, 5, -1};
	useDecoder0outstate =	new byte[]{1, 0, 3, 0, 0, 0, 0};
	useDecoder0offset =	new short[]{0, 1, 0, 0, 2, 3, 35};
	useDecoder1nbits =	new byte[]{1, 0, 2, 0, 1, 1, 1, 0, 1, 2, 4, 6, 1, 2, -1};
	useDecoder1outstate =	new byte[]{1, 0, 3, 0, 7, 9, 11, 0, 0, 0, 0, 0, 13, 0, 0};
	useDecoder1offset =	new short[]{0, 2, 0, 3, 0, 0, 0, 4, 5, 7, 15, 31, 0, 11, 95};
	whDecodernbits =	new byte[]{1, 0, 1, 0, 1, 0, 1, 3, -1, 0, 0, 0, 0, 0, 0, 0, -1};
	whDecoderoutstate =	new byte[]{1, 0, 3, 0, 5, 0, 7, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	whDecoderoffset =	new short[]{0, 0, 0, 1, 0, 2, 0, 0, 10, 3, 4, 5, 6, 7, 8, 9, 0};
	whDecoder = new Decoder(whDecodernbits, whDecoderoutstate, whDecoderoffset);
	useDecoders = new Decoder[]{	new Decoder(useDecoder0nbits, useDecoder0outstate, useDecoder0offset),
								    			new Decoder(useDecoder1nbits, useDecoder1outstate, useDecoder1offset) };
    }

    /**
     * Each extension record is a 2-byte tag, then a 4-byte body length, then the body, which
     * starts 6 bytes in.
     */
    final static int JPEG_EXT_TAG = 1;
    final static int SCALEDTOK_EXT_TAG = 2;
						
    TokenDictionary(final byte[] data, final int ptr0, int datalen,XIFFFile xiff_file) throws java.io.IOException {
	int i, dataptr = ptr0;

	this.xiff_file = xiff_file;

	if (data[dataptr] != 0) throw new java.io.IOException("Bad dictblock version: " + data[dataptr]);
	// The main part is one version byte and a 4-byte length i, so the first extension starts 5 + i
	// bytes after ptr0; e.g. with i = 100 and datalen = 120, 15 bytes are left for extensions.
	i = xiff_file.GetLong(data, dataptr+1);

	toks = DecodeTokenDictionary(data, dataptr+5, true);
	datalen -= i+5;
	dataptr += 5+i;

	// The loop stops once datalen drops to zero or below.
	while(datalen > 0) {
	    i = xiff_file.GetShort(data, dataptr);
	    switch(i) {
	    case JPEG_EXT_TAG:	
            dbg.dprint("JPEG extension tag", DebugInfoPrinter.DBUG_XIFF_EXT);
	    readJPEGExtension(data, dataptr+6); 
	    break;

	    case SCALEDTOK_EXT_TAG:
	    dbg.dprint("Scaled TokenDictionary extension tag", DebugInfoPrinter.DBUG_XIFF_EXT);
	    
	    toks_bp2 = DecodeTokenDictionary(data, dataptr+6, false);
	    break;

	    default:
            dbg.dprint("Unknown Dictionary Block extension tag: " + i, DebugInfoPrinter.DBUG_ERROR);
	    break;

	    }
	    // The body length is read after the tag is handled, so the step past the record also works
	    // for unknown tags.
	    i = xiff_file.GetLong(data, dataptr+2);
	    datalen -= i + 6;
	    dataptr += i + 6;
	}
    }
		
    /* Extension block lengths aren't validated here. */

    void readJPEGExtension(final byte[] data, final int ptr0) {
	int ptr;
	int i, count;
	int bits_per_offset;
	Bitfile bf;

	ptr = ptr0;

	count = xiff_file.GetLong(data, ptr);
    dbg.dprint("Dictionary jpeg extension block with " + count + " jpegs", DebugInfoPrinter.DBUG_XIFF_EXT);
	ptr += 4;
	// This byte's sign is logged as marking RGB images, and its magnitude is the bit width of each
	// entry in the size table.
	i = data[ptr];
	bits_per_offset = Math.abs(i);
    dbg.dprint("Bits per offset: " + bits_per_offset, DebugInfoPrinter.DBUG_XIFF_EXT_VERBOSE);
    dbg.dprint("Images are RGB: " + (i < 0), DebugInfoPrinter.DBUG_XIFF_EXT_VERBOSE);
	ptr++;

	bf = new Bitfile(data, ptr);

	jpeg_buffers = new byte[count][];

	// Image data starts after the count, the width byte and the packed size table; e.g. 3 images
	// with 10-bit entries give 5 + 1 + 30/8 = 9 bytes from ptr0.
	int data_off = ptr - ptr0 + 1 + (bits_per_offset * count / 8);
	// The first table entry marks where the first image ends, measured from ptr0, so subtracting
	// the data start gives its size; later entries are plain sizes.
	i = bf.readCode(bits_per_offset) - data_off;
	int ofs = ptr0 + data_off;

	// Slot 0 is filled no matter what, so count must be at least 1.
	jpeg_buffers[0] = new byte[i];

	System.arraycopy(data, ofs, jpeg_buffers[0], 0, i);

	// Images sit back to back, each starting where the previous one ended.
	for(int j = 1; j < count; j++) {
	    ofs += i;
	    i = bf.readCode(bits_per_offset);
	    jpeg_buffers[j] = new byte[i];
	    System.arraycopy(data, ofs, jpeg_buffers[j], 0, i);
	}
    }

    PackedImage[] DecodeTokenDictionary(byte[] data, int ptr0, boolean save_uses) throws IOException
    {
	int c ,i, j, x, w, y;
	int ntoks, useCount, filly, spanx;
	Decoder useTab;
	PackedImage[] ret;

	Bitfile bf = new Bitfile(data, ptr0);

	// ntoks sizes the arrays, and the next bit picks which of the two use-count decoders applies.
	ntoks = bf.readValue();
	i = bf.readCode(1);
	useTab = useDecoders[i];

	if(save_uses) {
	    uses = new int[ntoks];
	}

	ret = new PackedImage[ntoks];

	y = 0;

	// Each outer pass decodes one row: a height step, then token widths until ENDMAGIC, then the
	// row's bitmap; c is the index of the row's first token and i ends one past its last.
	for(c = i = 0; (filly = whDecoder.readEncoded(bf)) != Decoder.ENDMAGIC; c = i) {
	    // Heights are stored as increments minus one, so they strictly grow; e.g. steps 4 then 0
	    // give row heights 5 and 6.
	    y += filly + 1;
	    spanx = w = 0;

	    for(;;i++) {
		j = whDecoder.readEncoded(bf);
		if(j == Decoder.ENDMAGIC) {	// end of the line
		    break;
		}
		// Widths are stored as increments, so widths never shrink along a row; deltas 3, 0, 2 give
		// widths 3, 3, 5, and spanx totals them to 11.
		w += j;
		spanx += w;

		useCount = useTab.readEncoded(bf);

		ret[i] = new PackedImage(w, y);
		if(save_uses) {
		    uses[i] = useCount;
		}
	    }			

	    int nbytes = bf.readValue();
	    // The bitmap starts on a byte boundary, and the reader is moved past it afterwards.
	    bf.flush();
	    int w_bytes = (spanx + 7) / 8;
	    PackedImage n_pi = new PackedImage(data, bf.getOffset(), spanx, y, nbytes);
	    // A zero byte count is replaced, for skipping only, by (spanx + 7) / 8 bytes per line
	    // times y lines; the PackedImage still gets 0.
	    if(nbytes == 0) nbytes = w_bytes * y;

	    bf.setOffset(bf.getOffset() + nbytes);

	    // A row holding one token uses the row bitmap as is; otherwise each token is clipped out
	    // at its running x offset.
	    if(i == c + 1) {   // only got one token on this line
		ret[c] = n_pi;
	    } else {		  
		for(x = 0, j = c; j < i; j++) {
		    n_pi.clipInto(ret[j], x);
		    x += ret[j].width;
		}
	    }
	}

	return ret;
    }
};
