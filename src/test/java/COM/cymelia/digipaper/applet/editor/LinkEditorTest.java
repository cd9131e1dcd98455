/*
 * Drives LinkEditor end to end on copies of sample files, posting the AWT 1.0 events its widgets,
 * canvas and menus react to, and checks what a later editor or XIFFFile reads back from the saved
 * file. Each test copies a sample into a fresh temporary folder, opens it with open(), edits
 * through the helpers, saves, and reopens to assert links, anchors or author entries. Every widget
 * change is made on the event thread; dialogs that are modal are opened with invokeLater and found
 * by polling shownWindow, because opening a modal window blocks the call that shows it. The page
 * helpers poll until both the image and the annotations of a page exist.
 */
package COM.cymelia.digipaper.applet.editor;

import static org.junit.Assert.*;

import COM.cymelia.digipaper.applet.client.Anchor;
import COM.cymelia.digipaper.applet.client.DocInfoWindow;
import COM.cymelia.digipaper.applet.client.LinkRegion;
import COM.cymelia.digipaper.applet.client.Viewer;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Hashtable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/* LinkEditor jobs on a copy of c_annot_extra.xif, driven the way its events do;
   each saves and reads the file again through a fresh editor or XIFFFile. */

public class LinkEditorTest
{
	/**
	 * Gives each test its own folder, removed afterwards, so saves and .bak files never touch
	 * samples/.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Resolved against the working folder, so tests must run from the project root.
	 */
	static final Path SAMPLE = Paths.get("samples/c_annot_extra.xif");

	@Test
	public void createsLinkWithModeAndColoursThenSavesKeepingBackup() throws Exception
	{
		File f = copy();
		LinkEditor l = open(f, 1);
		EditCommandBar e = mode(l, "Hyperlinks");
		// The drag runs from (550,250) to (750,300), so the new link is 200 wide and 50 high, and
		// its centre is (650,275), the point read back below.
		drag(l, 550, 250, 750, 300);
		Viewer.set(e.targetURL, "http://example.org/new");
		Viewer.press(e.targetURL, "");
		// select() changes the Choice silently; the ACTION_EVENT on the next line is what the
		// editor acts on, with the label of item 4 as its argument.
		e.linkDisplayMode.select(4);
		Viewer.press(e.linkDisplayMode, "Bottom");
		e.highlight.setState(true);
		Viewer.press(e.highlight, Boolean.TRUE);
		pickColour(e.cbNormal, Color.green);
		pickColour(e.cbHighlight, Color.magenta);
		menu(l, l.commandBar.miSave);
		Viewer.close(l);

		// The backup must hold the bytes the file had before this save, which is the untouched
		// sample.
		assertArrayEquals(Files.readAllBytes(SAMPLE), Files.readAllBytes(Paths.get(f + ".bak")));
		LinkEditor r = open(f, 1);
		// The sample has four links, those checked in the loop below, so the new one makes five.
		assertEquals(5, mgr(r).linkCount());
		LinkRegion n = mgr(r).insideHL(650, 275);
		assertEquals("http://example.org/new", n.target);
		assertEquals(new java.awt.Rectangle(550, 250, 200, 50), n.area);
		assertEquals(4, n.displayMode);
		assertTrue(n.highlight);
		assertEquals(Color.green, n.normColor);
		assertEquals(Color.magenta, n.hlColor);
		String[] old = { "#target1", "http://example.com/", "#2", "#target1" };
		int[] y = { 440, 545, 625, 705 };
		for (int i = 0; i < 4; i++)
			assertEquals(old[i], mgr(r).insideHL(300, y[i]).target);
		Viewer.close(r);

		f = copy("b_g4_2p.xif");	// no annotation table yet: a second save reuses the one the first made
		l = open(f, 1);
		e = mode(l, "Hyperlinks");
		drag(l, 100, 100, 300, 150);
		Viewer.set(e.targetURL, "#2");
		Viewer.press(e.targetURL, "");
		menu(l, l.commandBar.miSave);
		drag(l, 100, 200, 300, 250);
		Viewer.set(e.targetURL, "#1");
		Viewer.press(e.targetURL, "");
		menu(l, l.commandBar.miSave);
		Viewer.close(l);
		r = open(f, 1);
		assertEquals("#2", mgr(r).insideHL(200, 125).target);
		assertEquals("#1", mgr(r).insideHL(200, 225).target);
		show(r, "#2", 1);
		Viewer.close(r);
	}

