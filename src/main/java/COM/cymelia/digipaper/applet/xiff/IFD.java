/*
 * Holds the decoded fields of one TIFF image file directory, filled by feeding each directory
 * entry to _read_entry. Each entry's type and count are checked by GetValue, which either hands
 * back a value stored inline in the entry or a DelayedBuffer over the file range the entry points
 * at. Small values go straight into public fields. Buffered values such as resolutions, positions,
 * strip tables and the image layer are decoded on the first accessor call through tiff_file's
 * GetLong/GetShort, then the buffer is dropped. Strip bytes are read from tiff_file.RAFile on
 * demand and kept in a per-strip cache until dropped.
 */
package COM.cymelia.digipaper.applet.xiff;

import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.io.IOException;
import java.util.Vector;

/* IFD: Image File Directory: consists of Exif Tags and corresponding Values
 *	for a segment of a TIFF image
 *      as an IFD is needed, it should read all its tags into memory.
 *      whenever you need a field,
 *      go find it in tags, read it into memory if necessary, and return it.
 *
 */

public class IFD {

    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

  // B TIFF/EP data types

    public static final int BYTE		= 1;
    public static final int ASCII		= 2;
    public static final int SHORT		= 3;
    public static final int LONG		= 4;
    public static final int RATIONAL		= 5;
    public static final int SBYTE		= 6;
    public static final int UNDEFINED		= 7;
    public static final int SSHORT		= 8;
    public static final int SLONG		= 9;
    public static final int SRATIONAL		= 10;
    public static final int FLOAT		= 11;
    public static final int DOUBLE		= 12;

  // B TIFF/EP Baseline tags

    static final int ANNOTATIONOFFSETS		= 0x87AA;
    static final int X_POSITION			= 0x011e;
    static final int Y_POSITION			= 0x011f;
    static final int SOFTWARE			= 0x131;
    static final int ARTIST			= 0x13b;

  // B TIFF/EP Baseline tags

    static final int SUB_IFD			= 0x14a;
    static final int IMAGE_WIDTH		= 0x100;
    static final int IMAGE_LENGTH		= 0x101;
    static final int COMPRESSION		= 0x103;
    static final int PHOTOMETRIC_INTERPRETATION	= 0x106;
    static final int STRIP_OFFSETS		= 0x111;
    static final int ROWS_PER_STRIP		= 0x116;
    static final int STRIP_BYTE_COUNTS		= 0x117;
    static final int X_RESOLUTION		= 0x11A;
    static final int Y_RESOLUTION		= 0x11B;
    static final int RESOLUTION_UNIT		= 0x128;
    static final int JPEG_INTERCHANGE_FORMAT	= 0x201;
    static final int JPEG_INTERCHANGE_FORMAT_LENGTH	= 0x202;
    static final int IMAGE_LAYER		= 0x87AC;
    static final int TILE_WIDTH			= 0x142;
    static final int TILE_LENGTH		= 0x143;
    static final int TILE_OFFSETS		= 0x144;
    static final int TILE_BYTE_COUNTS		= 0x145;

    /**
     * These are values of the Compression field, not tag numbers; the holds* methods compare
     * Compression against them.
     */
    static final int NO_COMPRESSION_TAG		= 1;
    static final int JPEG_COMPRESSION_TAG	= 6;
    static final int G4_COMPRESSION_TAG		= 4;
    static final int LOSSLESS_TOKENIZING_COMPRESSION_TAG = 34667;
    static final int LOSSY_TOKENIZING_COMPRESSION_TAG = 34673;

    /**
     * Marks a field whose tag has not been read; most accessors and toString test for it.
     */
    public static final int TIFF_INVALIDVAL	= -1;

    /**
     * Allowed-type lists for GetValue: an entry whose Type is not listed is rejected, so vt_ls
     * accepts SHORT or LONG and vt_r only RATIONAL.
     */
    static int [] vt_r = { RATIONAL };
    static int [] vt_s = { SHORT };
    static int [] vt_l = { LONG };
    static int [] vt_ls = { SHORT, LONG };
    /**
     * Shared zero-length result, so getSubIFDOffsets never returns null.
     */
    static int [] EMPTY_INT_ARRAY = new int[0];

