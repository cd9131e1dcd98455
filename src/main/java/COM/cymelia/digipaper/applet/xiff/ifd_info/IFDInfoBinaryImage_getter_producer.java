package COM.cymelia.digipaper.applet.xiff.ifd_info;

import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.util.Bid;
import COM.cymelia.digipaper.util.CanGetObjects;

/**
 * Offers IFDInfoBinaryImage_getter objects for IFDs that hold G4-compressed binary images or
 * uncompressed data, and names each getter with a fresh thread number.
 */
public class IFDInfoBinaryImage_getter_producer
       extends IFDInfo_getter_producer {

    protected XIFFFile xiff_file;
  
    public
    IFDInfoBinaryImage_getter_producer(XIFFFile xiff_file) {
	this.xiff_file = xiff_file;
    }


    public
    Bid claimToThisObject (Bid   initialBid,
			   Object obj) {
	// obj must be an IFD; matching IFDs bid 50 and all others bid 0.
	IFD ifd = (IFD) obj;
	int strength;
	if (ifd.holdsG4CompressedBinaryImage() ||
            ifd.holdsUncompressedData())
	    strength = 50;
	else
	    strength = 0;
	return new Bid(strength);
    }
    
    public
    CanGetObjects newGetter(Object obj) {
	// obj is not passed to the getter.
	return new IFDInfoBinaryImage_getter(xiff_file,
					     "IFDInfoBinaryImage_getter #"+getNextThreadId());
    }
}