	/* digits typed one after another into a colour field stand in the order typed */
	@Test
	public void typesColourValueDigitByDigit() throws Exception
	{
		LinkEditor l = open(copy(), 1);
		ColorButton cb = mode(l, "Hyperlinks").cbNormal;
		// invokeLater, not invokeAndWait: the colour window is modal and would block this thread
		// until it closed.
		EventQueue.invokeLater(() -> { cb.mouseDown(null, 1, 1); cb.mouseUp(null, 1, 1); });
		ColorWindow w = (ColorWindow) shownWindow(ColorWindow.class);
		// Selecting the old text first makes the typed digits replace it rather than add to it.
		EventQueue.invokeAndWait(() -> w.red.selectAll());
		for (char k : "128".toCharArray())
			EventQueue.invokeAndWait(() -> w.red.postEvent(new Event(w.red, 0, Event.KEY_PRESS, 0, 0, k, 0)));
		assertEquals(128, w.color().getRed());
		Viewer.press(w.bOk, "  Ok  ");
		Viewer.close(l);
	}

	/* A change made after a page change (second updateTable) must reach the file. */
	@Test
	public void changesAndMovesLinkAcrossPageChange() throws Exception
	{
		File f = copy();
		LinkEditor l = open(f, 1);
		EditCommandBar e = mode(l, "Hyperlinks");
		// The click selects the existing link under (300,440).
		click(l, 300, 440);
		Viewer.set(e.targetURL, "#bottom");
		Viewer.press(e.submitLink, "add/change");
		roundTrip(l, 1);
		click(l, 300, 440);
		// Moving the press point 20 pixels down moves the link by 20, so its top goes from 400 to
		// the 420 asserted below.
		drag(l, 300, 440, 300, 460);
		Viewer.set(e.targetURL, "#2");
		e.linkDisplayMode.select(4);
		Viewer.press(e.linkDisplayMode, "Bottom");
		menu(l, l.commandBar.miSave);
		Viewer.close(l);

		LinkEditor r = open(f, 1);
		LinkRegion c = mgr(r).insideHL(300, 450);
		assertEquals("#2", c.target);
		assertEquals(420, c.area.y);
		assertEquals(4, c.displayMode);
		// Changing and moving the selected link edits it in place; the count stays at the sample's
		// four.
		assertEquals(4, mgr(r).linkCount());
		Viewer.close(r);
	}

	@Test
	public void deletesLinksAlsoAfterPageChange() throws Exception
	{
		File f = copy();
		LinkEditor l = open(f, 1);
		EditCommandBar e = mode(l, "Hyperlinks");
		click(l, 300, 440);
		Viewer.set(e.targetURL, "#bottom");
		Viewer.press(e.targetURL, "");
		roundTrip(l, 1);
		click(l, 300, 440);
		Viewer.press(e.deleteLink, "delete");
		click(l, 300, 545);
		Viewer.press(e.deleteLink, "delete");
		menu(l, l.commandBar.miSave);
		Viewer.close(l);

		LinkEditor r = open(f, 1);
		// Two of the sample's four links were deleted, one after a page change, leaving two.
		assertEquals(2, mgr(r).linkCount());
		assertNull(mgr(r).insideHL(300, 440));
		assertNull(mgr(r).insideHL(300, 545));
		assertEquals("#2", mgr(r).insideHL(300, 625).target);
		Viewer.close(r);
	}