    public int NextIFD;

    public boolean isPrimary() { return is_primary; }
    public void makePrimary() { is_primary = true; }
    /**
     * Empty until a SUB_IFD entry has been passed to _read_entry.
     */
    public int [] getSubIFDOffsets() {
      // NB may not be set before all Entries
      // in the IFD have been populated.
	if (sub_ifd_offsets == null)
		return EMPTY_INT_ARRAY;
	return sub_ifd_offsets;
    }
    /**
     * Filled by _read_entry from the first value of the matching tag; TIFF_INVALIDVAL means the
     * tag was not seen.
     */
    public int ImageWidth			= TIFF_INVALIDVAL;
    public int ImageLength			= TIFF_INVALIDVAL;
    public int Compression			= TIFF_INVALIDVAL;
    public int PhotometricInterpretation	= TIFF_INVALIDVAL;
    public int RowsPerStrip			= TIFF_INVALIDVAL;
    public int ResolutionUnit               	= TIFF_INVALIDVAL;

    protected boolean is_primary = false;

    int [] sub_ifd_offsets;
    Entry annotEntry;
    int _x_position = TIFF_INVALIDVAL, _y_position = TIFF_INVALIDVAL;	// until a position tag is read
    Rational _XResolution, _YResolution;

    /**
     * Pending RATIONAL bytes for the position tags; each becomes null once its accessor has tried
     * to decode it.
     */
    DelayedBuffer _XPosbuffer, _YPosbuffer;

    // NB IFD::ImageLayer() alters itself.

    DelayedBuffer _ImageLayerBuffer;
    /**
     * Set either directly from inline values or by ImageLayer() after decoding _ImageLayerBuffer.
     */
    public int ImageLayer			= TIFF_INVALIDVAL;
    public int IndexInImageLayer		= TIFF_INVALIDVAL;

    public int JpegInterchangeFormat            = TIFF_INVALIDVAL;
    public int JpegInterchangeFormatLength	= TIFF_INVALIDVAL;
    protected DelayedBuffer _XResbuffer, _YResbuffer;

    // storage for StripOffsets and StripByteCounts
    protected int[] StripOffsets, StripByteCounts;
    /**
     * The Count of the strip or tile offsets entry; it bounds every strip index below, and stays 0
     * if no offsets entry was read.
     */
    protected int numStripOffsets;
    protected DelayedBuffer _StripOffsetsBuffer, _StripByteCountsBuffer;
    /**
     * Entry types (SHORT or LONG) of the two strip tables; read_int_array uses them to choose 2 or
     * 4 bytes per element.
     */
    protected int _StripOffsetsType, _StripByteCountsType;

    /**
     * Strip cache indexed by strip number; a null slot means not yet read, dropped, or failed.
     */
    protected Vector strips;

    TIFFFile tiff_file;
    /**
     * One-element out parameter reused by every GetValue call made by this instance; it must be
     * read right after each call, before the next call overwrites it.
     */
    protected boolean[] val_ret_is_delayed_buffer;

