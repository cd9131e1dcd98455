package COM.cymelia.digipaper.applet.client;

import static org.junit.Assert.*;

import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;
import javax.imageio.ImageIO;
import org.junit.Test;

/* Layered (MRC), masked, token-compressed and broken pages, rendered by the
   viewer and checked against what the samples' dumps say they hold. */

public class PageKindsTest
{
	/* Page 1: the 50 dpi foreground only where the G4 selector is set, the JPEG
	   background elsewhere. Page 2: the JPEG only where its own mask is set. */
	@Test
	public void layeredPagesShowEachLayerWhereItsMaskSaysSo() throws Exception
	{
		ClientApp c = Viewer.open("d_mrc.xif", "1");
		XIFFFile xf = ((LimitedAccessCommandBar) c.commandBar).curFile;
		// The page's top IFD is the JPEG background; its first sub-IFD is the G4 selector.
		IFD bg = ifd(xf, xf.getPageDescriptor(0).getOffset()), sel = ifd(xf, bg.getSubIFDOffsets()[0]);
		// The foreground is the IFD chained after the selector.
		BufferedImage back = jpeg(bg), fore = jpeg(ifd(xf, sel.NextIFD));
		BufferedImage mask = ClientAppTest.g4(sel.getStrip(0), 850, 1100);
		int[] px = Viewer.pixels(Viewer.page(c, 0));
		int set = 0;
		for (int y = 0; y < 1100; y++)
			for (int x = 0; x < 850; x++)
			{
				// A black pixel in the decoded G4 mask means the selector is set there.
				boolean m = (mask.getRGB(x, y) & 0xffffff) == 0;
				if (m) set++;
				// The foreground has half the page's resolution, so page pixel (x, y) reads
				// foreground (x / 2, y / 2), e.g. (849, 1099) reads (424, 549).
				same("page 1 at " + x + "," + y, m ? fore.getRGB(x / 2, y / 2) : back.getRGB(x, y), px[y * 850 + x]);
			}
		// Keeps the loop from passing on a page where the foreground never shows.
		assertTrue(set > 10000);
		Viewer.press(c.commandBar.next, ">");
		px = Viewer.pixels(Viewer.page(c, 1));
		// Page 2's top IFD is the G4 page; its first sub-IFD is a JPEG picture, whose own first
		// sub-IFD is the picture's mask.
		IFD g4 = ifd(xf, xf.getPageDescriptor(1).getOffset()), pic = ifd(xf, g4.getSubIFDOffsets()[0]);
		BufferedImage page = ClientAppTest.g4(g4.getStrip(0), 850, 1100), img = jpeg(pic);
		byte[] own = ifd(xf, pic.getSubIFDOffsets()[0]).getStrip(0);
		set = 0;
		for (int y = 0; y < 1100; y++)
			for (int x = 0; x < 850; x++)
			{
				// The picture is 300x200, placed at (275, 500) on the page.
				int jx = x - 275, jy = y - 500, want = page.getRGB(x, y);
				// Mask rows take (300 + 7) / 8 = 38 bytes, and the high bit of each byte is the
				// leftmost pixel.
				if (jx >= 0 && jy >= 0 && jx < 300 && jy < 200 && (own[jy * 38 + jx / 8] & (0x80 >> (jx & 7))) != 0)
				{
					want = img.getRGB(jx, jy);
					set++;
				}
				same("page 2 at " + x + "," + y, want, px[y * 850 + x]);
			}
		// Of the picture's 60000 pixels, some but not all are masked in.
		assertTrue(set > 30000 && set < 60000);
		Viewer.close(c);
	}