	@Test
	public void anchorsPlacedRenamedDraggedLocatedAndDeleted() throws Exception
	{
		File f = copy();
		LinkEditor l = open(f, 1);
		EditCommandBar e = mode(l, "Anchors");
		click(l, 500, 300);
		Viewer.set(e.tfAnchorName, "target1");		// in use on page 2, not shown yet
		Viewer.press(e.bSubmitAnchor, "Add/Change");
		// The message names the clash as name, 0-based page and position; target1 lies on page 2,
		// index 1, at (100,600).
		assertEquals("Name already in use.<target1, 1, (100,600)>", l.message.getText());
		show(l, "#2", 1);
		e = mode(l, "Anchors");
		click(l, 500, 300);
		Viewer.set(e.tfAnchorName, "mid");
		Viewer.press(e.tfAnchorName, "");
		click(l, 600, 360);
		Viewer.set(e.tfAnchorName, "target1");
		Viewer.press(e.bSubmitAnchor, "Add/Change");   // refused: name in use
		// Clicking the anchor placed as "mid" selects it, so this submit renames it to "middle".
		click(l, 500, 300);
		Viewer.set(e.tfAnchorName, "middle");
		Viewer.press(e.bSubmitAnchor, "Add/Change");
		drag(l, 500, 300, 550, 350);
		// Moves an existing anchor, which is then selected at its new place and deleted after the
		// page round trip.
		drag(l, 100, 900, 150, 950);
		roundTrip(l, 2);
		click(l, 150, 950);
		Viewer.press(e.bDeleteAnchor, "Delete");
		show(l, "#1", 0);
		Viewer.set(e.tfAnchorName, "middle");
		Viewer.press(e.bGotoAnchor, "Locate");
		page(l, 1);
		// Locate scrolls so the anchor's row is at the top, but never past the last position; for
		// example an image 1100 high in a canvas 600 high can scroll to at most 500, so 350
		// stands.
		assertEquals(Math.min(350, l.imageCanvas.imageHeight() - l.imageCanvas.size().height), Viewer.top(l.imageCanvas));
		menu(l, l.commandBar.miSave);
		Viewer.close(l);

		// Opened on page 2, whose anchors are the ones checked.
		LinkEditor r = open(f, 2);
		Anchor m = r.imageCanvas.GetAnchor("middle");
		assertEquals(550, m.x);
		assertEquals(350, m.y);
		assertEquals(1, m.page);
		assertNull(r.imageCanvas.GetAnchor("bottom"));
		assertNull(r.imageCanvas.GetAnchor("mid"));
		assertEquals(600, r.imageCanvas.GetAnchor("target1").y);
		int n = 0;
		for (Enumeration en = mgr(r).getAnchors(); en.hasMoreElements(); en.nextElement())
			n++;
		// Only target1 and middle remain: mid was renamed and the dragged anchor deleted.
		assertEquals(2, n);
		Viewer.close(r);
	}