    // returns the entry's value, either directly or as a DelayedBuffer;
    // val_ret_is_delayed_buffer[0] tells which
    public static final Object GetValue(Entry entry, int [] ef_valid_types, TIFFFile tiff_file, boolean [] val_ret_is_delayed_buffer) throws IOException, TIFFException {
	RangeAccessFile rangeAccessFile = tiff_file.RAFile;
	boolean is_delayed_buffer;
	Object val;
	// The loop below scans ef_valid_types, and reaching its end means the Type is not allowed, so
	// a RATIONAL entry checked against vt_ls fails after two comparisons.
	int i;

  //is it of right type?
	for(i = 0;;i++)
		if (i == ef_valid_types.length)
			throw new TIFFException("Invalid Type in IFD Entry");
		else if (entry.Type == ef_valid_types[i])
			break;
	// A Count under 1 is rejected before any file access.
	if (entry.Count < 1) throw new TIFFException("0 Count in IFD Entry");
	// Values that fit in the entry stay in entry.Value: BYTE/ASCII up to 4 as byte[], SHORT up to
	// 2 as int[], LONG only with Count 1 as an Integer. Otherwise entry.Value is an Integer file
	// offset and the bytes are fetched with ReadRange. RATIONAL is always fetched, 8 bytes per
	// value.
	switch (entry.Type) {
		case BYTE:
		case ASCII:
			if (entry.Count <= 4) {
				if (entry.Type == BYTE) {
					val = (byte [])entry.Value;
					is_delayed_buffer = false;
				}
				else {
					// The String(byte[], int) constructor with high byte 0 turns each byte into a
					// char whose high byte is zero.
					val = new String((byte [])entry.Value, 0);
					is_delayed_buffer = false;
				}
			}
			else {
				val = rangeAccessFile.ReadRange(((Integer)entry.Value).intValue(), entry.Count);
				is_delayed_buffer = true;
				}
			break;
		case RATIONAL:
				// A Count of 1 reads 8 bytes: a numerator LONG followed by a denominator LONG.
				val = rangeAccessFile.ReadRange(((Integer)entry.Value).intValue(), rangeLength(entry.Count, 8));
				is_delayed_buffer = true;

			break;
		case SHORT:
			if (entry.Count <= 2) {
				val = (int [])entry.Value;
				is_delayed_buffer = false;
			}
			else {
				val = rangeAccessFile.ReadRange(((Integer)entry.Value).intValue(), rangeLength(entry.Count, 2));
				is_delayed_buffer = true;
			}
			break;
		case LONG:
			if (entry.Count == 1) {
				int [] vals = new int [entry.Count];
				vals[0] = ((Integer)entry.Value).intValue();
				val = vals;
				is_delayed_buffer = false;
			}
			else {
				val = rangeAccessFile.ReadRange(((Integer)entry.Value).intValue(), rangeLength(entry.Count, 4));
				is_delayed_buffer = true;
			}
			break;
		// Reached only for a type that the allowed list accepts but this switch does not handle;
		// _read_entry catches it when TypeUnknown is set.
		default:			throw TIFFException._unknown_type();
	}
	// The flag is written only when a value is returned; on a throw it keeps its previous value.
	val_ret_is_delayed_buffer[0] = is_delayed_buffer;

	return val;
    }

    /**
     * Guards the byte length against int overflow: with unitSize 8 any count above
     * Integer.MAX_VALUE/8 = 268435455 throws instead of wrapping to a negative length.
     */
    private static int rangeLength(int count, int unitSize) throws TIFFException {
	if (count < 0 || count > Integer.MAX_VALUE / unitSize)
		throw new TIFFException("Invalid Count in IFD Entry");
	return count * unitSize;
    }

    /**
     * The out-parameter array is allocated once here and reused by every _read_entry call.
     */
    public IFD(TIFFFile tiff_file) {
        this.tiff_file = tiff_file;
        val_ret_is_delayed_buffer = new boolean[1];
    }

    /**
     * Only counts of at least 1 are valid, matching the check GetValue makes.
     */
    public static boolean isValidEntryCount(int entry_count) {
        // is entry_count a valid entry count
        // for an entry in an IFD ?
        if (entry_count < 1) return false;
        return true;
    }

    /**
     * Decodes the RATIONAL once, using integer division of numerator by denominator, so 300/2
     * gives 150. Any exception, including a zero denominator, is swallowed and leaves
     * TIFF_INVALIDVAL. The buffer is cleared either way, so a failed read is not retried and
     * reports 0.
     */
    public int XPosition() {
	if (_XPosbuffer != null) {
		try {
			byte [] b = _XPosbuffer.GetData();
			_x_position = tiff_file.GetLong(b, 0) / tiff_file.GetLong(b, 4);
		}
		catch (Exception e) { }
		_XPosbuffer = null;
	}
	return _x_position == TIFF_INVALIDVAL ? 0 : _x_position;
    }

    /**
     * Same decoding as XPosition for the vertical position.
     */
    public int YPosition() {
	if (_YPosbuffer != null) {
		try {
			byte [] b = _YPosbuffer.GetData();
			_y_position = tiff_file.GetLong(b, 0) / tiff_file.GetLong(b, 4);
		}
		catch (Exception e) { }
		_YPosbuffer = null;
	}
	return _y_position == TIFF_INVALIDVAL ? 0 : _y_position;
    }

