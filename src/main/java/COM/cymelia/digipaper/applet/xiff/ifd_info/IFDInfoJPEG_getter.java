/*
 * Reads every compressed strip of an IFD on its own thread and reports the outcome to the
 * recipient: an IFDInfoJPEG holding the strips, or a plain IFDInfo carrying an error message.
 * startGettingObject sets ifd and recipient before start(), and run relies on both.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info;

import COM.cymelia.digipaper.applet.xiff.IFDInfo;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;

import java.net.URL;
import java.util.Vector;

public class IFDInfoJPEG_getter
    extends IFDInfo_getter
{
    protected URL url;

    public IFDInfoJPEG_getter(XIFFFile xiff_file, String name, URL url)
    {
	super(xiff_file, name);
	this.url = url;
    }


    public void run()
    {
	boolean	err = false;
        Vector  strips = new Vector();
	
	// An IFD with no strips at all is reported as an error.
	if (ifd.numStrips() >= 1) {
	    for (int i = 0, num_strips = ifd.numStrips(); i < num_strips; i++)
            {
		byte []		buf;

		if ((buf = ifd.getStrip(i)) == null) {
		    err = true;
		}
		// Strips are added in order, so element i lines up with getRowsInStrip(i) when IFDInfoJPEG
		// renders them.
		strips.addElement(buf);
		ifd.dropReferencesToStrip(i);
	    }
	}
	else {
	    err = true;
	}

	if (err) {
	    recipient.Update(true, ifd,
			     new IFDInfo(ifd,
					 "error reading JPEG data from file"));
	}
	else {
	    recipient.Update(true, ifd, new IFDInfoJPEG(ifd, strips, url));
	}
    }
}
