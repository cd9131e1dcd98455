/*
 * Runs as a task that turns one IFD's strips into a single PackedImage and reports the result to
 * the recipient. run picks a G4 path or an uncompressed path from the IFD. Either path returns
 * null on a missing strip or a decoding IOException, and run then sends an error IFDInfo instead
 * of an image. Every outcome goes through recipient.Update with true as its first argument.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info;

import COM.cymelia.digipaper.applet.WJRim.PackedImage;
import COM.cymelia.digipaper.applet.xiff.IFDInfo;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.io.IOException;

/** an IFDInfoBinaryImage_getter knows how to get an IFDInfoBinaryImage
 * out of an IFD. the new information is passed asynchronously through the 
 * Update method of another object, specified in its constructor
 */
public class IFDInfoBinaryImage_getter extends IFDInfo_getter {

    public
    IFDInfoBinaryImage_getter(XIFFFile xiff_file,
			      String     name) {
	super(xiff_file, name);
    }

    protected
    PackedImage assembleImageFromUncompressedStrips() {
	byte[] buf;
	// A single strip is used as is. Several strips are copied end to end into one buffer sized
	// from the IFD's total strip byte count.
	int    numStrips = ifd.numStrips();
        
	if (numStrips == 1)
	    buf = ifd.getStrip(0);
	else {
	    int off = 0;
	    
	    buf = new byte[ifd.totalNumBytesOfImageDataInStrips()];
	    for (int k = 0 ; k < numStrips ; k++) {
		    byte[] data = ifd.getStrip(k);
		    
		    // A missing strip aborts the whole image.
		    if (data==null) return null;
		    for (int n = 0, len = data.length ; n < len ;
			 buf[off++] = data[n++])
			;
	    }
	}
	if (buf == null) return null;
	
	/* create the PackedImage
	 */
	try {
	    // Uncompressed data is wrapped directly; its last argument is 0 here, while the G4 path
	    // passes the row count.
	    return new PackedImage(buf, // the data
				   0,   // the offset
				   ifd.ImageWidth,
				   ifd.ImageLength,
				   0);
	} 
	catch (IOException e) {
	    dbg.dprint("Problem G4-decompressing an image.",
		       DebugInfoPrinter.DBUG_ERROR);
	    e.printStackTrace();
	    return null;
	}
    }
	    
    protected
    PackedImage assembleImageFromG4CompressedStrips() {
	PackedImage p_whole_image;
	byte[] strip_data;
        int    stripStartPos = 0;

	
	int numStrips = ifd.numStrips();


		
	if (numStrips == 1) {
	    if (ifd.getStrip(0) == null) return null;
	    try {
		p_whole_image = new PackedImage(ifd.getStrip(0),
						0,
						ifd.ImageWidth,
						ifd.ImageLength,
						ifd.ImageLength);
	    } 
	    catch (IOException e) {
		dbg.dprint("Problem G4-decompressing an image.",
			   DebugInfoPrinter.DBUG_ERROR);
		e.printStackTrace();
		return null;
	    }
	}
	else {
	    // Each strip is decoded on its own with its row count and then copied into a blank
	    // whole-page image. blat returns the position where the next strip starts, so strips must
	    // go in order.
	    p_whole_image	
		= new PackedImage(ifd.ImageWidth, ifd.ImageLength);
	    
	    for (int k = 0 ; k < numStrips ; k++) {

		strip_data = ifd.getStrip(k);
	       
		if (strip_data==null) 
		    return null;
		    
		int rows_in_strip = ifd.getRowsInStrip(k);

		/* create the PackedImage and put it in the buffer
		 */
		try {
		    PackedImage p_im =
			new PackedImage(strip_data,   // the data
					0,   // the offset
					ifd.ImageWidth,
					rows_in_strip,
					rows_in_strip); 
		    
		    stripStartPos = p_whole_image.blat(p_im, stripStartPos);
		} 
		catch (IOException e) {
		    dbg.dprint("Problem G4-decompressing a strip of an image.",
			       DebugInfoPrinter.DBUG_ERROR);
		    e.printStackTrace();
		    return null;
		}
                // Each strip's data is released once its rows are copied into the page.
                ifd.dropReferencesToStrip(k);
	    }
	    
	}
	return p_whole_image;
    }

    public
    void run (){ 
	PackedImage p_im;
	    
	if (ifd.holdsG4CompressedBinaryImage()) 
	    p_im = assembleImageFromG4CompressedStrips();
	else
	    p_im = assembleImageFromUncompressedStrips();
	    
	// Decoding failures arrive as null, so the recipient still gets an answer, marked as an error.
	if (p_im==null) {
	    recipient.Update(true, ifd,
			     new IFDInfo(ifd,      // the associated IFD
					 "error reading binary image from file"));
	    return; 
	}
	    
	IFDInfoBinaryImage image_info = null;
	try {
	    image_info = new IFDInfoBinaryImage(ifd,
						p_im); }
	catch (IOException e) {
	    dbg.dprint("Error creating binary image:",
		       DebugInfoPrinter.DBUG_ERROR);
	    e.printStackTrace();
	    recipient.Update(true, ifd,
			     new IFDInfo(ifd,      // the associated IFD
					 "error reading binary image from file"));
	    return; 
	}
	recipient.Update(true, ifd, image_info);
    }	    
}
