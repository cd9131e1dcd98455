/*
 * Reads bit fields most significant bit first from a byte array, starting at a given offset, and
 * builds a variable-length integer on top of those reads.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

/*
 * A bit reader over a byte buffer (not a disk file), used by the
 * tokenized compression decoder.
 */

class Bitfile {
    byte[] buffer;
    byte bytebuf;
    int bitsinbuf;
    int offset;

    Bitfile(byte buf[], int off) {
	buffer = buf;
	bytebuf = 0;
	bitsinbuf = 0;
	offset = off;
    }

    /**
     * Pulls whole bytes into bytebuf as needed; for example, readCode(3) on a fresh reader loads
     * one byte, returns its top three bits and keeps five.
     */
    int readCode(int nbits) {
	int code = 0;
	
	while (nbits > 0) {
	    if (bitsinbuf >= nbits) {
		code |= (bytebuf>>(bitsinbuf-nbits)&((1<<nbits)-1));
		bitsinbuf -= nbits;
		nbits = 0;
	    }
	    else {
		if (bitsinbuf > 0) {
		    code |= ((bytebuf&((1<<bitsinbuf)-1))<<
			     (nbits-bitsinbuf));
		    nbits -= bitsinbuf;
		}
		bytebuf = buffer[offset++];
		bitsinbuf = 8;
	    }
	}
	return(code);
    }

    int readValue() {
	int code;

	// Prefix 0 gives a 7-bit value 0..127; prefix 10 gives 10 bits plus 0x80, so 128..1151; prefix
	// 11 gives 15 bits, and a value below 0x400 takes 22 more low bits.
	if (readCode(1) == 0) {
	    code = readCode(7);
	}
	else if (readCode(1) == 0) {
	    code = readCode(10);
	    code += 0x80;
	}
	else {
	    code = readCode(15);
	    if (code < 0x400) {
		code<<=22;
		code += readCode(22);
	    }
	}
	return(code);
    }

    /**
     * Drops any leftover bits, so the next read starts at the next byte boundary.
     */
    void flush() {
	bitsinbuf = 0;
	bytebuf = 0;
    }

    int getOffset() {
	return offset;
    }

    void setOffset(int off) {
	bitsinbuf = 0;
	offset = off;
    }
}
