package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

import COM.cymelia.digipaper.applet.WJRim.MalformedTKPException;
import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.util.Bid;
import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.adt.SynchronousCaucusMember;

import java.io.IOException;
import java.util.Enumeration;

/** 

	Bids on requests of type RequestForIFDInfoPosBlock, favouring
	those with no extension tag information and a gray token decoder.

	Object created by this Recipient_getter is of type IFDInfoPosBlockGray.
 */

public class IFDInfoPosBlockGray_getter 	implements SynchronousCaucusMember {

	protected static DebugInfoPrinter dbg = 
		new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
	
	/**
		Figures out if extension tags are present and
		whether the token decoder is gray.
	 */

	public Bid claimToThisObject(Bid highest_so_far, Object maybe_mine) {

		// Any object that is not a RequestForIFDInfoPosBlock throws ClassCastException here.
		RequestForIFDInfoPosBlock request = 
			(RequestForIFDInfoPosBlock) maybe_mine;
		Enumeration e = request.getExtensionTags();

		// Possible bids: gray with no tags 35, gray with tags 25, non-gray with no tags 10,
		// non-gray with tags 0. Against the monochrome getter's 5 or 35, the gray getter wins
		// whenever iAmGray is set.
		int bid = 10;

		if (e.hasMoreElements()) {
			bid -= 10;
		}
		
		if (request.tokDec.iAmGray) {
			bid += 25;
		}
		

		dbg.dprint("IFDInfoPosBlockGray_getter::claimToThisObject() " +
				   "ends (bid == " + bid + ").",
				   dbg.DBUG_CONTROL_VERBOSE);


		return new Bid(bid);
	}


	public Object getObject(Object for_this_object) {
		IFDInfoPosBlockGray newchunk = null;
		RequestForIFDInfoPosBlock request = 
			(RequestForIFDInfoPosBlock) for_this_object;
		IFD ifd = request.ifd;

		try {
			newchunk = new IFDInfoPosBlockGray(
								ifd,
								request.buffer,
								request.offset,
								request.length,
								request.pb_size,
								ifd.XPosition(),
								ifd.YPosition(),
								ifd.ImageWidth,
								ifd.ImageLength,
								request.tokDec,
								request.xiff_file,
								request.url);
		}
		catch(MalformedTKPException e) {
		}
		catch(IOException e) {
		}

		// Null when the constructor throws MalformedTKPException or IOException.
		return newchunk;
	
	}
}
