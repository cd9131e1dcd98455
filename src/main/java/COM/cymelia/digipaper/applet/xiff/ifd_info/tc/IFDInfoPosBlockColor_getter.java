package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

import COM.cymelia.digipaper.applet.WJRim.MalformedTKPException;
import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.util.Bid;
import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.adt.SynchronousCaucusMember;

import java.io.IOException;
import java.util.Enumeration;

/** 

	Bids on requests of type RequestForIFDInfoPosBlock whose
	position block has at least one extension tag, favouring
	those where COLOR_EXT_TAG is the only such tag. 

	Object created by this Recipient_getter is of type IFDInfoPosBlockColor.
 */

public class IFDInfoPosBlockColor_getter 
	implements SynchronousCaucusMember {

	protected static DebugInfoPrinter dbg = 
		new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
	
	/**
		Figures out whether extension tags are present, and if
		so whether they are COLOR_EXT_TAG.
	 */

	public Bid claimToThisObject(Bid highest_so_far, Object maybe_mine) {

		// The caller must pass a RequestForIFDInfoPosBlock; any other object makes this cast throw
		// ClassCastException.
		RequestForIFDInfoPosBlock request = 
			(RequestForIFDInfoPosBlock) maybe_mine;
		Enumeration e = request.getExtensionTags();

		int bid = 0;
		boolean hit = false;


		// if no extension tags, then no request
		// (we're looking for *color* block, remember?)

		if (! e.hasMoreElements() ) {
			// With no extension tags the bid is always 0.
			return new Bid(0);
		}

		// Are they all color tokens?

		// keep one thing in mind: there might be
		// more than one color token!!!!!


		if (request.tokDec.iAmGray) {
			// A gray decoder starts 30 down, so a gray request with one color tag bids 20 rather
			// than 50.
			bid -= 30;
		}

		while (e.hasMoreElements()) {
			Integer extTag = (Integer) e.nextElement();

			if ( extTag.intValue() ==
				 IFDInfoPosBlockColor.COLOR_EXT_TAG ) {

				// lower the bid if another colortag has been seen
				if (hit) {
					// Each extra color tag costs 3, so two color tags bid 47 and three bid 44.
					bid -= 3;
				}
				else {
					hit = true;

					bid += 50;
				}
			}
			else {
				// Each non-color tag costs 5; one color tag plus one other tag bids 45.
				bid -= 5;
			}
		}
		
		// Negative totals are clamped to 0, e.g. a gray request with only non-color tags.
		if (bid < 0) {
			bid = 0;
		}

		dbg.dprint("IFDInfoPosBlockColor_getter::claimToThisObject() " +
				   "ends (bid == " + bid + ").",
				   dbg.DBUG_CONTROL_VERBOSE);

		return new Bid(bid);
	}


	public Object getObject(Object for_this_object) {
		IFDInfoPosBlockColor newchunk = null;

		RequestForIFDInfoPosBlock request = 
			(RequestForIFDInfoPosBlock) for_this_object;
		IFD ifd = request.ifd;

		try {

			
			newchunk = new IFDInfoPosBlockColor(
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

		// Null when the constructor throws MalformedTKPException or IOException; both are
		// swallowed here.
		return newchunk;
	
	}
}