	@Test
	public void editsAuthorInfoThenSavesAs() throws Exception
	{
		File f = copy();
		LinkEditor l = open(f, 1);
		EditAuthorDialog d = editInfo(l);
		d.cKeys.select("Other...");
		Viewer.set(d.tKey, "Publisher");
		Viewer.set(d.tValue, "Cymelia");
		Viewer.press(d.bApply, "Apply");
		choose(d, "Author");
		Viewer.set(d.tValue, "B. Editor");
		Viewer.press(d.bApply, "Apply");
		choose(d, "Date");
		Viewer.press(d.bDelete, "Delete");
		Viewer.press(d.bTest, "Test");
		// Test shows the document info in its own window; it is closed so it cannot hide the
		// dialog's Ok.
		shownWindow(DocInfoWindow.class).dispose();
		Viewer.press(d.bOk, " Ok ");
		File out = new File(tmp.getRoot(), "saved.xif");
		// A save under a new path leaves the opened file untouched, as the byte comparison below
		// checks.
		EventQueue.invokeAndWait(() -> l.commandBar.DoSave(out.getPath()));
		Viewer.close(l);

		Hashtable a = new XIFFFile(out.getPath()).Authors();
		assertEquals("B. Editor", a.get("Author"));
		assertEquals("Cymelia", a.get("Publisher"));
		assertEquals("Annotation sample", a.get("Title"));
		// Author and Publisher were set and Date deleted, leaving these three keys.
		assertEquals(3, a.size());
		assertArrayEquals(Files.readAllBytes(SAMPLE), Files.readAllBytes(f.toPath()));

		f = copy("a_uncompressed_2p_MM_bare.xif");	// no author block: the file is left as it was
		LinkEditor b = open(f, 1);
		d = editInfo(b);
		d.cKeys.select("Title");
		Viewer.set(d.tValue, "Bare");
		Viewer.press(d.bApply, "Apply");
		Viewer.press(d.bOk, " Ok ");
		menu(b, b.commandBar.miSave);
		Viewer.close(b);
		assertArrayEquals(Files.readAllBytes(Paths.get("samples/a_uncompressed_2p_MM_bare.xif")), Files.readAllBytes(f.toPath()));
		// Opening page 2 of the untouched file must still succeed.
		Viewer.close(open(f, 2));
	}

	/* Save As into a folder where no copy can be written is an error, not a save */
	@Test
	public void saveAsWhereNoCopyCanBeWrittenFails() throws Exception
	{
		LinkEditor l = open(copy(), 1);
		// The "gone" folder is never created, so nothing can be written there.
		EventQueue.invokeAndWait(() -> l.commandBar.DoSave(new File(tmp.getRoot(), "gone/saved.xif").getPath()));
		assertEquals("Error saving file.", l.message.getText());
		Viewer.close(l);
	}

	// ---- the program's pieces, joined and driven as LinkEditor.main and the UI do

	File copy() throws Exception
	{
		return copy(SAMPLE.getFileName().toString());
	}

	File copy(String sample) throws Exception
	{
		File f = new File(tmp.getRoot(), sample);
		// Files.copy refuses an existing target, so each sample can be copied once per test.
		Files.copy(Paths.get("samples", sample), f.toPath());
		return f;
	}

	static LinkEditor open(File f, int page) throws Exception
	{
		LinkEditor l = new LinkEditor();
		l.setUp(new AccessFrame(l));
		// DoOpenFile takes a 1-based page as text, while the page helpers take a 0-based index.
		l.commandBar.DoOpenFile(f.getPath(), "" + page);
		page(l, page - 1);
		return l;
	}

	/* waits for the page, then for its annotations (read after its image, loaded on a paint) */
	static void page(LinkEditor l, int page) throws Exception
	{
		Viewer.page(l, page);
		// Polls at most 200 times at 50 ms, about ten seconds, before failing.
		for (int i = 0; i < 200; i++, Thread.sleep(50))
		{
			// An empty task run with invokeAndWait lets every queued event, including the paint
			// that loads annotations, finish first.
			EventQueue.invokeAndWait(() -> {});
			if (l.imageCanvas.annotations != null)
				return;
		}
		fail("no annotations on page " + (page + 1));
	}

	static EditMgr mgr(LinkEditor l)
	{
		// In the editor the canvas's annotations are an EditMgr, which adds link counts and anchor
		// lists.
		return (EditMgr) l.imageCanvas.annotations;
	}

	static EditCommandBar mode(LinkEditor l, String m) throws Exception
	{
		EditCommandBar e = l.commandBar.pEdit;
		e.editMode.select(m);
		Viewer.press(e.editMode, m);
		return e;
	}

