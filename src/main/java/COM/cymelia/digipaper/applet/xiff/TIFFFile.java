/*
 * Reads the header and image file directories of a TIFF file through a RangeAccessFile, decoding
 * integers in the byte order the header declares. The constructor checks the byte-order mark,
 * magic number and first IFD offset. ReadIFD decodes the entries and hands each to the IFD, then
 * stores the following IFD's offset, so repeated ReadNextIFD calls walk the chain. The byte-order
 * helpers depend on _big_endian, which the constructor sets before any multi-byte read other than
 * the mark itself.
 */
package COM.cymelia.digipaper.applet.xiff;

import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.io.IOException;

public class TIFFFile {

    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

    public RangeAccessFile RAFile;

    /**
     * Starts as the first IFD offset from the header; each ReadIFD call replaces it with the
     * offset that follows that IFD.
     */
    protected int _offset_to_next_ifd;
    boolean _big_endian;

    final int TIFF_MAGICNUM = 42;
    final int TIFF_BIGENDIAN = 0x4d4d;
    final int TIFF_LITTLEENDIAN = 0x4949;
    final int TIFF_HEADERSIZE = 8;

    final int TIFF_MINVALIDIFDENTRIES = 1;


    /**
     * Bytes 0x12 0x34 give 0x1234 in big-endian mode and 0x3412 in little-endian mode; the masks
     * undo Java's sign extension, so the result is 0..65535.
     */
    public int GetShort(byte[] buf, int offset)
    {
	if (_big_endian)	{
	    return (((buf[offset] << 8) & 0xff00) | 
		    (buf[offset + 1] & 0xff));
	}
	else {
	    return ((buf[offset] & 0xff) | 
		    ((buf[offset + 1] << 8) & 0xff00));
	}
    }

    /**
     * Returns a signed int, so a stored value with the top bit set comes out negative.
     */
    public int GetLong(byte[] buf, int offset)
    {
	if (_big_endian) {
	    return (((buf[offset] << 24) & 0xff000000) |
		    ((buf[offset + 1] << 16) & 0xff0000) |
		    ((buf[offset + 2] << 8) & 0xff00) |	
		    (buf[offset + 3] & 0xff));
	}
	else {
	    return ((buf[offset] & 0xff) |
		    ((buf[offset + 1] << 8) & 0xff00) |
		    ((buf[offset + 2] << 16) & 0xff0000) |
		    ((buf[offset + 3] << 24) & 0xff000000));
	}
    }

    /**
     * Inverse of GetShort: only the low 16 bits of data are written, in the file's byte order.
     */
    public void PutShort(byte[] buf,
			 int offset,
			 int data)
    {
	if (_big_endian) {
	    buf[offset] = (byte) ((data & 0xff00) >> 8);
	    buf[offset + 1] = (byte) (data & 0xff);
	    }
	else {
	    buf[offset + 1] = (byte) ((data & 0xff00) >> 8);
	    buf[offset] = (byte) (data & 0xff);
	}
    }

    public void PutLong(byte[] buf, 
			int offset,
			int data)
    {
	if (_big_endian) {
	    buf[offset] = (byte) ((data & 0xff000000) >> 24);
	    buf[offset + 1] = (byte) ((data & 0xff0000) >> 16);
	    buf[offset + 2] = (byte) ((data & 0xff00) >> 8);	
	    buf[offset + 3] = (byte) (data & 0xff);
	}
	else {
	    buf[offset + 3] = (byte) ((data & 0xff000000) >> 24);
	    buf[offset + 2] = (byte) ((data & 0xff0000) >> 16);
	    buf[offset + 1] = (byte) ((data & 0xff00) >> 8);	
	    buf[offset] = (byte) (data & 0xff);
	}
    }

