/*
 * A caucus member that bids on IFDs and builds JPEG getters; the URL it holds is passed through
 * each getter to IFDInfoJPEG for decoding.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info;

import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.util.Bid;
import COM.cymelia.digipaper.util.CanGetObjects;

import java.net.URL;

public class IFDInfoJPEG_getter_producer
    extends IFDInfo_getter_producer
{
    protected XIFFFile xiff_file;
    protected URL      url;

    public IFDInfoJPEG_getter_producer(XIFFFile xiff_file, URL url)
    {
	this.xiff_file = xiff_file;
	this.url       = url;
    }

    public Bid claimToThisObject(Bid throttle, Object obj)
    {
	int priority;

	// JPEG IFDs get 50, above the flat bid of 5 from the catch-all IFDInfo_getter_producer; every
	// other IFD gets 0.
	if (((IFD)obj).holdsJPEG()) {
	    priority = 50;
	}
	else {
	    priority = 0;
	}
	
	return new Bid(priority);
    }

    public CanGetObjects newGetter(Object obj)
    {
	// obj is not used here; the getter receives its IFD later through startGettingObject.
	return new IFDInfoJPEG_getter(xiff_file,
				      "IFDInfoJPEG_getter #"+getNextThreadId(),
				      url);
    }
}