	static void show(LinkEditor l, String target, int page) throws Exception
	{
		EventQueue.invokeAndWait(() -> l.imageCanvas.DoShowDocument(target));
		page(l, page);
	}

	/* to the other page and back: each page change runs updateTable on the page left */
	static void roundTrip(LinkEditor l, int page) throws Exception
	{
		// For page 1 this shows "#2" at index 1, then "#1" at index 0; for page 2, "#1" at 0 then
		// "#2" at 1.
		show(l, "#" + (3 - page), 2 - page);
		show(l, "#" + page, page - 1);
	}

	static void mouse(LinkEditor l, int id, int x, int y) throws Exception
	{
		Component c = l.imageCanvas;
		// Event(target, when, id, x, y, key, modifiers) with no key or modifier, delivered on the
		// event thread.
		EventQueue.invokeAndWait(() -> c.postEvent(new Event(c, 0, id, x, y, 0, 0)));
	}

	static void click(LinkEditor l, int x, int y) throws Exception
	{
		// A move comes first, as a real pointer gives one before pressing.
		mouse(l, Event.MOUSE_MOVE, x, y);
		mouse(l, Event.MOUSE_DOWN, x, y);
		mouse(l, Event.MOUSE_UP, x, y);
	}

	static void drag(LinkEditor l, int x0, int y0, int x1, int y1) throws Exception
	{
		mouse(l, Event.MOUSE_MOVE, x0, y0);
		mouse(l, Event.MOUSE_DOWN, x0, y0);
		mouse(l, Event.MOUSE_DRAG, x1, y1);
		mouse(l, Event.MOUSE_UP, x1, y1);
	}

	static void menu(LinkEditor l, MenuItem mi) throws Exception
	{
		// Menu picks reach the frame as an ACTION_EVENT whose target is the item and whose
		// argument is its label.
		EventQueue.invokeAndWait(() -> l.frame.postEvent(new Event(mi, Event.ACTION_EVENT, mi.getLabel())));
	}

	/* a click on the colour button opens the modal colour window: pick a box, Ok */
	static void pickColour(ColorButton cb, Color c) throws Exception
	{
		EventQueue.invokeLater(() -> { cb.mouseDown(null, 1, 1); cb.mouseUp(null, 1, 1); });
		ColorWindow w = (ColorWindow) shownWindow(ColorWindow.class);
		// Only boxes whose colour equals c get a press at (2,2); if none matches, Ok keeps the
		// colour already shown.
		for (Component box : w.palette.getComponents())
			if (((Colorbox) box).color.equals(c))
				EventQueue.invokeAndWait(() -> box.postEvent(new Event(box, 0, Event.MOUSE_DOWN, 2, 2, 0, 0)));
		Viewer.press(w.bOk, "  Ok  ");
		// Waits for the events queued by Ok to be handled before the caller goes on.
		EventQueue.invokeAndWait(() -> {});
	}

	/* File > Edit Info... opens the modal author dialog */
	static EditAuthorDialog editInfo(LinkEditor l) throws Exception
	{
		EventQueue.invokeLater(() -> l.frame.postEvent(new Event(l.commandBar.miEditDocInfo, Event.ACTION_EVENT, null)));
		return (EditAuthorDialog) shownWindow(EditAuthorDialog.class);
	}

	/* a click on a key's radio box in the author table */
	static void choose(EditAuthorDialog d, String key) throws Exception
	{
		// The table maps each key to its row panel; the first component of that panel is the key's
		// radio box.
		Checkbox ck = (Checkbox) ((Panel) d.table.panels.get(key)).getComponent(0);
		ck.setState(true);
		Viewer.press(ck, Boolean.TRUE);
	}

	static Window shownWindow(Class k) throws InterruptedException
	{
		// Returns the first showing window of class k; a window that is only created but not shown
		// is skipped.
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (k.isInstance(w) && w.isShowing())
					return w;
		throw new AssertionError(k.getSimpleName() + " not shown");
	}
}