	/* Page 1 of d_mrc.xif with its selector layer made of several masks: a small one
	   (425x100 at 425,500) put before the page-sized one, then the left and the right
	   half of the page. No strip between their edges is left uncovered, and the
	   foreground shows wherever one of them is set. */
	@Test
	public void selectorLayersOfSeveralMasksShowTheForegroundWhereAnyIsSet() throws Exception
	{
		for (int layout = 0; layout < 2; layout++)
		{
			byte[] f = Files.readAllBytes(Paths.get("samples/d_mrc.xif"));
			// Room for the appended masks: a 425x1100 mask takes 186 + 16 + 54 * 1100 = 59602
			// bytes, and two of them stay under 140000.
			ByteBuffer b = ByteBuffer.allocate(f.length + 140000).order(ByteOrder.LITTLE_ENDIAN).put(f);
			// The new mask chains to the old one at 21840, whose value at 21998 + 8 gets layer 2,
			// index 1, packed as mask() packs it.
			if (layout == 0)	// page's sub-IFD: the small mask, then the old one, 2nd in layer 2
				b.putInt(41018 + 8, mask(b, 425, 500, 425, 100, 0, 21840)).putInt(21998 + 8, 2 | 1 << 16);
			else
				b.putInt(41018 + 8, mask(b, 0, 0, 425, 1100, 0, mask(b, 425, 0, 425, 1100, 1, 19668)));
			// Only the bytes written are kept; the spare room is dropped.
			ClientApp c = Viewer.open(write(ByteBuffer.wrap(Arrays.copyOf(b.array(), b.position())), "d_mrc_masks.xif"), "1");
			Image img = Viewer.page(c, 0);
			assertEquals(850, img.getWidth(null));
			BufferedImage fore = jpeg(ifd(((LimitedAccessCommandBar) c.commandBar).curFile, 19668));
			int[] px = Viewer.pixels(img);
			// Layout 0 checks only the small mask's area, 425..849 by 500..599; layout 1 checks
			// the whole page.
			for (int y = layout == 0 ? 500 : 0; y < (layout == 0 ? 600 : 1100); y++)
				for (int x = layout == 0 ? 425 : 0; x < 850; x++)
					same("layout " + layout + " at " + x + "," + y, fore.getRGB(x / 2, y / 2), px[y * 850 + x]);
			Viewer.close(c);
		}
	}

	/* Appends to b an uncompressed mask IFD of d_mrc.xif's resolution, all set, w x h at
	   (x, y), index i in layer 2, followed by IFD next; returns its offset. */
	static int mask(ByteBuffer b, int x, int y, int w, int h, int i, int next)
	{
		// data follows the IFD: a 2-byte count, 15 entries of 12 bytes and a 4-byte next offset,
		// 186 bytes. It holds the two position rationals, then the bits at data + 16. Rows are
		// byte-aligned, so w = 425 takes 54 bytes a row.
		int at = b.position(), data = at + 2 + 15 * 12 + 4, bytes = (w + 7) / 8 * h;
		// 282 and 283 reuse the sample's resolution rationals at 21824 and 21832.
		int[][] entries = { {256, 4, w}, {257, 4, h}, {258, 3, 1}, {259, 3, 1}, {262, 3, 0}, {273, 4, data + 16},
			{277, 3, 1}, {278, 4, h}, {279, 4, bytes}, {282, 5, 21824}, {283, 5, 21832}, {286, 5, data},
			{287, 5, data + 8}, {296, 3, 2}, {34732, 3, 2 | i << 16} };
		b.putShort((short) entries.length);
		for (int[] e : entries)
			b.putShort((short) e[0]).putShort((short) e[1]).putInt(e[0] == 34732 ? 2 : 1).putInt(e[2]);
		// After the next-IFD offset come XPosition x/1 and YPosition y/1, at data and data + 8.
		b.putInt(next).putInt(x).putInt(1).putInt(y).putInt(1);
		for (int k = 0; k < bytes; k++)
			b.put((byte) -1);
		return at;
	}

	/* Token positions (x, y, token) and token sizes from e_tc.dump.txt. */
	static final String[] POS = {
		"100,183,1 118,189,0 130,183,1 160,189,0 172,183,1 190,189,0 214,183,1 232,183,1 250,183,1 280,189,0 292,189,0 304,189,0 "
		+ "100,229,0 112,229,0 124,229,0 136,229,0 148,229,0 160,229,0 172,229,0 184,229,0 196,229,0 208,229,0 220,229,0 232,229,0 "
		+ "100,263,1 130,269,0 154,263,1 184,269,0 208,263,1 238,269,0 262,263,1 292,269,0 100,303,1 118,303,1 160,309,0 172,309,0 "
		+ "208,303,1 226,303,1 268,309,0 280,309,0 600,683,1 700,683,1 650,749,0",
		"120,283,2 140,289,0 152,283,2 184,283,1 202,289,0 214,283,1 244,283,2 264,283,2 284,283,2 120,339,0 132,333,2 152,339,0 "
		+ "176,333,2 196,333,1 214,333,2 120,383,2 152,383,2 184,383,2 216,383,2 248,383,2 280,383,2",
		"150,283,1 168,289,0 180,283,1 210,283,1 228,289,0 240,283,1 270,283,1 288,289,0 300,283,1 150,349,0 162,343,1 180,349,0 "
		+ "204,349,0 216,343,1 234,349,0 258,349,0 270,343,1 288,349,0",
		"150,289,0 164,285,1 178,289,0 204,285,1 218,289,0 232,285,1 258,289,0 272,289,0 286,285,1 300,285,1" };
	/**
	 * Width and height of each token, in pairs: token t is SIZES[p][2t] wide and SIZES[p][2t + 1]
	 * high, so page 1's token 1 is 14x18.
	 */
	static final int[][] SIZES = { {8, 12, 14, 18}, {8, 12, 14, 18, 16, 18}, {8, 12, 14, 18}, {10, 12, 10, 16} };

