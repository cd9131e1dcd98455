package COM.cymelia.digipaper.applet.client;

import static org.junit.Assert.*;

import COM.cymelia.digipaper.applet.xiff.thumbnails.Thumbnail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Scrollbar;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Test;

/* The viewer jobs of ClientApp, driven through its command bar and
   canvas as clicks, typing and mouse drags would drive them. */

public class ViewerJobsTest
{
	ClientApp c;
	AccessCommandBar bar;
	ClientCanvas cv;

	void open(String sample) throws Exception
	{
		open(sample, 1);
	}

	void open(String sample, int page) throws Exception
	{
		c = Viewer.open(sample, "" + page);
		bar = (AccessCommandBar) c.commandBar;
		cv = c.imageCanvas;
		loaded(page - 1);
	}

	Scrollbar scrollbar(int i)
	{
		return (Scrollbar) c.imageCanvasPanel.getComponent(i);	// 1: vertical, 2: horizontal
	}

	/* drags a scrollbar's thumb to its end */
	static void toEnd(final Scrollbar s) throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			s.setValue(s.getMaximum());
			// setValue fires no event of its own, so SCROLL_ABSOLUTE is posted with the new value,
			// as a drag sends it.
			s.postEvent(new Event(s, Event.SCROLL_ABSOLUTE, new Integer(s.getValue())));
		});
	}

	void loaded(final int page) throws Exception
	{
		Viewer.page(c, page);
		// The image is set before the message, so both are awaited.
		until(() -> c.message.getText().equals("Page " + (page + 1) + " loaded successfully"));
	}

	@After
	public void close()
	{
		// Closes the frames the test opened, such as the thumbnail window and dialogs; the main
		// window goes with Viewer.close.
		for (Frame f : Frame.getFrames())
			if (f != c.window)
				f.dispose();
		Viewer.close(c);
	}

	static void mouse(final Component t, final int id, final int x, final int y) throws Exception
	{
		EventQueue.invokeAndWait(new Runnable() {
			public void run() { t.postEvent(new Event(t, 0, id, x, y, 0, 0)); }
		});
	}

	static void click(Component t, int x, int y) throws Exception
	{
		mouse(t, Event.MOUSE_DOWN, x, y);
		mouse(t, Event.MOUSE_UP, x, y);
	}

	static void until(Callable<Boolean> ok) throws Exception
	{
		// Polls every 50 ms for up to 10 s, then fails on the last check.
		for (int i = 0; i < 200 && !ok.call(); i++)
			Thread.sleep(50);
		assertTrue(ok.call());
	}

	/* Picks an item of a Choice, as a user does. */
	static void pick(java.awt.Choice ch, String item) throws Exception
	{
		ch.select(item);
		// select fires no event, so the action a user's pick sends is posted as well.
		Viewer.press(ch, item);
	}

	void type(String s) throws Exception
	{
		Viewer.set(bar.pageNo, s);
		// The action event is what Enter in the field sends.
		Viewer.press(bar.pageNo, s);
	}

	@Test
	public void pageButtonsAndPageField() throws Exception
	{
		open("c_annot_extra.xif");
		Viewer.press(bar.next, ">");
		Viewer.page(c, 1);
		Viewer.press(bar.first, "|<");
		Viewer.page(c, 0);
		Viewer.press(bar.nextJump, ">>");	// past the end: last page
		Viewer.page(c, 1);
		Viewer.press(bar.prevJump, "<<");
		Viewer.page(c, 0);
		Viewer.press(bar.last, ">|");
		Viewer.page(c, 1);
		Viewer.press(bar.prev, "<");
		Viewer.page(c, 0);
		// A page number past the last page opens the last page.
		type("9");
		Viewer.page(c, 1);
		type("1");
		Viewer.page(c, 0);
		type("bottom");		// anchor name: its page, scrolled to it
		Viewer.page(c, 1);
		// The anchor is at y 900, but the view stops where the page's bottom meets the canvas'
		// bottom.
		until(() -> cv.dy == Math.min(900, cv.imageHeight() - cv.size().height));
		assertEquals("2", bar.pageNo.getText());
		type("nosuch");
		assertEquals("Error: #nosuch not found.", c.message.getText());
		assertEquals("2", bar.pageNo.getText());
		assertEquals(1, cv.curPageNo);
		java.nio.ByteBuffer b = PageKindsTest.copy("c_annot.xif");
		b.put(3850, (byte) 1);		// page 2's IFD past the file's end: no annotation header
		bar.DoOpenFile("samples/" + PageKindsTest.write(b, "page2_past_end.xif"), "1");
		loaded(0);
		type("nosuch");
		assertEquals("Error: #nosuch not found.", c.message.getText());
	}

	java.awt.Dimension settled() throws Exception
	{
		// The sleep lets pending layouts run; the empty invokeAndWait returns once the events
		// queued before it are handled.
		Thread.sleep(300);
		EventQueue.invokeAndWait(() -> {});
		return cv.size();
	}

	@Test
	public void zoomButtonsSelectorAndMouseModes() throws Exception
	{
		open("b_g4_2p.xif", 2);		// a start past page 1 keeps the scrollbars in step
		until(() -> scrollbar(1).isVisible());
		final int range = scrollbar(1).getMaximum();
		Viewer.press(cv.bZoomIn, "(+)");
		assertEquals(2.0f, cv.factor, 0);
		until(() -> scrollbar(1).getMaximum() > range);
		Viewer.press(cv.bZoomOut, "(-)");
		assertEquals(1.0f, cv.factor, 0);
		pick(cv.zsPanel.zoom, "50%");
		assertEquals(0.5f, cv.factor, 0);
		assertEquals("50%", cv.zsPanel.shown.getText());
		java.awt.Dimension d = settled();	// the scrollbars come and go
		pick(cv.zsPanel.zoom, "Page Width");
		// Page Width fits the 850-pixel page width to the canvas.
		assertEquals(d.width / 850f, cv.factor, 1e-6);
		d = settled();
		pick(cv.zsPanel.zoom, "Whole Page");
		// Whole Page takes the smaller of the width fit and the height fit for the 850x1100 page.
		assertEquals(Math.min(d.width / 850f, d.height / 1100f), cv.factor, 1e-6);
		// a new file starts at 100% again, and the selector says so
		bar.DoOpenFile("samples/c_annot.xif", "1");
		Viewer.page(c, 0);
		assertEquals("100%", cv.zsPanel.zoom.getSelectedItem());

		pick(cv.cClickMode, ClientCanvas.CM_ZOOM_IN);
		click(cv, 100, 100);
		assertEquals(2.0f, cv.factor, 0);
		pick(cv.cClickMode, ClientCanvas.CM_ZOOM_OUT);
		click(cv, 100, 100);
		assertEquals(1.0f, cv.factor, 0);
		pick(cv.cClickMode, ClientCanvas.CM_ZOOM_REGION);
		d = settled();
		mouse(cv, Event.MOUSE_DOWN, 10, 10);
		mouse(cv, Event.MOUSE_DRAG, 410, 210);
		mouse(cv, Event.MOUSE_UP, 410, 210);
		// The 400x200 region dragged from (10, 10) to (410, 210) is scaled to fit the canvas.
		assertEquals(Math.min(d.width / 400f, d.height / 200f), cv.factor, 1e-6);
	}

	@Test
	public void panDragScrollbarAndPanBox() throws Exception
	{
		open("b_g4_2p.xif");
		final Scrollbar vert = scrollbar(1), horiz = scrollbar(2);
		until(() -> vert.isVisible() && horiz.isVisible());	// shown on the panel's paint, which lays the canvas out again
		toEnd(vert);		// at once, the scrollbars reach the page's bottom and right edges
		// The largest dy puts the page's bottom edge at the canvas' bottom.
		assertEquals(cv.imageHeight() - cv.size().height, cv.dy);
		toEnd(horiz);
		assertEquals(cv.imageWidth() - cv.size().width, cv.dx);
		// The Pan box is used only once it has a scale and a window of the canvas' height.
		until(() -> c.drag.isUseful() && c.drag.factor > 0 && c.drag.window.height == cv.size().height);
		mouse(c.drag, Event.MOUSE_DOWN, 0, 0);		// the Pan box's corner is the page's corner
		assertEquals(0, cv.dx);
		assertEquals(0, cv.dy);
		pick(cv.cClickMode, ClientCanvas.CM_PAN);
		mouse(cv, Event.MOUSE_DOWN, 300, 200);
		mouse(cv, Event.MOUSE_DRAG, 250, 100);
		// A drag 50 left and 100 up moves the view from (0, 0) by (50, 100).
		assertEquals(50, cv.dx);
		assertEquals(100, cv.dy);
		EventQueue.invokeAndWait(() -> vert.postEvent(new Event(vert, Event.SCROLL_ABSOLUTE, new Integer(300))));
		assertEquals(300, cv.dy);
		int h = c.drag.size().height;
		mouse(c.drag, Event.MOUSE_DOWN, c.drag.size().width / 2, h / 2);
		mouse(c.drag, Event.MOUSE_DRAG, c.drag.size().width / 2, 2 * h);	// dragged past the bottom of the overview
		assertEquals(cv.imageHeight() - cv.size().height, cv.dy);
	}

	/* The thumbnail of page (0-based) in the panel now showing. */
	Thumbnail thumb(int page) throws Exception
	{
		Container p = bar.pThumb.pThumb;
		for (int i = 0; i < p.getComponentCount(); i++)
			if (p.getComponent(i) instanceof Thumbnail && ((Thumbnail) p.getComponent(i)).getPageNum() == page)
				return (Thumbnail) p.getComponent(i);
		throw new AssertionError("no thumbnail of page " + (page + 1));
	}

	void clickThumb() throws Exception
	{
		clickThumb(1);
	}

	void clickThumb(int page) throws Exception
	{
		Thread.sleep(500);		// let the panel lay its thumbnails out
		EventQueue.invokeAndWait(() -> {});
		final Thumbnail t = thumb(page);
		click(t, t.size().width / 2, t.size().height / 2);
		Viewer.page(c, page);
		// Back to page 1, so the next thumbnail click is a page change.
		Viewer.press(bar.first, "|<");
		Viewer.page(c, 0);
	}

	@Test
	public void thumbnailsInWindowInViewerAndMouseMode() throws Exception
	{
		open("b_g4_2p.xif");
		pick(bar.preview, LimitedAccessCommandBar.TN_WINDOW);
		assertTrue(bar.pwThumb.isShowing());
		clickThumb();

		pick(bar.preview, LimitedAccessCommandBar.TN_VIEWER);
		assertSame(c.window, bar.pThumb.getParent());
		clickThumb();
		assertSame(c.window, c.imageCanvasPanel.getParent());

		pick(cv.cClickMode, ClientCanvas.CM_THUMBNAIL);
		assertSame(c.window, bar.pThumb.getParent());
		clickThumb();
		// After a thumbnail is picked in this mode, the canvas goes back to following links.
		assertEquals(ClientCanvas.CM_FOLLOW_LINK, cv.clickMode);

		bar.DoOpenFile("samples/g_seven_pages.xif", "1");	// 7 pages: the window shows 6, its scrollbar the 7th
		Viewer.page(c, 0);
		pick(bar.preview, LimitedAccessCommandBar.TN_WINDOW);
		Thread.sleep(500);
		toEnd(bar.pThumb.scrollbar);
		clickThumb(6);

		EventQueue.invokeAndWait(() -> { bar.pwThumb.resize(90, 150); bar.pwThumb.validate(); });	// narrower than a thumbnail
		bar.pThumb.repaint();
		until(() -> bar.pThumb.pThumb.getComponentCount() == 1 && bar.pThumb.pThumb.getComponent(0) instanceof Thumbnail);
		thumb(1);	// one page a row now, from the row the scrollbar stood at
		assertEquals(1, bar.pThumb.scrollbar.getValue());
	}

	@Test
	public void hyperlinksGoToAnchorAndPage() throws Exception
	{
		open("c_annot_extra.xif");
		until(() -> cv.annotations != null);	// read after the page, on a paint
		final Thread[] icon = { null };
		EventQueue.invokeAndWait(() -> {	// found on page 2, not seen yet: the busy icon is back to normal
			cv.GetAnchor("target1");
			icon[0] = c.icon.thread;
		});
		assertNull(icon[0]);
		mouse(cv, Event.MOUSE_MOVE, 150, 420);
		// Hovering over a link shows its target in the message field.
		assertEquals("#target1", c.message.getText());
		mouse(cv, Event.MOUSE_UP, 150, 420);
		Viewer.page(c, 1);
		// target1 stands at y 600 on page 2.
		until(() -> cv.dy == 600);
		Viewer.press(bar.first, "|<");
		loaded(0);
		mouse(cv, Event.MOUSE_MOVE, 150, 620);
		assertEquals("#2", c.message.getText());
		mouse(cv, Event.MOUSE_UP, 150, 620);
		Viewer.page(c, 1);
	}

	static String labels(Container w)
	{
		// Label texts are collected depth first, each followed by ';'.
		String s = "";
		for (int i = 0; i < w.getComponentCount(); i++)
			if (w.getComponent(i) instanceof Label)
				s += ((Label) w.getComponent(i)).getText() + ";";
			else if (w.getComponent(i) instanceof Container)
				s += labels((Container) w.getComponent(i));
		return s;
	}

	static Frame shown(String title)
	{
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f.getTitle().equals(title))
				return f;
		throw new AssertionError(title + " not shown");
	}

	@Test
	public void infoShowsAuthorBlock() throws Exception
	{
		open("c_annot.xif");
		Viewer.press(bar.docInfo, "Info...");
		String s = labels(shown("XIFF Document Information"));
		assertTrue(s, s.contains("Author: A. Tester;") && s.contains("Title: Annotation sample;"));
		shown("XIFF Document Information").dispose();
		bar.DoOpenFile("samples/a_uncompressed_2p_MM_bare.xif", "1");
		Viewer.page(c, 0);
		Viewer.press(bar.docInfo, "Info...");
		// A file without an author block shows only this line.
		assertEquals("No Information Provided;", labels(shown("XIFF Document Information")));
	}

	@Test
	public void openFileOpenUrlMissingNameAndHelp() throws Exception
	{
		open("c_annot.xif");
		try
		{
			bar.DoOpenFile("samples/nosuch.xif", "1");
			// A missing file throws from DoOpenFile and is also reported in the message field.
			fail("opened a missing file");
		}
		catch (Exception e)
		{
		}
		assertTrue(c.message.getText().startsWith("Could not open file"));
		java.nio.ByteBuffer b = PageKindsTest.copy("c_annot.xif");
		b.put(22, (byte) 0);		// its first extension, the page table, of an unknown kind: no page count
		try
		{
			bar.DoOpenFile("samples/" + PageKindsTest.write(b, "no_page_table.xif"), "1");
			fail("opened a file without page table");
		}
		catch (Exception e)
		{
		}
		Viewer.press(bar.next, ">");		// still the old document, still usable
		Viewer.page(c, 1);
		assertTrue(bar.curFilename.endsWith("c_annot.xif"));

		Viewer.press(bar.bOpenURL, "Open URL...");
		OpenURLDialog d = (OpenURLDialog) shown("Open URL...");
		Viewer.set(d.tTarget, new java.io.File("samples/b_g4_2p.xif").toURI().toString());
		Viewer.press(d.tTarget, d.tTarget.getText());
		// Enter in the URL field opens the file and closes the dialog, and the command bar is
		// enabled again.
		assertFalse(d.isShowing());
		assertTrue(bar.isEnabled());
		Viewer.page(c, 0);
		// The title is read from the newly opened file.
		assertEquals("G4 sample", bar.curFile.Authors().get("Title"));
		Viewer.press(bar.bHelp, "Help");
		assertEquals("No Help currently available. help@viewer.example", c.message.getText());
	}
}