    /**
     * Builds a Rational from the two LONGs on the first call; null if the tag was absent or the
     * read failed, with no retry afterwards.
     */
    public Rational XResolution() {
	if (_XResbuffer != null) {
		try {
			byte [] b = _XResbuffer.GetData();
			_XResolution = new Rational(tiff_file.GetLong(b, 0), tiff_file.GetLong(b, 4));
		}
		catch (Exception e) {}
		_XResbuffer = null;
	}
	return _XResolution;
    }

    /**
     * Same lazy decoding as XResolution.
     */
    public Rational YResolution() {
	if (_YResbuffer != null) {
		try {
			byte [] b = _YResbuffer.GetData();
			_YResolution = new Rational(tiff_file.GetLong(b, 0), tiff_file.GetLong(b, 4));
		}
		catch (Exception e) {}
		_YResbuffer = null;
	}
	return _YResolution;
    }

    /** auxiliary function for reading StripOffsets and StripByteCounts */
    protected int[] read_int_array(DelayedBuffer buf, int type) {
        if (buf == null) return null;
        int[] results = null;
        try {
            byte [] b = buf.GetData();
            int unit = type == SHORT ? 2 : 4;
            results = new int[b.length/unit];
            for (int i = 0; i < results.length; i++)
                results[i] = unit == 2 ? tiff_file.GetShort(b, 2*i) : tiff_file.GetLong(b, 4*i);
        } catch (Exception e) {
            dbg.dprint("IFD::ImageLayer() exception caught reading value for a field.");
            e.printStackTrace();
            return null;
        }
        return results;
    }

    /**
     * Decodes the buffered offsets on first use; inline offsets were stored directly by
     * _read_entry.
     */
    protected int[] StripOffsets() {
        if (_StripOffsetsBuffer != null) {
            StripOffsets = read_int_array(_StripOffsetsBuffer, _StripOffsetsType);
            _StripOffsetsBuffer = null;
        }
        return StripOffsets;
    }

    /**
     * Same lazy pattern as StripOffsets.
     */
    protected int[] StripByteCounts() {
        if (_StripByteCountsBuffer != null) {
            StripByteCounts = read_int_array(_StripByteCountsBuffer, _StripByteCountsType);
            _StripByteCountsBuffer = null;
        }
        return StripByteCounts;
    }

    /** number of strips belonging to this IFD */
    public int numStrips() { return this.numStripOffsets; }

    /**
     * Sums the first numStripOffsets byte counts; after the first iteration StripByteCounts() only
     * returns the decoded array.
     */
    public int totalNumBytesOfImageDataInStrips() {
        int answer = 0;
        for (int i = 0; i<this.numStripOffsets; i++) answer+=StripByteCounts()[i];
        return answer;
    }

    /** dropping references to Strips */
    public void dropReferencesToStrips() { strips = null; }
    /**
     * Clears one cached strip so the next getStrip call rereads it from the file; does nothing
     * when no cache exists.
     */
    public void dropReferencesToStrip(int strip) {
        if (this.strips != null) this.strips.setElementAt(null, strip);
    }

    /** number of rows in a strip */
    public int getRowsInStrip(int strip) {
        // Out-of-range strips give -1. The last strip holds the remainder: ImageLength 100 with
        // RowsPerStrip 30 gives 100 % 30 = 10 rows, while 90 rows gives a remainder of 0 and so a
        // full 30.
        if (strip<0) return -1; else if (strip >= numStripOffsets) return -1;
        if (strip== this.numStripOffsets-1) {
            int ans = this.ImageLength % this.RowsPerStrip;
            if (ans==0) return this.RowsPerStrip;
            return ans;
        }
        return this.RowsPerStrip;
    }
    /**
     * -1 for an out-of-range strip or byte counts that could not be decoded.
     */
    public int getStripByteCounts(int strip) {
        if (strip<0) return -1; else if (strip >= numStripOffsets) return -1;
        int [] stripByteCounts = StripByteCounts();
        if (stripByteCounts == null) return -1;
        return stripByteCounts[strip];
    }