	/* Mono with a residual, lossy over a JPEG, colour, gray: each token's ink lies in its
	   box and has its colour; everything else is the background (or the residual's bits).
	   The big-endian copy reads its dictionaries and colour extension with the other byte order. */
	@Test
	public void tokenPagesPutTokensAtTheirPositionsInTheirColours() throws Exception
	{
		for (String sample : new String[] { "e_tc.xif", "e_tc_MM.xif" })
		{
			ClientApp c = Viewer.open(sample, "1");
			XIFFFile xf = ((LimitedAccessCommandBar) c.commandBar).curFile;
			for (int p = 0; p < 4; p++)
			{
				if (p > 0)
					Viewer.press(c.commandBar.next, ">");
				int[] px = Viewer.pixels(Viewer.page(c, p));
				IFD top = ifd(xf, xf.getPageDescriptor(p).getOffset());
				IFD sub = p < 2 ? ifd(xf, top.getSubIFDOffsets()[0]) : null;
				BufferedImage back = p == 1 ? jpeg(sub) : null;
				byte[] residual = p == 0 ? sub.getStrip(0) : null;
				// box marks each page pixel with the 1-based index of the token over it, 0 for
				// none; ink counts the inked pixels of each token.
				int[] box = new int[850 * 1100], ink = new int[64];
				String[] pos = POS[p].split(" ");
				for (int i = 0; i < pos.length; i++)
				{
					String[] v = pos[i].split(",");
					int x0 = Integer.parseInt(v[0]), y0 = Integer.parseInt(v[1]), t = Integer.parseInt(v[2]);
					for (int y = y0; y < y0 + SIZES[p][2 * t + 1]; y++)
						for (int x = x0; x < x0 + SIZES[p][2 * t]; x++)
							box[y * 850 + x] = i + 1;
				}
				int grays = 0;
				for (int y = 0; y < 1100; y++)
					for (int x = 0; x < 850; x++)
					{
						String at = sample + " page " + (p + 1) + " at " + x + "," + y;
						int rgb = px[y * 850 + x] & 0xffffff, b = box[y * 850 + x];
						// The residual is a 664x58 bit image at (100, 900), in rows of 664 / 8 =
						// 83 bytes; it is checked bit for bit and skips the token rules.
						if (residual != null && x >= 100 && x < 764 && y >= 900 && y < 958)
						{
							boolean bit = (residual[(y - 900) * 83 + (x - 100) / 8] & (0x80 >> ((x - 100) & 7))) != 0;
							assertEquals(at, bit ? 0 : 0xffffff, rgb);
						}
						else if (back != null ? diff(back.getRGB(x, y), rgb) > 8 : rgb != 0xffffff)
						{
							assertTrue(at + " ink outside the tokens", b > 0);
							ink[b - 1]++;
							if (p == 2)
								assertEquals(at, b <= 9 ? 0xff0000 : 0x0000ff, rgb);
							else if (p == 3 && rgb != 0)
								assertTrue(at, rgb == 0x555555 || rgb == 0xaaaaaa);
							else
								assertEquals(at, 0, rgb);
							if (p == 3 && rgb != 0) grays++;
						}
					}
				for (int i = 0; i < pos.length; i++)
					assertTrue(sample + " page " + (p + 1) + " token " + pos[i] + " has no ink", ink[i] > 10);
				// Page 4 must show some gray ink, not only black.
				assertTrue(p != 3 || grays > 50);
			}
			Viewer.close(c);
		}
	}

