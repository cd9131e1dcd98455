package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

import COM.cymelia.digipaper.util.adt.PriQ;

/**
 * Routines to build and use Huffman Binary Trees for generating a set of 
 * codes for various combining functions like compression.
 *
 */

public class Huffman {
    /**
    * When passed an array of weights, creates an array of codes to go with
    * the weights.  The codes will be shortest for the elements with the
    * highest weights.
    *
    * @param weight_array an array of integers for which codes will be
    * generated.
    *
    * @param firstCodes the returned first code for each bit length.
    * @param tokenIndex the returned codes.
    *
    * @return the minimum code length;
    */
    static int createCodes(int weight_array[], int firstCodes[],
		int tokenIndex[][]) {

	int end, parent, lchild, rchild;
	htree first, second;
	PriQ orphans = new PriQ();   // empty priority Q

	end = weight_array.length;
        htree[] size_array = new htree[end*2]; // make double size

	for (int i=0; i<end; i++) {
	    size_array[i] = new htree(weight_array[i], i);
	    orphans.add(size_array[i]);
	}
	parent = end;    // now handle the rest of the tree nodes
	for (int k = end; k != 1; k--) {
	    first = (htree) orphans.first();
	    orphans.removeFirst();
	    second = (htree) orphans.first();
	    if (second == null) break;
	    orphans.removeFirst();
	    if (first.index < second.index)
	        {lchild = first.index; rchild = second.index; }
	    else { lchild = second.index; rchild = first.index;}
	    // The merge reuses the lower-indexed child's slot: its contents move to parent and the
	    // slot becomes the internal node.
	    size_array[parent] = size_array[lchild].dup();
	    if (size_array[parent].zero == null)
	    	size_array[size_array[parent].index].forwarding = parent;
	    size_array[lchild].zero = size_array[parent];
	    size_array[lchild].one = size_array[rchild];
	    size_array[lchild].totval =
	    	first.totval +
	    	second.totval;
	    orphans.add(size_array[lchild]); // add to queue
	    parent++;
	}
	size_array[0].assignlengths(0);
	int lengths[] = new int[32];
	for (int k = 0; k < 32; k++) {
		lengths[k] = 0;
	}
	for (int k = 0; k < parent; k++) { // count the leaves of each code length
	    if (size_array[k].zero == null) {
		lengths[size_array[k].codelen]++;
	    }
	}
	firstCodes[31] = 0;
	for (int k = 30; k >= 0; k--) {
	    // Canonical first codes, from the longest length down: one 1-bit and two 2-bit codes give
	    // firstCodes[2]=0 and firstCodes[1]=(0+2)/2=1, so codes 1, 00, 01.
	    firstCodes[k] = (firstCodes[k+1]+lengths[k+1])/2;
	}
	for (int k = 0; k < 32; k++) {
		tokenIndex[k] = new int[lengths[k]];
		// The counts are reset to serve as fill positions within each length.
		lengths[k] = 0;
	}
	for (int k = 0; k < end; k++) {
		int curlen = 
			size_array[size_array[k].forwarding].codelen;
		tokenIndex[curlen][lengths[curlen]++] = k;
	}
	int k;
	// The shortest used length is where decoding starts; 32 means no lengths are used.
	for (k = 0; k < 32; k++) {
		if (lengths[k] > 0) break;
	}
	return(k);
    }


    /**
     * Builds the same tables as createCodes from known code lengths; lengths must hold the count
     * per length and ends holding them again.
     */
    static int huffBuildDecodeTables(int wtarray[],
		int lengths[], int firstCodes[], int tokenIndex[][]) {
	firstCodes[31] = 0;
	for (int k = 30; k >= 0; k--) {
	    firstCodes[k] = (firstCodes[k+1]+lengths[k+1])/2;
	}
	for (int k = 0; k < 32; k++) {
		tokenIndex[k] = new int[lengths[k]];
		lengths[k] = 0;
	}
	int end = wtarray.length;
	for (int k = 0; k < end; k++) {
		int curlen = 
			wtarray[k];
		tokenIndex[curlen][lengths[curlen]++] = k;
	}
	int k;
	for (k = 0; k < 32; k++) {
		if (lengths[k] > 0) break;
	}
	return(k);
    }

}
