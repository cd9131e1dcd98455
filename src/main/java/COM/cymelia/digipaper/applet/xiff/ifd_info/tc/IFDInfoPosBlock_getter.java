/*
 * Reads a position block's bytes from its IFD, parses the header and token ids, and records the
 * extension tags into a request. The request goes to dp_getters, whose members bid to decide which
 * position-block type is built. run reports either that block or an error IFDInfo to the
 * recipient.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

import COM.cymelia.digipaper.applet.xiff.IFDInfo;
import COM.cymelia.digipaper.applet.xiff.XIFFException;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.applet.xiff.ifd_info.IFDInfo_getter;
import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.adt.SynchronousCaucus;

import java.io.IOException;
import java.net.URL;

/**
 * Reads a position block and hands it to the recipient.
 */

public class IFDInfoPosBlock_getter extends IFDInfo_getter {

	protected static DebugInfoPrinter dbg = 
		new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
	
	protected SynchronousCaucus dp_getters;
	protected URL url;

	/**
	Constructor.
	*/

	public IFDInfoPosBlock_getter(XIFFFile xiff_file, 
			 String name, 
			 SynchronousCaucus dp_getters,
			 URL url)
	{
		super(xiff_file, name);
		this.dp_getters = dp_getters;		
		this.url = url;
	}

	/**
	 * getPosBlock compares this with buffer[0].
	 */
	static byte CUR_VERSION_NUMBER_FOR_POS_BLOCK;

	
	protected RequestForIFDInfoPosBlock getRequest(byte[] buffer) 
		throws IOException, XIFFException {

		int extension_length;
		int number_of_tids;
		int offset;

		// Header layout: byte 0 is the version, bytes 1-4 give the base block length (passed on as
		// pb_size), bytes 5-6 give the token id count, and 4-byte ids follow from offset 7; e.g. 3
		// ids put the data at 19.
		extension_length = xiff_file.GetLong(buffer, 1);
		number_of_tids = xiff_file.GetShort(buffer, 5);

		int extension_tag, tag_length;

		offset = 7;


		int[] token_ids = new int[number_of_tids];

		for (int i = 0; i < number_of_tids; ++i) {
			token_ids[i] = xiff_file.GetLong(buffer, offset);
			offset += 4;
		}

		TokenDecoder tokDec = TokenDecoder.Retrieve
		(token_ids,	xiff_file, child_threads);

		int remaining_partial_length;

		int startOffset = offset;
		// dataLength covers everything after the ids; extension records begin extension_length
		// bytes into it, the same arithmetic the color constructor repeats.
		int dataLength = buffer.length - offset;
		remaining_partial_length = dataLength - extension_length;
		offset = extension_length + startOffset;

		RequestForIFDInfoPosBlock for_this_block =
			new RequestForIFDInfoPosBlock(
					ifd,
					buffer,
					startOffset,
					dataLength,
					extension_length,
					tokDec,
					xiff_file,
					url);


		// each extension: 2-byte tag, 4-byte length, then the data
		while (remaining_partial_length > 0) {
			extension_tag = xiff_file.GetShort(buffer, offset);
			tag_length = xiff_file.GetLong(buffer, offset + 2);

			// Only tag values are kept; the bidders read them through getExtensionTags.
			for_this_block.addExtensionTag(extension_tag);
			

			remaining_partial_length -= (tag_length + 2 + 4);
			offset += tag_length + 2 + 4;
		}

		return for_this_block;
	}

	public IFDInfoPosBlock getPosBlock()
	  throws IOException, XIFFException {

		byte[] buffer = ifd.getImageData();
		
		if (buffer == null) {
			throw new XIFFException("error reading position block from file");
		}
		
		if (buffer[0] != CUR_VERSION_NUMBER_FOR_POS_BLOCK) {
			throw new XIFFException("Bad position block version: " + buffer[0]);
		}

		// The caucus passes the request to its members, whose bids decide which block type is
		// built.
		return (IFDInfoPosBlock) dp_getters.getObject(getRequest(buffer));
	}


	public void run() {
		IFDInfoPosBlock posBlock = null;

		dbg.dprint("IFDInfoPosBlock_getter::run() starts.",
				   dbg.DBUG_CONTROL_VERBOSE);

		try {
			posBlock = getPosBlock();
		}
		catch (Exception ex) {

			dbg.dprint("IFDInfoPosBlock_getter -- exception getting "
					   + "position block:",
					   dbg.DBUG_ERROR);
			ex.printStackTrace();

			// The recipient is updated on both paths, here with an IFDInfo carrying the error
			// text.
			recipient.Update(true,
							 ifd,
							 new IFDInfo(ifd,
										 "Problem reading position block from "
										 + "file"));
			return;
		}
		
		dbg.dprint("IFDInfoPosBlock_getter::run() got position block.",
				   dbg.DBUG_CONTROL_VERBOSE);
		
		
		recipient.Update(true,
				 ifd,
				 posBlock);
		
	}
}
