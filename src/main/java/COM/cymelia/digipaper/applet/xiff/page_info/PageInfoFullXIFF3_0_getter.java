package COM.cymelia.digipaper.applet.xiff.page_info;

import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.IFDInfo;
import COM.cymelia.digipaper.util.Bid;
import COM.cymelia.digipaper.util.adt.SynchronousCaucusMember;

import java.util.Enumeration;
import java.util.Vector;

public class PageInfoFullXIFF3_0_getter implements SynchronousCaucusMember {

    /**
     * Claims to an Object holding a Vector of IFDInfos.
     *
     * Let the Object claim itself if there is exactly one IFD
     * holding a position block.  This also checks that all the
     * components have at most three different layers. 
     */
    public Bid claimToThisObject (Bid b, Object holding_a_vxiff) {
	// Default bid is 45. One position block lowers it to 35, but a layer number above 2 puts it
	// back to 45. For example, one block and max layer 2 gives 35; one block and layer 3 gives 45;
	// two blocks gives 45.
	int claim = 45;

	Vector v_xifffiles = (Vector)holding_a_vxiff;
	
	Enumeration e = v_xifffiles.elements();
	int how_many_pos_blocks = 0;	
	// An empty vector leaves both counters at 0, so the bid stays 45.
	int max_layer_num = 0;

	while (e.hasMoreElements()) {
	    IFD x = ((IFDInfo)e.nextElement()).getIFD();

	    if (x.holdsPosBlock())
		how_many_pos_blocks++;
	    int this_num = x.ImageLayer();
	    if (this_num > max_layer_num)
		max_layer_num = this_num;
	}

	if (how_many_pos_blocks == 1)
	    claim = 35;
	if (max_layer_num > 2)
	    claim = 45;

	return new Bid(claim);
    }

    /**
     * Returns the IFDInfo corresponding to the primary ifd.
     * If there is none, returns null.
     */
    IFDInfo find_ifdinfo_for_primary_ifd(Vector v) {
	int sz = v.size();
	int i;
	// The first primary IFD in vector order wins; any later primary is ignored.
	for (i = 0; i < sz; i++) {
	    IFDInfo ci = (IFDInfo)v.elementAt(i);
	    IFD c_if = ci.getIFD();
	    if (c_if.isPrimary())
		return ci;
	}
	return null;
    }

    /**
     * Returns a PageInfoFullXIFF3_0
     */
    public Object getObject(Object holding_vector_of_XIFFFile) {
	Vector v = (Vector)holding_vector_of_XIFFFile;
	// primary_tc is null when no IFD is primary, and is passed on as null.
	IFDInfo primary_tc = find_ifdinfo_for_primary_ifd(v);
	return new PageInfoFullXIFF3_0(v,primary_tc);
    }
}
