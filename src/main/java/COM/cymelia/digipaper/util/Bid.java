package COM.cymelia.digipaper.util;

// **************************************************************************
// *************************  LOCAL CLASS  **********************************
// **************************************************************************

/**
 *  A class family in support of various caucusing algorithms.
 */
public class Bid implements Comparable {

	/**
	 * Only this byte decides a bid's rank; data rides along and is never compared.
	 */
	protected byte   bid;
	protected Object data;
  
	public Bid(byte b, Object d) {

		bid  = b;
		data = d;

	}

	public Bid(byte b) { this(b, null); }
	/**
	 * Values outside -128..127 wrap in the cast, so 200 becomes -56 and loses to 0.
	 */
	public Bid(int  i) { this((byte)i, null); }

	/**
	 * Zero is the starting bid in a caucus, so a member must bid at least 1 to win.
	 */
	public Bid() { this((byte)0, null); }

	/**
	 *  Bids are all byte-level.   Among a set of bids, that bid with the
	 *  greatest byte value wins.   The data that is attached to the bid
	 *  does not affect its interpretation.
	 */
	public boolean gtThan(Comparable other) {

		// Strictly greater: an equal bid does not win. other must be a Bid, or the cast throws
		// ClassCastException.
		if(bid > ((Bid)other).bid) return true;
		else                       return false;

	}

	public byte byteValue() { return bid; }

	public Object getData() { return data; } 

}


// **************************************************************************
