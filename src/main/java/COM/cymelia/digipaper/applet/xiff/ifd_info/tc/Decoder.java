/*
 * Walks a state table over a Bitfile to decode one integer per call, with ENDMAGIC marking the
 * end.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

/*
 * Decodes values from a bit stream using a table-driven state machine.
 */
class Decoder {
    byte nbits[];
    byte outstate[];
    short offset[];

    static final int ENDMAGIC = 100000;

    Decoder(byte nb[], byte ostate[], short off[]) {
	nbits = nb;
	outstate = ostate;
	offset = off;
    }
	
    /**
     * A state with nonzero outstate reads nbits bits and jumps to outstate plus that value. A
     * state with outstate 0 ends the walk: negative nbits with offset 0 gives ENDMAGIC, other
     * negative nbits add or subtract readValue, positive nbits add readCode, and zero returns
     * offset. For example, a final state with nbits 3, offset 10 and bits 101 returns 15.
     */
    int readEncoded(Bitfile bufr) {
	int state = 0;
	int v;
	
	while (true) {
	    int nbitsval = nbits[state];
	    int outstateval = outstate[state];
	    int offsetval = offset[state];
	    if (outstateval == 0) {
		if (nbitsval < 0) {
		    if (offsetval == 0) {
			return ENDMAGIC;
		    }
		    else if (offsetval > 0) {
			v = bufr.readValue();
			return offsetval+v;
		    }
		    else {
			v = bufr.readValue();
			return offsetval - v;
		    }
		}
		else if (nbitsval > 0) {
		    v = bufr.readCode(nbitsval);
		    return(offsetval+v);
		}
		else {
		    return(offsetval);
		}
	    }
	    v = bufr.readCode(nbitsval);
	    state = outstateval+v;
	}
    }
}
