package COM.cymelia.digipaper.applet.xiff.page_info;

import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.IFDInfo;
import COM.cymelia.digipaper.applet.xiff.ifd_info.tc.IFDInfoPosBlock;
import COM.cymelia.digipaper.util.Bid;
import COM.cymelia.digipaper.util.adt.SynchronousCaucusMember;

import java.util.Enumeration;
import java.util.Vector;

public class PageInfoStraightDigipaper_getter implements SynchronousCaucusMember {

    /**
     * Claims to an Object holding a Vector of IFDInfo.  It's a
     * special PageInfoStraightDigipaper if at least one of the
     * IFDs holds a position block.
     */
    protected boolean wantToClaimThisObject (Vector v_TopLevelXIFFFile)
	{
	    // Stops at the first position block found; an empty vector gives false.
	    Enumeration e = v_TopLevelXIFFFile.elements();
	    while (e.hasMoreElements()) {
		IFDInfo this_ifd_info = (IFDInfo)e.nextElement();
		IFD this_ifd = this_ifd_info.getIFD();
		
		if (this_ifd.holdsPosBlock())
		    return true;
	    }

	    return false;
	}

    public Bid claimToThisObject (Bid b, Object holding_a_vector_of_tc_ifd_infos) {
	// Bid is 40 when any IFD holds a position block, otherwise 0.
	int score = 0;
	Vector v = (Vector)holding_a_vector_of_tc_ifd_infos;
	
	if (wantToClaimThisObject(v))
	    score = 40;

	return new Bid(score);
    }

    /**
     * Returns a PageInfoStraightDigipaper
     * @param holding_a_vector_of_tc_ifd_infos the Vector containing all the
     * IFD parts
     */
    public Object getObject(Object holding_a_vector_of_tc_ifd_infos) {
	// Stays null when no IFD holds a position block, and is passed on as null.
	IFDInfoPosBlock pos_block = null;
	Vector jpegs_from_subifds = new Vector();
	Vector residuals = new Vector();
	
	Vector v = (Vector)holding_a_vector_of_tc_ifd_infos;
	Enumeration e = v.elements();
	while (e.hasMoreElements()) {
	    IFDInfo this_ifd_info = (IFDInfo)e.nextElement();
	    IFD this_ifd = this_ifd_info.getIFD();

	    // The tests run in this order, so each IFD lands in at most one place. A position block is
	    // never also filed as JPEG or residual. IFDs matching none of the four tests are dropped.
	    if (this_ifd.holdsPosBlock()) {
		// Relies on an IFDInfo whose IFD holds a position block being an IFDInfoPosBlock.
		pos_block = (IFDInfoPosBlock)this_ifd_info;
	    } else if (this_ifd.holdsJPEG()) {
		jpegs_from_subifds.addElement(this_ifd_info);
	    } else if (this_ifd.holdsG4CompressedBinaryImage()) {
		// G4 binary images and uncompressed data both become residuals, kept in vector order.
		residuals.addElement(this_ifd_info);
	    } else if (this_ifd.holdsUncompressedData()) {
		residuals.addElement(this_ifd_info);
	    }
	}

	// If there's more than one pos block in v, the last one is used.
	return new PageInfoStraightDigipaper(pos_block, jpegs_from_subifds, residuals);
    }
}
