package COM.cymelia.digipaper.applet.xiff.thumbnails;

import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.util.BinarySemaphore;
import COM.cymelia.digipaper.util.CanBeNotified;
import COM.cymelia.digipaper.util.CanGetObjects;
import COM.cymelia.digipaper.util.caching.CanPrefetchObjects;

import java.awt.Component;
import java.awt.image.MemoryImageSource;

/**
 * Gets the Thumbnail of a page (an Integer, 0-based) through the
 * thumbnail prefetcher, and hands it to the recipient on the
 * calling thread.
 */
public class ThumbnailGetterTop implements CanGetObjects, CanBeNotified {

	protected CanPrefetchObjects prefetcher;
	protected XIFFFile xiff_file;
	protected Component c;
	protected BinarySemaphore sem = new BinarySemaphore();
	protected Object thumbnail;

	public ThumbnailGetterTop(CanPrefetchObjects p, XIFFFile x, Component comp) {
		prefetcher = p;
		xiff_file = x;
		c = comp;
	}

	/**
	 * Blocks the caller until Update() runs. It is synchronized because all requests share one
	 * semaphore and one thumbnail field. If Update() comes before P(), the flag is already set and
	 * P() returns at once.
	 */
	public synchronized boolean startGettingObject(CanBeNotified recipient, Object request) {
		int page = ((Integer)request).intValue();
		// Out-of-range pages fail without reaching the prefetcher.
		if (page < 0 || page >= xiff_file.getNumPages())
			return false;
		if (!prefetcher.startGettingObject(this, key(page)))
			return false;
		sem.P();
		recipient.Update(true, request, thumbnail);
		return true;
	}

	public void stopGettingObject(CanBeNotified recipient, Object request) {
		prefetcher.stopGettingObject(this, key(((Integer)request).intValue()));
	}

	/* Thumbnails are keyed by page; the placeholder image is replaced when it is made. */
	protected Thumbnail key(int page) {
		// A 1x1 blank placeholder image, since only the page number matters for the key.
		return new Thumbnail(c.createImage(new MemoryImageSource(1, 1, new int[1], 0, 1)), c, page);
	}

	public void Update(boolean ready, Object key, Object thumb) {
		thumbnail = thumb;
		sem.V();
	}
}
