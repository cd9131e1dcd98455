/*
 * Bids on IFDs: 50 for those whose holdsPosBlock() is true, 0 otherwise. For a winning IFD it
 * builds a getter that shares this producer's file, getter caucus and URL.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.applet.xiff.ifd_info.IFDInfo_getter_producer;
import COM.cymelia.digipaper.util.Bid;
import COM.cymelia.digipaper.util.CanGetObjects;
import COM.cymelia.digipaper.util.adt.SynchronousCaucus;

import java.net.URL;

/**
 * Makes IFDInfoPosBlock_getter objects for IFDs holding position blocks.
 */

public class IFDInfoPosBlock_getter_producer 
	extends IFDInfo_getter_producer {

	protected XIFFFile xiff_file;
	protected SynchronousCaucus dp_getters;
	protected URL url;

	/**
	Constructor.
	*/

	public IFDInfoPosBlock_getter_producer(XIFFFile xiff_file, 
								  SynchronousCaucus dp_getters,
								  URL url)
	{
		
		this.xiff_file = xiff_file;
		this.dp_getters = dp_getters;
		this.url = url;
	}


	protected boolean wantToClaimThisIFD(IFD ifd) {
		return ifd.holdsPosBlock();
	}

	
	public Bid claimToThisObject(Bid highest_so_far, Object maybe_mine) {
		int bid;

		if ( wantToClaimThisIFD( (IFD) maybe_mine) )
			bid = 50;
		else
			bid = 0;
		
		return new Bid(bid);
	}

	/** Got a good bid. making a getter for the position block. */

	public CanGetObjects newGetter(Object for_this_object) {

		// Each getter's name carries a number from getNextThreadId.
		return new IFDInfoPosBlock_getter(xiff_file,
"IFDInfoPosBlock_getter #"
					  + getNextThreadId(),
dp_getters,	
url
							  );

	}
}
