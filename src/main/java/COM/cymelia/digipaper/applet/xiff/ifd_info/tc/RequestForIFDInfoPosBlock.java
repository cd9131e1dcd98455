/*
 * Bundles what decoding one position block of an IFD needs: a slice of a source buffer, the block
 * size, the token decoder, the file and its URL, plus a growing list of extension tag numbers.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

class RequestForIFDInfoPosBlock
{
	IFD ifd;
	byte[] buffer;
	int offset;
	int length;
	int	pb_size;
	TokenDecoder tokDec;
	XIFFFile        xiff_file;
	Vector			ext_tags;
	URL             url;

	RequestForIFDInfoPosBlock(IFD ifd,byte[] buffer,int offset,int length,int pb_size,
						TokenDecoder tokDec, XIFFFile xiff_file, URL url)
	{
		this.ifd = ifd;
		this.buffer = buffer;
		this.offset = offset;
		this.length = length;
		this.pb_size = pb_size;
		this.tokDec = tokDec;
		this.xiff_file = xiff_file;
		this.url = url;
		ext_tags = new Vector();
	}

	void addExtensionTag(int tag)
	{
		// Tags are kept in call order as boxed Integers, and duplicates are kept.
		ext_tags.addElement(new Integer(tag));
	}

	Enumeration getExtensionTags()
	{
		return(ext_tags.elements());
	}
}