	/* Broken token pages, made from e_tc.xif. Page 3's colour block with its background
	   set to be a sampled image that does not decode: the page is drawn without it. */
	@Test
	public void colourBlockWithABrokenSampledBackgroundIsDrawn() throws Exception
	{
		byte[] f = Files.readAllBytes(Paths.get("samples/e_tc.xif"));
		// 84 bytes hold dictionary 0's 67 copied bytes plus 17 more: a 2-byte count, two ints,
		// three bytes and "junk".
		ByteBuffer b = ByteBuffer.allocate(f.length + 84).order(ByteOrder.LITTLE_ENDIAN).put(f);
		b.put(f, 25104, 67).putShort((short) 1).putInt(11).putInt(1).put((byte) 8).put((byte) 11).put((byte) 0).put("junk".getBytes());
		b.putInt(25378, 84).putInt(25382, f.length);	// dictionary 0, moved to the end with one sampled image
		b.put(24376, (byte) (f[24376] | 1));	// page 3: bg_is_jpeg
		ClientApp c = Viewer.open(write(b, "e_tc_bad_jpeg.xif"), "3");
		int[] px = Viewer.pixels(Viewer.page(c, 2));
		int red = 0;
		for (int i = 0; i < px.length; i++)
			if ((px[i] & 0xffffff) == 0xff0000) red++;
		// The colour block's red tokens are still drawn.
		assertTrue(red > 100);
		Viewer.close(c);
	}

