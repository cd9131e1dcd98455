/*
 * Tests that ClientApp renders each sample's pages exactly as stored: comparePages decodes every
 * strip itself, through the JDK TIFF reader for G4 (g4) or straight from the raw bits, and checks
 * each viewer pixel against it. Other tests read byte ranges of one open file from four threads,
 * rewrite a sample's strip byte counts as SHORTs, and drive GenericCache, CachingPrefetcher and
 * both semaphores. Those last tests use stub getters (Jobs) and recipients (Asker) so the test
 * alone decides when a get finishes.
 */
package COM.cymelia.digipaper.applet.client;

import static org.junit.Assert.*;

import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.util.BinarySemaphore;
import COM.cymelia.digipaper.util.CanBeNotified;
import COM.cymelia.digipaper.util.CanGetObjects;
import COM.cymelia.digipaper.util.GeneralSemaphore;
import COM.cymelia.digipaper.util.Semaphore;
import COM.cymelia.digipaper.util.caching.CachingPrefetcher;
import COM.cymelia.digipaper.util.caching.CanProduceGetters;
import COM.cymelia.digipaper.util.caching.GenericCache;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;

/* ClientApp opens a document and shows its pages; the G4 and the
   uncompressed decoders give the pixels held in the file. */

public class ClientAppTest
{
	@Test
	public void opensDocumentAndShowsFirstPage() throws Exception
	{
		ClientApp c = Viewer.open("b_g4_2p.xif", "1");
		Image img = Viewer.page(c, 0);
		assertEquals("Page 1 of 2", ((LimitedAccessCommandBar) c.commandBar).location.getText());
		assertEquals(850, img.getWidth(null));
		assertEquals(1100, img.getHeight(null));
		Viewer.close(c);
	}

