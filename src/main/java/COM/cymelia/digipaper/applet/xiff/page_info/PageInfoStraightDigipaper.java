package COM.cymelia.digipaper.applet.xiff.page_info;

import COM.cymelia.digipaper.applet.xiff.IFDInfo;
import COM.cymelia.digipaper.applet.xiff.ifd_info.tc.IFDInfoPosBlock;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.awt.Component;
import java.awt.Image;
import java.util.Vector;

/**
 * This class combines a main position block part with zero, one or
 * more JPEG parts which should lie within it.  And yes, they may
 * overlap.
 */
public class PageInfoStraightDigipaper extends PageInfoBlankPage {
    
    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

    /** The position block which is supposed to hold everything
     * together.
     */
    protected IFDInfoPosBlock pos_block;

    /** A Vector of IFDInfos which hold JPEGs.
     */
    protected Vector jpegs_from_subifds;

    /** Holds a vector of IFDInfo for the G4 compressed or
     *  uncompressed IFDs to be merged in too.
     */
    protected Vector residuals;


    static int COLOR_WHITE_OPAQUE = -1;

    /**
     * Draws the page. The JPEGs are drawn onto the base page image first and the position block
     * over them last. Any error gives a "Problem rendering position block" page instead of a
     * partial image.
     */
    public Image toImage(Component drawhere) {
	// Log read errors of the jpegs; rendering goes on regardless.
	Image i=null;
	
	dbg.dprint("PageInfoStraightDigipaper::toImage() begins", DebugInfoPrinter.DBUG_CONTROL_VERBOSE);

	boolean err = false;
	int sz = jpegs_from_subifds.size();
	for (int j=0; j<sz; j++) {
	    IFDInfo jpeg = (IFDInfo)jpegs_from_subifds.elementAt(j);
	    String s = jpeg.getErrorMessage();
	    if (s != null) {
		dbg.dprint(new StringBuffer("PageInfoFullXIFF3_0 -- we had the following error reading the data for an ifd: ").append(s).toString(), DebugInfoPrinter.DBUG_ERROR);
		err = true;
		break;
	    }
	}
	
	if ( pos_block.getErrorMessage() != null )
	    err = true;
	// Handed over before either branch, so both createImage() and renderImage() see the residuals.
	pos_block.setResiduals(this.residuals);

	// If this claims to HAVE an image, but not actually have any
	// JPEGs, this has to hand off to the block to create the image
	// itself.
	if (pos_block.mustCreateImage() &&
	    jpegs_from_subifds.size()==0) {
	    // This is the case where only the position block is
	    // working and no images come along for the ride.
	    pos_block.setBackgroundColor(COLOR_WHITE_OPAQUE);
	    // White is set only for this call and restored right after. -1 is 0xFFFFFFFF as ARGB:
	    // alpha 255 and all colour bits set.
	    i = pos_block.createImage(drawhere);
	    pos_block.setBackgroundColor(IFDInfoPosBlock.DEFAULT_BGCOLOR);
	    err = (i == null);
	} else {
	    // This is where we do have at least one JPEG.
	    // Or, we have no JPEG but the position block wants
	    // to use its default image.
	    
	    i = super.toImage(drawhere);
	    if (i == null) {
		err = true;
	    }  else {
		// JPEGs are drawn only when a base image exists.
		err = (blatImages(jpegs_from_subifds, drawhere, i) == false);
	    }
	    // The position block is rendered over the JPEGs, and only if nothing has failed yet.
	    if (err == false)
		err = (pos_block.renderImage(drawhere, i, 0, 0) == false);
	}
	// The error message is checked again because rendering may set it after the earlier check.
	if (err == true || pos_block.getErrorMessage() != null) {
	    PageInfoFakePage errorpage = new PageInfoFakePage("Problem rendering position block");
	    return errorpage.toImage(drawhere);
	}
	dbg.dprint("PageInfoStraightDigipaper::toImage() ends", DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
	return i;
    }

    /** Constructor.
     *
     * @param pos_block The position block: a TC position block.
     * Its IFD must have holdsPosBlock() true, for it
     * and all its information to be used sensibly.
     *
     * @param jpegs_from_subifds IFDInfos only of JPEGs.  Could be
     * empty.
     */
    public PageInfoStraightDigipaper(IFDInfoPosBlock pos_block,
				     Vector jpegs_from_subifds,
				     Vector residuals)
	{
	    // The page size comes from the position block's IFD, so pos_block must not be null.
	    super(pos_block.getIFD().ImageWidth, pos_block.getIFD().ImageLength);
	    this.pos_block = pos_block;
	    this.jpegs_from_subifds = jpegs_from_subifds;
	    this.residuals = residuals;
        }
}
