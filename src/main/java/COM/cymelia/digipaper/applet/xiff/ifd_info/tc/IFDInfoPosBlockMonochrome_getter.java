package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

import COM.cymelia.digipaper.applet.WJRim.MalformedTKPException;
import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.util.Bid;
import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.adt.SynchronousCaucusMember;

import java.io.IOException;
import java.util.Enumeration;

/** 

	Matches any request dealing with a position block
	for which there is no extension tag information.

	Object created by this Recipient_getter is of type IFDInfoPosBlock.
	We must also give way to grays if iAmGray is set.
 */

public class IFDInfoPosBlockMonochrome_getter 	implements SynchronousCaucusMember {

	protected static DebugInfoPrinter dbg = 
		new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

	public Bid claimToThisObject(Bid highest_so_far, Object maybe_mine) {

		RequestForIFDInfoPosBlock request = 
			(RequestForIFDInfoPosBlock) maybe_mine;
		Enumeration e = request.getExtensionTags();

		// Bids 35 only when there are no extension tags and the decoder is not gray. Otherwise it
		// bids 5, which loses to the gray getter's 35 or 25 whenever iAmGray is set.
		int bid = 0;

		if (e.hasMoreElements()) {
			bid = 5;
		}
		else {
			if (request.tokDec.iAmGray) {
				bid = 5;
			}
			else {
				bid = 35;
			}
		}
		
		dbg.dprint("IFDInfoPosBlockMonochrome_getter::claimToThisObject() " +
				   "ends (bid == " + bid + ").",
				   dbg.DBUG_CONTROL_VERBOSE);


		return new Bid(bid);
	}


	public Object getObject(Object for_this_object) {
		IFDInfoPosBlock newchunk = null;
		RequestForIFDInfoPosBlock request = 
			(RequestForIFDInfoPosBlock) for_this_object;
		IFD ifd = request.ifd;

		try {
			newchunk = new IFDInfoPosBlock(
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