    public TIFFFile(RangeAccessFile a_raf) throws IOException, TIFFException
    {
	byte hbuf[];

	RAFile = a_raf;

	hbuf = RAFile.ReadRange(0, TIFF_HEADERSIZE).GetData();

	// The mark is two equal bytes, so GetShort gives the same value before _big_endian is set.
	int magic = GetShort(hbuf, 0);

	if (magic == TIFF_BIGENDIAN) {
	    _big_endian = true;
	} else if (magic == TIFF_LITTLEENDIAN) {
	    _big_endian = false;
	} else {
	    throw(new TIFFException(new StringBuffer().
				    append("TIFF file: Bad Endian mode ").
				    append(magic).
				    toString()));
	}

	magic = GetShort(hbuf, 2);
	if (magic != TIFF_MAGICNUM) {
	    throw(new TIFFException(new StringBuffer().
				    append("TIFF file:Bad magic number ").
				    append(magic).
				    toString()));
	}

	_offset_to_next_ifd = GetLong(hbuf, 4);

	// An offset below 8 would point inside the header itself.
	if (_offset_to_next_ifd < TIFF_HEADERSIZE) {
	    throw(new TIFFException(new StringBuffer().
				    append("TIFF file: Bad Offset ").
				    append(_offset_to_next_ifd).
				    toString()));
	}
    }

    public void ReadNextIFD(IFD ifd) throws IOException, TIFFException
    {
	ReadIFD(_offset_to_next_ifd, ifd);
    }

    public void ReadIFD(int offset, IFD ifd) 
	throws IOException, TIFFException
    {
	Entry entry = new Entry();

	// 18 bytes cover the 2-byte count, the first 12-byte entry and 4 more bytes; for a one-entry
	// IFD those 4 bytes are the next-IFD offset.
	byte fbuf[] = RAFile.ReadRange(offset, 18).GetData();
	int numentries = GetShort(fbuf, 0);

	if (numentries < TIFF_MINVALIDIFDENTRIES) {
	    throw (new TIFFException("TIFF file: 0 Entries in IFD"));
	}

	/* the first read holds the entry count and the first entry;
	 * the remaining entries are read once the second one starts */

	int pos = 2;

	int i;

	for (i = 0 ; i < numentries; i++) {
	    // Entries are 12 bytes each after the 2-byte count, so entry 3 of an IFD at 100 starts at
	    // 100 + 36 + 2 = 138.
	    entry.Offset = offset + i * 12 + 2;

	    entry.Tag = GetShort(fbuf, pos);
	    pos += 2;

	    entry.Type = GetShort(fbuf, pos);
	    pos += 2;

	    // At the second entry the tag and type came from bytes 14..17, so the new buffer starts at
	    // offset + 18, that entry's count field. The (n - 1) * 12 bytes hold the rest of that
	    // entry, the later entries and the 4-byte next-IFD offset, e.g. 8 + 12 + 4 = 24 for n = 3.
	    if (i == 1) {
		int nentries = numentries - 1;
		pos = 0;
		fbuf = RAFile.ReadRange(offset + 18, nentries * 12).GetData();
	    }

	    entry.Count = GetLong(fbuf, pos);
	    pos += 4;

	    // Values that fit the 4-byte field are kept inline: up to 4 BYTE or ASCII bytes, or up to
	    // 2 SHORTs. Larger counts and all other types keep the field as an Integer, which for the
	    // larger counts is the data's file offset.
	    switch (entry.Type) {
	    case IFD.BYTE:
	    case IFD.ASCII:
		if (entry.Count <= 4) {
		    byte[] tmpbuf = new byte[entry.Count];
		    for (int cnt = 0; cnt < entry.Count; cnt++) {
			tmpbuf[cnt] = fbuf[pos + cnt]; 
		    }
		    entry.Value = tmpbuf;
		} else {
		    entry.Value = new Integer(GetLong(fbuf, pos));
		}
		pos += 4;
		break;
	    case IFD.SHORT:
		if (entry.Count <= 2) {
		    int[] intbuf = new int[entry.Count];
		    for (int cnt = 0; cnt < entry.Count; cnt++) {
			intbuf[cnt] = GetShort(fbuf, pos + cnt * 2); 
		    }
		    entry.Value = intbuf;
		} else {
		    entry.Value = new Integer(GetLong(fbuf, pos));
		}
		pos += 4;
		break;
	    default:
		entry.Value = new Integer(GetLong(fbuf, pos));
		pos += 4;
		break;
	    }
	    // The same Entry instance is refilled for every entry and passed each time.
	    ifd._read_entry(entry, this);
	}

	// Records the next-IFD offset on both the IFD and this file, so the next ReadNextIFD reads the
	// following directory.
	ifd.NextIFD = _offset_to_next_ifd = GetLong(fbuf, pos);
    }
}