	/* Page 1's position block with another version number: the reader reports it once,
	   with the error page, and does not go on to hand over a block for the same IFD. */
	@Test
	public void positionBlockOfAnotherVersionIsReportedOnce() throws Exception
	{
		ByteBuffer b = copy("e_tc.xif");
		b.put(24802, (byte) 1);
		final Vector thrown = new Vector();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { if (!(e instanceof ThreadDeath)) thrown.addElement(e); });	// ThreadDeath: a getter stopped, as the JVM ignores it
		try
		{
			ClientApp c = Viewer.open(write(b, "e_tc_bad_version.xif"), "1");
			// A width of 200 pixels is the error page.
			assertEquals(200, Viewer.page(c, 0).getWidth(null));
			// Gives a report from another thread time to arrive before the check.
			Thread.sleep(1000);
			assertEquals("[]", thrown.toString());
			Viewer.close(c);
		}
		finally
		{
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	/* Each broken page (1 to 3) shows the program's error page, and paging on still works.
	   Page 4 lists two sub-IFDs: each is drawn at its position. */
	@Test
	public void brokenPagesShowErrorPagesAndTheNextPageOpens() throws Exception
	{
		ClientApp c = Viewer.open("f_errors.xif", "1");
		// Error pages come in two sizes; page 4 is a full 850x1100 page.
		int[][] sizes = { {320, 380}, {200, 100}, {320, 380}, {850, 1100} };
		for (int p = 0; p < 4; p++)
		{
			if (p > 0)
				Viewer.press(c.commandBar.next, ">");
			Image img = Viewer.page(c, p);
			final String at = "Page " + (p + 1) + " of 4";	// set just after the page number
			ViewerJobsTest.until(() -> at.equals(((LimitedAccessCommandBar) c.commandBar).location.getText()));
			assertEquals(sizes[p][0], img.getWidth(null));
			assertEquals(sizes[p][1], img.getHeight(null));
			int[] px = Viewer.pixels(img);
			int text = 0;
			// The message is looked for in rows 65 to 84, columns 20 to 159; page 4 has none.
			for (int y = 65; y < 85; y++)
				for (int x = 20; x < 160; x++)
					if ((px[y * sizes[p][0] + x] & 0xffffff) == 0) text++;
			assertTrue("page " + (p + 1) + " has no message", text > 50 || p == 3);
		}
		XIFFFile xf = ((LimitedAccessCommandBar) c.commandBar).curFile;
		int[] px = Viewer.pixels(Viewer.page(c, 3)), subs = ifd(xf, xf.getPageDescriptor(3).getOffset()).getSubIFDOffsets();
		assertEquals(2, subs.length);
		for (int s : subs)
		{
			IFD sub = ifd(xf, s);
			byte[] raw = sub.getStrip(0);
			int set = 0;
			for (int y = 0; y < sub.ImageLength; y++)
				for (int x = 0; x < sub.ImageWidth; x++)
					if ((raw[y * ((sub.ImageWidth + 7) / 8) + x / 8] & (0x80 >> (x & 7))) != 0)
					{
						set++;
						// Each set bit must be black at the sub-IFD's position on the 850-wide
						// page.
						assertEquals("sub-IFD " + s + " at " + x + "," + y, 0, px[(sub.YPosition() + y) * 850 + sub.XPosition() + x] & 0xffffff);
					}
			assertTrue(set > 100);
		}
		Viewer.press(c.commandBar.prev, "<");
		// Going back reaches the broken page 3 again and shows its error page.
		assertEquals(320, Viewer.page(c, 2).getWidth(null));
		Viewer.close(c);
	}

	/* Page 2's picture names a mask IFD past the file's end: the page fails, and is not waited for. */
	@Test
	public void unreadableMaskFailsItsPage() throws Exception
	{
		ByteBuffer b = copy("d_mrc.xif");
		// Offsets come from the unchanged sample.
		XIFFFile xf = new XIFFFile("samples/d_mrc.xif");
		xf.ReadPageTable();
		int pic = ifd(xf, xf.getPageDescriptor(1).getOffset()).getSubIFDOffsets()[0];
		// Tag 330 is the TIFF SubIFDs tag; its value field, 8 bytes into the entry, now points 100
		// bytes past the end.
		b.putInt(entry(b, pic, 330) + 8, b.capacity() + 100);
		ClientApp c = Viewer.open(write(b, "mask_past_end.xif"), "2");
		// The error page must come within Viewer.page's wait.
		assertEquals(200, Viewer.page(c, 1).getWidth(null));
		Viewer.close(c);
	}

	/* The symbol library's table (e_tc.dump.txt: at 25418) moved to the file's end reads as before. */
	@Test
	public void symbolLibraryTableAtTheFilesEndIsRead() throws Exception
	{
		ByteBuffer b = copy("e_tc.xif");
		int table = b.getInt(25418 + 6), end = b.capacity();
		// The buffer grows by 2 + 3 * 8 + 4 = 30 bytes, the span copied.
		b = ByteBuffer.wrap(Arrays.copyOf(b.array(), end + 2 + 3 * 8 + 4)).order(ByteOrder.LITTLE_ENDIAN);
		System.arraycopy(b.array(), table, b.array(), end, 2 + 3 * 8 + 4);
		b.putInt(25418 + 6, end);
		ClientApp c = Viewer.open("e_tc.xif", "1");
		int[] px = Viewer.pixels(Viewer.page(c, 0));
		Viewer.close(c);
		c = Viewer.open(write(b, "symlib_at_end.xif"), "1");
		// Must match the untouched sample pixel for pixel.
		assertArrayEquals(px, Viewer.pixels(Viewer.page(c, 0)));
		Viewer.close(c);
	}

	/* A sample's bytes, for a test to break. */
	static ByteBuffer copy(String sample) throws Exception
	{
		// Wraps the file's own array, so writes through the buffer are what write() saves.
		return ByteBuffer.wrap(Files.readAllBytes(Paths.get("samples/" + sample))).order(ByteOrder.LITTLE_ENDIAN);
	}

	/* Writes b as target/name and returns the name for Viewer.open. */
	static String write(ByteBuffer b, String name) throws Exception
	{
		Files.write(Paths.get("target/" + name), b.array());
		// Viewer.open puts "samples/" in front, so the name climbs back out of it.
		return "../target/" + name;
	}

	/* Where the entry with the tag stands in the IFD at ifd. */
	static int entry(ByteBuffer b, int ifd, int tag)
	{
		int e = ifd + 2;
		// Entries start after the 2-byte count and take 12 bytes each.
		while ((b.getShort(e) & 0xffff) != tag)
			e += 12;
		return e;
	}

	static IFD ifd(XIFFFile xf, int offset) throws Exception
	{
		IFD ifd = new IFD(xf);
		xf.ReadIFD(offset, ifd);
		return ifd;
	}

	static BufferedImage jpeg(IFD ifd) throws Exception
	{
		// Strip 0 holds a whole JPEG stream.
		return ImageIO.read(new ByteArrayInputStream(ifd.getStrip(0)));
	}

	static int diff(int a, int b)
	{
		int d = 0;
		for (int s = 0; s < 24; s += 8)
			d = Math.max(d, Math.abs(((a >> s) & 255) - ((b >> s) & 255)));
		return d;
	}

	static void same(String at, int want, int got)
	{
		// Within 8 per channel counts as equal; otherwise the failure shows both colours in hex.
		if (diff(want, got) > 8)
			assertEquals(at, Integer.toHexString(want & 0xffffff), Integer.toHexString(got & 0xffffff));
	}
}
