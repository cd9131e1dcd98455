/*
 * A canonical Huffman decoder whose tables are built from wtval, an array giving each token's code
 * length; every length must be below 32.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

class ColorDictionary {
    int mFirstCodes[] = new int[32];
    int mTokenIndex[][] = new int[32][];
    int mMinCode;

    ColorDictionary(int wtval[]) {
	final int maxbits = 32;
	int lengths[] = new int[maxbits];
	
	for (int i = 0; i < wtval.length; i++) {
	    lengths[wtval[i]]++;
	}
	mMinCode = Huffman.huffBuildDecodeTables(wtval,
		lengths, mFirstCodes, mTokenIndex);
    }

    int readTokenCode(Bitfile b) {
	int codeum = b.readCode(mMinCode);
	int codelen = mMinCode;

	// Extends the code one bit at a time until it reaches the first code of its length; the
	// remainder then indexes the token.
	while (codeum < mFirstCodes[codelen]) {
	    codeum = (codeum<<1)|b.readCode(1);
	    codelen++;
	}
	return(mTokenIndex[codelen][codeum-mFirstCodes[codelen]]);
    }

}