    /**
     * Returns cached bytes when present; otherwise reads StripByteCounts()[strip] bytes at
     * StripOffsets()[strip] and caches them. On an IOException it returns null and leaves the slot
     * empty, so a later call tries again.
     */
    public byte[] getStrip(int strip) {
        if (strip<0) return null; else if (strip >= numStripOffsets) return null;
        // setSize pads the Vector with nulls so that every valid index can be set or tested.
        if (this.strips == null) { this.strips = new Vector(); this.strips.setSize(this.numStripOffsets); }
        else if (this.strips.elementAt(strip) != null) return (byte[]) this.strips.elementAt(strip);
        DelayedBuffer rangeHere = null;
        try {
            rangeHere = tiff_file.RAFile.ReadRange(StripOffsets()[strip], StripByteCounts()[strip]);
            byte[] ans = rangeHere.GetData(); this.strips.setElementAt(ans, strip); return ans;
        } catch (IOException e) {
            dbg.dprint("IFD::getStrip() exception caught reading strip of image."); 
            e.printStackTrace();
        }    
        return null;
    }

    /**
     * Only single-strip images are returned whole; any other strip count gives null.
     */
    public byte[] getImageData() {
        if (numStripOffsets != 1) return null;
        return getStrip(0);
    }

    /**
     * Decodes the layer number and index from two LONGs. On failure it returns -2 and keeps the
     * buffer, so the next call retries the read.
     */
    public int ImageLayer() {
	if (_ImageLayerBuffer != null) {
		try {
			byte [] b = _ImageLayerBuffer.GetData();
			ImageLayer = tiff_file.GetLong(b, 0);
			IndexInImageLayer = tiff_file.GetLong(b, 4);
			_ImageLayerBuffer = null;
		}
		catch (Exception e) {
            dbg.dprint("IFD::ImageLayer() exception caught reading value for ImageLayer.");
            e.printStackTrace();
			return -2;
		}
	}
	return ImageLayer;
    }

    /**
     * Triggers the shared decode when still pending and passes on its -2 failure marker.
     */
    public int IndexInImageLayer() {
	if (_ImageLayerBuffer != null) if (ImageLayer() == -2) return -2;
	return IndexInImageLayer;
    }

    public boolean holdsG4CompressedBinaryImage() {
	if (Compression != G4_COMPRESSION_TAG) return false;
	return true;
    }

    public boolean holdsUncompressedData() {
	if (Compression != NO_COMPRESSION_TAG) return false;
	return true;
    }

    public boolean holdsJPEG() {
	if (Compression != JPEG_COMPRESSION_TAG) return false;
	return true;
    }

    /**
     * True for either tokenizing compression value.
     */
    public boolean holdsPosBlock() {
	if (!holdsPosBlock_lossless() && !holdsPosBlock_lossy()) return false;
	return true;
    }

    public boolean holdsPosBlock_lossless() {
	if (Compression != LOSSLESS_TOKENIZING_COMPRESSION_TAG) return false;
	return true;
    }

    public boolean holdsPosBlock_lossy() {
	if (Compression != LOSSY_TOKENIZING_COMPRESSION_TAG) return false;
	return true;
    }

    /**
     * Lists only fields that have been set. Calling the resolution and position accessors decodes
     * their pending buffers as a side effect, but strip tables are printed only if already
     * decoded, because the fields are read directly.
     */
    public String toString()
    {

	String str = new String();

	if (ImageWidth != TIFF_INVALIDVAL) {
		str += "Image Width " + ImageWidth + "\n";
	}
	if (ImageLength != TIFF_INVALIDVAL){
		str += "Image Length " + ImageLength + "\n";
	}
	if (Compression != TIFF_INVALIDVAL){
		str += "Compression " + Compression + "\n";
	}
	if (PhotometricInterpretation != TIFF_INVALIDVAL){
		str += "Photomentric Interpretation " + PhotometricInterpretation + "\n";
	}
	if (StripOffsets != null){
		str += "Strip Offsets: ";
		for (int i = 0; i < numStripOffsets; i++ ) str += StripOffsets[i] + " ";
		str += "\n";
	}
	if (RowsPerStrip != TIFF_INVALIDVAL) {
		str += "Rows Per Strip " + RowsPerStrip + "\n";
	}
	if (StripByteCounts != null){
		str += "Strip Byte Counts: ";
		for(int i = 0; i < numStripOffsets; i++ ) str += StripByteCounts[i] + " ";
		str += "\n";
	}
	if (XResolution() != null){
		str += "X resolution " + XResolution() + "\n";
	}
	if (YResolution() != null){
		str += "Y resolution " + YResolution() + "\n";
	}
	if (ResolutionUnit != TIFF_INVALIDVAL) {
		str += "Resolution Unit " + ResolutionUnit + "\n";
	}
	XPosition(); YPosition();	// reads delayed positions, as XResolution() does
	if (_x_position != TIFF_INVALIDVAL) {
		str += "X Position " + _x_position + "\n";
	}
	if (_y_position != TIFF_INVALIDVAL) {
		str += "Y Position " + _y_position + "\n";
	}
	if (sub_ifd_offsets != null) {
		int n = sub_ifd_offsets.length;
		for(int i=0; i<n; i++)
			str += "sub_ifd offset "+sub_ifd_offsets[i]+"\n";
	}
	return str;
	}