	/* The page getters read strips of one open file at once, each on its own thread. */
	@Test
	public void stripsReadAtOnceGetTheirOwnBytes() throws Exception
	{
		// Each thread reads ranges of its own length (100, 150, 200 or 250 bytes) at every 7th
		// offset and compares them with the file's bytes; a mismatch or an exception sets the
		// shared flag, which is read only after every join.
		final XIFFFile xf = new XIFFFile("samples/d_mrc.xif");
		final byte[] all = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("samples/d_mrc.xif"));
		final boolean[] wrong = new boolean[1];
		Thread[] t = new Thread[4];
		for (int i = 0; i < t.length; i++)
		{
			final int len = 100 + 50 * i;
			t[i] = new Thread(() -> {
				for (int at = 0; at + len < all.length; at += 7)
					try {
						if (!java.util.Arrays.equals(xf.RAFile.ReadRange(at, len).GetData(), java.util.Arrays.copyOfRange(all, at, at + len)))
							wrong[0] = true;
					} catch (Exception e) { wrong[0] = true; }
			});
			t[i].start();
		}
		for (int i = 0; i < t.length; i++)
			t[i].join();
		assertFalse(wrong[0]);
	}

	@Test
	public void g4PagesMatchReferenceDecoder() throws Exception
	{
		comparePages("b_g4_2p.xif");
	}

	@Test
	public void uncompressedPagesMatchTheirBits() throws Exception
	{
		comparePages("a_uncompressed_2p.xif");
	}

	/* Page 2's five strip byte counts stored as SHORTs, as TIFF allows. */
	@Test
	public void shortStripByteCountsAreReadAsShorts() throws Exception
	{
		java.nio.ByteBuffer b = PageKindsTest.copy("a_uncompressed_2p.xif");
		XIFFFile xf = new XIFFFile("samples/a_uncompressed_2p.xif");
		xf.ReadPageTable();
		// An IFD entry is tag(2), type(2), count(4), value(4), so e+8 holds the offset of page 2's
		// five LONG counts; e+2 is the type field, set here to 3 (SHORT).
		int e = PageKindsTest.entry(b, xf.getPageDescriptor(1).getOffset(), 279), at = b.getInt(e + 8);
		b.putShort(e + 2, (short) 3);
		// Shorts are written over the ints in place, front to back: short i goes at at+2i while
		// int i is read from at+4i, so for i=2 the write lands at at+4 after int 1 has been read.
		// The cast keeps only the low 16 bits of each count.
		for (int i = 0; i < 5; i++)
			b.putShort(at + 2 * i, (short) b.getInt(at + 4 * i));
		comparePages(PageKindsTest.write(b, "short_counts.xif"));
	}

	/* Both pages (one strip, then several) against the strips in the file. */
	void comparePages(String sample) throws Exception
	{
		ClientApp c = Viewer.open(sample, "1");
		XIFFFile xf = ((LimitedAccessCommandBar) c.commandBar).curFile;
		for (int p = 0; p < 2; p++)
		{
			if (p == 1)
				Viewer.press(c.commandBar.next, ">");
			// Strips stack top to bottom, so strip s starts at row y0, the sum of the rows of the
			// strips before it.
			int[] px = Viewer.pixels(Viewer.page(c, p));
			IFD ifd = new IFD(xf);
			xf.ReadIFD(xf.getPageDescriptor(p).getOffset(), ifd);
			int black = 0, y0 = 0;
			for (int s = 0; s < ifd.numStrips(); s++)
			{
				int rows = ifd.getRowsInStrip(s);
				BufferedImage ref = ifd.holdsG4CompressedBinaryImage()
					? g4(ifd.getStrip(s), ifd.ImageWidth, rows) : null;
				byte[] raw = ifd.getStrip(s);
				for (int y = 0; y < rows; y++)
					for (int x = 0; x < ifd.ImageWidth; x++)
					{
						// Uncompressed rows are (ImageWidth+7)/8 bytes with the leftmost pixel in
						// the high bit; a set bit, like a black reference pixel, must show as
						// black.
						boolean set = ref != null ? (ref.getRGB(x, y) & 0xffffff) == 0
							: (raw[y * ((ifd.ImageWidth + 7) / 8) + x / 8] & (0x80 >> (x & 7))) != 0;
						int rgb = px[(y0 + y) * ifd.ImageWidth + x] & 0xffffff;
						assertEquals(sample + " page " + (p + 1) + " at " + x + "," + (y0 + y), set ? 0 : 0xffffff, rgb);
						if (set) black++;
					}
				y0 += rows;
			}
			// The strips must cover all 1100 rows, and the black count keeps a blank page from
			// passing.
			assertEquals(1100, y0);
			assertTrue(black > 1000);
		}
		Viewer.close(c);
	}

	/* The semaphores the page threads wait on, and a cache and a prefetcher
	   joined as CacheSystemCreator joins them, over getters that report
	   only when the test says so. */
	@Test
	public void cachingAndSemaphoreRules() throws Exception
	{
		holdsUntilV(new BinarySemaphore());
		holdsUntilV(new GeneralSemaphore());

		GenericCache cache = new GenericCache(2);	// a key set again holds one place
		// With a limit of 2, "a" set twice takes one place; adding "b" and "c" leaves 2 entries,
		// "c" among them.
		cache.setObject("a", "1"); cache.setObject("a", "2"); cache.setObject("b", "3"); cache.setObject("c", "4");
		assertEquals(2, cache.numObjectsInCache());
		assertEquals("4", cache.getObject("c"));
		cache.setMaxNumObjectsInCache(1);		// a lowered limit stays
		cache.setObject("d", "5");
		assertEquals(1, cache.numObjectsInCache());

		final Jobs jobs = new Jobs();
		// The last argument limits this prefetcher to one getter at a time.
		final CachingPrefetcher one = new CachingPrefetcher(jobs, new GenericCache(4), true, 1);
		Asker a = new Asker(), b = new Asker(), c = new Asker();
		one.startGettingObject(a, "k");
		one.Update(false, "k", null);			// a failed get is told and frees its getter
		assertEquals(Boolean.FALSE, a.success);
		one.startGettingObject(a, "k");
		final Asker w = new Asker();
		// The thread blocks asking for "j" while "k" holds the getter; it is a daemon so a thread
		// left blocked cannot keep the JVM running.
		Thread t = new Thread(() -> one.startGettingObject(w, "j"));
		t.setDaemon(true);
		t.start();
		Thread.sleep(200);
		assertTrue(t.isAlive());			// waits for the only getter
		one.stopGettingObject(a, "k");
		t.join(2000);
		assertFalse(t.isAlive());

		CachingPrefetcher two = new CachingPrefetcher(jobs, new GenericCache(4), true, 2);
		two.startGettingObject(b, "k");
		two.startGettingObject(c, "k");
		two.stopGettingObject(b, "k");			// b leaves while c waits, then asks again
		two.startGettingObject(b, "k");
		two.Update(true, "k", "K");
		assertEquals("K", b.object);
		two.prefetchObject("p");
		two.startGettingObject(b, "x");
		two.stopGettingObject(b, "p");			// a stopped prefetch leaves b's own job
		two.startGettingObject(b, "y");
		assertTrue(jobs.stopped.containsKey("x"));
	}

	static void holdsUntilV(final Semaphore s) throws Exception
	{
		final boolean[] kept = new boolean[1];
		// The thread records whether its interrupt flag is still set once P() returns.
		Thread t = new Thread(() -> { s.P(); kept[0] = Thread.currentThread().isInterrupted(); });
		t.setDaemon(true);
		t.start();
		Thread.sleep(100);
		t.interrupt();
		// The join times out because the interrupt did not release P().
		t.join(300);
		assertTrue(t.isAlive());			// an interrupt is no V()
		s.V();
		t.join(2000);
		assertTrue(kept[0]);
	}

	static class Jobs implements CanProduceGetters
	{
		java.util.Hashtable stopped = new java.util.Hashtable();
		/**
		 * Every getter accepts at once and never calls back, so results arrive only through the
		 * test's own Update calls; each key passed to stopGettingObject is recorded.
		 */
		public CanGetObjects newGetter(Object wait)
		{
			return new CanGetObjects() {
				public boolean startGettingObject(CanBeNotified n, Object key) { return true; }
				public void stopGettingObject(CanBeNotified n, Object key) { stopped.put(key, key); }
			};
		}
	}

	static class Asker implements CanBeNotified
	{
		Boolean success;
		Object object;
		public void Update(boolean ok, Object key, Object o) { success = Boolean.valueOf(ok); object = o; }
	}

	/* Decodes one G4 strip with the JDK's own TIFF reader. */
	static BufferedImage g4(byte[] strip, int w, int h) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Tags 256 to 278 give width, height, 1 bit per sample, compression 4 (CCITT G4),
		// photometric 0 (white is zero), the strip offset and rows per strip. The strip starts
		// after the 8-byte header, the 2-byte count, 8 entries of 12 bytes and the 4-byte next
		// offset: 8+2+96+4 = 110.
		int[][] tags = { {256, w}, {257, h}, {258, 1}, {259, 4}, {262, 0}, {273, 8 + 2 + 8 * 12 + 4}, {278, h}, };
		// "MM" marks big-endian order, 42 is the TIFF magic, and the first IFD starts at 8.
		out.writeInt(0x4d4d002a);
		out.writeInt(8);
		out.writeShort(tags.length + 1);
		for (int i = 0; i < tags.length; i++)
		{
			out.writeShort(tags[i][0]);
			out.writeShort(3);
			out.writeInt(1);
			// A SHORT value sits in the first half of the 4-byte value field, so a zero short
			// fills the rest.
			out.writeShort(tags[i][1]);
			out.writeShort(0);
		}
		// The eighth entry, StripByteCounts, is a LONG holding the strip's length, and the
		// next-IFD offset of 0 ends the chain just before the strip.
		out.writeShort(279);
		out.writeShort(4);
		out.writeInt(1);
		out.writeInt(strip.length);
		out.writeInt(0);
		out.write(strip);
		return ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
	}
}
