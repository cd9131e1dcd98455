/*
 * Builds Huffman tree nodes that compare by total value, with index breaking ties. A depth walk
 * records a code length on each node, and dup makes a shallow copy.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

import COM.cymelia.digipaper.util.Comparable;

// Huffman tree node, ordered by total value and then by index.
class htree implements Comparable, Cloneable {
    htree zero, one;
    int totval;
    int index;
    int forwarding;
    int codelen;

    htree(int totval, int index) {
	this.totval = totval;
	forwarding = this.index = index;
    }

    /**
     * Each child gets its parent's length plus one, so calling this with 0 on the root sets every
     * node's length to its depth.
     */
    void assignlengths(int codelen) {
	this.codelen = codelen;
	if(zero != null) {
	    zero.assignlengths(this.codelen + 1);
	}
	if(one != null) {
	    one.assignlengths(this.codelen + 1);
	}
    }

    public boolean gtThan(Comparable t2) {
	htree t2_u = (htree)t2;
			
	if(totval > t2_u.totval) {
	    return true;
	} else if(totval == t2_u.totval) {
	    return index > t2_u.index;
	} else {
	    return false;
	}
    }

    /**
     * The copy shares its zero and one subtrees with the original.
     */
    public htree dup() {
	htree t2 = new htree(this.totval, this.index);
	t2.zero = zero;
	t2.one = one;
	t2.forwarding = forwarding;
	t2.codelen = codelen;
	return t2;
    }
}