  // returns false for unrecognized tags, unknown types and the ImageLayer tag; true otherwise
    protected boolean _read_entry(Entry entry, TIFFFile tiff_file) throws IOException, TIFFException {
	try {
	switch (entry.Tag) {
	    case SUB_IFD:
			// A zero-count SUB_IFD is skipped and still counts as recognized.
			if (entry.Count == 0) break;
			if (!isValidEntryCount(entry.Count))
				throw new IOException( "subIFD with Count " +entry.Count);
	      	Object subs = GetValue(entry, vt_l, tiff_file, val_ret_is_delayed_buffer);
		// Unlike the other buffered tags, sub-IFD offsets are decoded right away, so that
		// getSubIFDOffsets can return them.
		sub_ifd_offsets = val_ret_is_delayed_buffer[0] ? read_int_array((DelayedBuffer) subs, LONG) : (int []) subs;
		if (sub_ifd_offsets == null) throw new IOException("subIFD offsets unreadable");
		break;

	    case X_RESOLUTION:
			if (!isValidEntryCount(entry.Count))
				throw new IOException();
			// RATIONAL values are always returned as DelayedBuffer by GetValue, so this cast
			// matches; decoding waits for XResolution().
			_XResbuffer = (DelayedBuffer) GetValue(entry, vt_r, tiff_file, val_ret_is_delayed_buffer);
		break;
	    case Y_RESOLUTION:
			if (!isValidEntryCount(entry.Count))
				throw new IOException();
			_YResbuffer = (DelayedBuffer) GetValue(entry, vt_r, tiff_file, val_ret_is_delayed_buffer);;
		break;

	    case IMAGE_WIDTH:
		if (!isValidEntryCount(entry.Count))
			throw new IOException();
	      	// Only the first value is kept.
	      	ImageWidth = ((int [])GetValue(entry, vt_ls, tiff_file, val_ret_is_delayed_buffer))[0];
		break;
	    case IMAGE_LENGTH:			// S or L
		if (!isValidEntryCount(entry.Count))
			throw new IOException();
	      	ImageLength = ((int [])GetValue(entry,vt_ls, tiff_file, val_ret_is_delayed_buffer))[0];
		break;
	    case COMPRESSION:
		if (!isValidEntryCount(entry.Count))
			throw new IOException();
	      	Compression = ((int [])GetValue(entry,vt_s, tiff_file, val_ret_is_delayed_buffer))[0];
		break;
	    case PHOTOMETRIC_INTERPRETATION:
		if (!isValidEntryCount(entry.Count)) throw new IOException();
	      	PhotometricInterpretation = ((int [])GetValue(entry,vt_s, tiff_file, val_ret_is_delayed_buffer))[0];
		break;
	    case ROWS_PER_STRIP:
	    // Tile length is stored as rows per strip, so tiles are handled as strips.
	    case TILE_LENGTH:
		if (!isValidEntryCount(entry.Count)) throw new IOException();
	      	RowsPerStrip = ((int [])GetValue(entry, vt_ls, tiff_file, val_ret_is_delayed_buffer))[0];
		break;
	    case TILE_WIDTH:
	     	if (!isValidEntryCount(entry.Count)) throw new IOException();
		// A tile must span the full image width. This relies on IMAGE_WIDTH (0x100) having been
		// read first, which holds because TIFF entries are sorted by tag and 0x142 comes later.
		if (ImageWidth != ((int [])GetValue(entry, vt_ls, tiff_file, val_ret_is_delayed_buffer))[0])
			throw new IOException();
		break;
	    case RESOLUTION_UNIT:
		if (!isValidEntryCount(entry.Count)) throw new IOException();
	      	ResolutionUnit = ((int [])GetValue(entry,vt_s, tiff_file, val_ret_is_delayed_buffer))[0];
		break;
	    case IMAGE_LAYER:
		if (!isValidEntryCount(entry.Count)) throw new IOException();
			// Needs two values: a SHORT pair arrives inline, a LONG pair as a buffer for
			// ImageLayer() to decode. The values are stored, yet the method still returns false.
			Object val = GetValue(entry, vt_ls, tiff_file, val_ret_is_delayed_buffer);
			if (val_ret_is_delayed_buffer[0]) {
				_ImageLayerBuffer = (DelayedBuffer)val;
				ImageLayer = TIFF_INVALIDVAL;
				IndexInImageLayer = TIFF_INVALIDVAL;
			}
			else {
				int [] vals = (int [])val;
				ImageLayer = vals[0];
				IndexInImageLayer = vals[1];
			}
		return false;
	    case TILE_OFFSETS:
	    case STRIP_OFFSETS:
			// Tile offsets share the strip storage; the Type is kept so the buffer can later be
			// decoded at the right element width.
			val = GetValue(entry, vt_ls, tiff_file, val_ret_is_delayed_buffer);
			_StripOffsetsType = entry.Type;
			if (val_ret_is_delayed_buffer[0])
				_StripOffsetsBuffer = (DelayedBuffer) val;
			else
				StripOffsets = (int [])val;
			numStripOffsets = entry.Count; break;
	    case TILE_BYTE_COUNTS:
	    // No explicit count check here, but GetValue still rejects a Count under 1.
	    case STRIP_BYTE_COUNTS: {
				val = GetValue(entry, vt_ls, tiff_file, val_ret_is_delayed_buffer);
				_StripByteCountsType = entry.Type;
				if (val_ret_is_delayed_buffer[0])
					_StripByteCountsBuffer = (DelayedBuffer) val;
				else
					StripByteCounts = (int [])val;
		} break;
	    case JPEG_INTERCHANGE_FORMAT:
		if (!isValidEntryCount(entry.Count)) throw new IOException();
	      	JpegInterchangeFormat = ((int [])GetValue(entry, vt_l, tiff_file, val_ret_is_delayed_buffer))[0];
		break;
	    case JPEG_INTERCHANGE_FORMAT_LENGTH:
		if (!isValidEntryCount(entry.Count))
			throw new IOException();
	      	JpegInterchangeFormatLength = ((int [])GetValue(entry, vt_l, tiff_file, val_ret_is_delayed_buffer))[0];
		break;
	    case X_POSITION:
		if (!isValidEntryCount(entry.Count)) throw new IOException();
	      	_XPosbuffer = (DelayedBuffer) GetValue(entry, vt_r, tiff_file, val_ret_is_delayed_buffer);; break;
	    case Y_POSITION:
		if (!isValidEntryCount(entry.Count)) throw new IOException();
	      	_YPosbuffer = (DelayedBuffer) GetValue(entry, vt_r, tiff_file, val_ret_is_delayed_buffer);; break;
	    // The annotation entry is copied as is, with no value read from the file.
	    case ANNOTATIONOFFSETS:
		annotEntry = new Entry();
		annotEntry.Offset = entry.Offset;
		annotEntry.Tag = entry.Tag;
		annotEntry.Type = entry.Type;
		annotEntry.Count = entry.Count;
		annotEntry.Value = entry.Value;
		break;
	    // Unrecognized tags are ignored and reported as false.
	    default: return false;
	} } catch (TIFFException e) {
        // An unknown entry type makes the entry count as unrecognized rather than failing the
        // whole directory.
        if (e.TypeUnknown) {
            return false;
        }
        else throw e;
    }
	return true;
    }
}
