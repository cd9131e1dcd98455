package COM.cymelia.digipaper.applet.xiff.ifd_info;

import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import java.awt.Toolkit;

/**
 * Dummy URL connection to support decoding picture data held in
 * memory.
 *
 * <p><center><table><tr>
 *  <td>Inherits from:</td>
 *  <td><i>java.net.URLConnection</i></td>
 * </tr><tr>
 *  <td>Used by:</td>
 *  <td>{@link IFDInfoJPEG}</td>
 * </tr></table></center>
 */
public
class ImageDecoder extends URLConnection
{
    private String		content_type;
    private InputStream		stream;
    private ImageProducer	image_producer;

     /**
      * Sets the encoded picture data.
      *
      * @param buf a buffer holding the encoded picture
      * @param offset the start of the data in the buffer
      * @param len the length of the data
      */
    public ImageDecoder(byte [] buf, int offset, int len,
			String content_type, URL url)
     {
	 // The url is passed only to the URLConnection superclass.
	 super(url);

	 this.content_type = content_type;
	 // The stream and the producer each read the same bytes independently.
	 this.stream = new ByteArrayInputStream(buf, offset, len);
	 // The producer comes straight from Toolkit.createImage, so decoding never goes through
	 // connect or getInputStream.
	 image_producer = Toolkit.getDefaultToolkit().createImage(buf, offset, len).getSource();
     }

    /**
    * Does nothing; the data is already in memory.
    */
    public void connect()
	throws IOException
    {
    }

    /**
     * Returns the content type given to the constructor.
     *
     * @return the content type
     */
    public String getContentType()
    {
	return this.content_type;
    }

    /**
     * Returns the same stream on every call, so once it has been read, later callers get an
     * exhausted stream.
     */
    public synchronized InputStream getInputStream()
	throws IOException
    {
	return stream;
    }

    /**
     * Returns an <i>ImageProducer</i> that generates an image
     * based on this <i>URLConnection</i>.
     *
     * @return an <i>ImageProducer</i> for the <i>URLConnection</i> object
     */
    public ImageProducer getProducer()
    {
	return image_producer;
    }
}
