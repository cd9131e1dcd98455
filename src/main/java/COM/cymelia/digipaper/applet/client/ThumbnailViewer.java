/*
 * Shows a document's page thumbnails as a scrollable grid in a frame of its own, with a status
 * label and an Ok button that closes it. Drawing a range first asks the CanGetObjects getter to
 * stop the range drawn before. It then requests each index, waiting in getThumbnail until the
 * getter calls Update; an empty cell stands in for any thumbnail that cannot be had. paint sizes
 * the grid to cells of Thumbnail.MAX_SIZE plus 3 pixels. When the row or column count changes, it
 * rebuilds the grid and redraws from the current scrollbar row.
 */
package COM.cymelia.digipaper.applet.client;

import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.applet.xiff.thumbnails.Thumbnail;
import COM.cymelia.digipaper.util.CanBeNotified;
import COM.cymelia.digipaper.util.CanGetObjects;
import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.GeneralSemaphore;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;

public class ThumbnailViewer extends Frame implements CanBeNotified {

    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
    protected static int THUMBNAIL_CACHE_SIZE = 25;

    protected int rows = 2, cols = 3, showing = rows * cols;
    protected int old_start = -1, old_end = -1;

    protected Panel pThumb;
    protected Scrollbar scrollbar;
    protected Label message;
    protected String location;
    protected Button bOk;
    protected XIFFFile file;
    protected GeneralSemaphore sync;
    protected CanGetObjects getter;
    protected Thumbnail tmp_thumbnail;
    
    public ThumbnailViewer(String title, XIFFFile file, CanGetObjects g) {
	super(title);
	getter      = g;
	this.file   = file;

	pThumb = new Panel();
	scrollbar = new Scrollbar();
	Panel south = new Panel();
	south.setLayout(new BorderLayout()); 
	south.add("East", bOk = new Button(" Ok "));
	// The constructor draws nothing, so the label keeps this text until drawThumbnails first runs.
	south.add("Center", message = new Label("no thumbnails yet"));
	pThumb.setLayout(new GridLayout(rows, cols));

	setLayout(new BorderLayout());
	add("Center", pThumb);
	add("East", scrollbar);
	add("South", south);

	sync = new GeneralSemaphore();

    }

    public int getNumShowing() {
       return showing;
    }

    public boolean action(Event e, Object obj) {
	if (e.target == bOk) {
	    CloseWindow();
	}
	else {
	    return false;
	}
	return true;
    }
    public void CloseWindow() {
	
	dbg.dprint("ThumbnailViewer::CloseWindow() starts", DebugInfoPrinter.DBUG_THUMBNAILS);
	pThumb = null;
	message = null;
	scrollbar = null;
	bOk = null;
	
	hide();
	dispose();
	// Stops the fetches for the range drawn last; old_start is still -1 if nothing was ever drawn.
	if (old_start >= 0) {
	    stopThumbnailGetter(old_start, old_end);
	}
    }
    /* Blocks until Update() delivers the requested thumbnail */
    protected synchronized Thumbnail getThumbnail(int index) {		
	dbg.dprint("ThumbnailViewer::getThumbnail() starts", DebugInfoPrinter.DBUG_THUMBNAILS);
	Integer key = new Integer(index);
	tmp_thumbnail = null;

	if (!getter.startGettingObject(this,key)) {
	    return null;
	}
	// Waits until Update releases sync; tmp_thumbnail then holds the delivered object, which may
	// be null.
	sync.P();
	dbg.dprint("ThumbnailViewer::getThumbnail() ends", DebugInfoPrinter.DBUG_THUMBNAILS);
	return tmp_thumbnail;
    }
    /**
     * Getter callback: stores arg as the pending thumbnail and signals sync. success and key are
     * not examined.
     */
    public synchronized void Update(boolean success, Object key, Object arg) {
	dbg.dprint("ThumbnailViewer::Update() starts", DebugInfoPrinter.DBUG_THUMBNAILS);
	tmp_thumbnail = (Thumbnail) arg; 
	sync.V();
	dbg.dprint("ThumbnailViewer::Update() ends", DebugInfoPrinter.DBUG_THUMBNAILS);
	
    }
    public void stopThumbnailGetter(int start, int end) {
	dbg.dprint("ThumbnailViewer::stopThumbnailGetter() starts", DebugInfoPrinter.DBUG_THUMBNAILS);
        for(int x = start; x <= end; x++) {
	    Integer key = new Integer(x);
	    getter.stopGettingObject(this,key);
        }
        System.gc();
    }
    private int scrollMax() {
	// Largest row offset: the rows needed for all pages, rounded up, minus the visible rows. For
	// example, 20 pages in 3 columns need 7 rows, so the offset runs from 0 to 5.
	return (file.getNumPages() + cols - 1) / cols - rows;
    }

    public void updateScrollbar(int init) {
	// Every page fits, so the scrollbar is hidden and all showing cells are drawn starting from
	// index 0.
	if (file.getNumPages() <= showing) {
	    scrollbar.hide();
	    scrollbar.setValue(0);
	    drawThumbnails(0, showing - 1);
	    invalidate();
	    validate();
	    return;
	}
	scrollbar.show();
	// Values count rows: the visible amount is the visible row count, and the maximum adds that
	// count back to the largest offset.
	scrollbar.setValues(init, rows, 0, scrollMax() + rows);
	DoScrollbar(init);
    }
    public synchronized void DoScrollbar(int val) {
	if (val > scrollMax())
	    val = scrollMax();
	else if (val < 0)
	    val = 0;	
	// For example, offset 5 with 3 columns and 6 cells draws indices 15 to 20.
	drawThumbnails(val * cols, val * cols + showing - 1);
    }
    protected void drawThumbnails(int sta, int end) {
	Thumbnail st;
	// -7 means no gap has been seen yet. At the first null it becomes the index before it, so the
	// label stops at the last thumbnail obtained without a gap.
	int retrieved_to = -7;
	
	pThumb.removeAll(); 

	if (old_start >= 0) {
	    stopThumbnailGetter(old_start, old_end);
	}
	old_start = sta;
	old_end = end;
	for(int i = sta; i <= end; i++) {
	    st = getThumbnail(i);
	    if (st == null) { 
		pThumb.add(new Canvas());
		if (retrieved_to == -7) {
		    retrieved_to = i - 1;
		}
	    }
	    else {
		pThumb.add(st);
	    }
	}
	if (retrieved_to == -7) {
	    retrieved_to = end;
	}
        // One-based. For example, starting at 0 with index 4 missing gives "Pages 1 to 4".
        location = new StringBuffer().append("Pages ").append(sta + 1).append(" to ").append(retrieved_to + 1).toString();
	message.setText(location);
	invalidate();
	validate();
    }
    public boolean mouseMove(Event e, int x, int y) {
	if (e.target instanceof Thumbnail) {
	    message.setText(new StringBuffer().append(((Thumbnail) e.target).getPageNum() + 1).append(" of ").append(file.getNumPages()).toString());
	}
	else {
	    message.setText(location);
	}
	return true;
    }
    public boolean handleEvent(Event evt) {
	switch(evt.id) {
	case Event.SCROLL_ABSOLUTE:
	case Event.SCROLL_LINE_UP:
	case Event.SCROLL_LINE_DOWN:
	case Event.SCROLL_PAGE_UP:
	case Event.SCROLL_PAGE_DOWN: 
            DoScrollbar(((Integer) evt.arg).intValue());
	    return true;
	default:
	    return super.handleEvent(evt);
        }
    }
    public synchronized void paint(Graphics g) {
	super.paint(g);

	 /* Fits as many thumbnails into the panel as possible */

	int w = pThumb.size().width;
	// Each cell is MAX_SIZE plus 3 pixels square. If that came to 100, a 350 by 220 grid would
	// give 2 rows and 3 columns; there is always at least 1 of each.
	int newRows = pThumb.size().height / (Thumbnail.MAX_SIZE + 3),
	    newCols = w / (Thumbnail.MAX_SIZE + 3);
	if (newRows < 1) newRows = 1;
	if (newCols < 1) newCols = 1;

	if ((newRows == rows) && (newCols == cols)) {
	    return;
	}

	int oldShowing = showing;
	rows = newRows;
	cols = newCols;
	showing = rows * cols;
	// When both the old and the new grid hold more cells than there are pages, every page is
	// already shown, so only the scrollbar is hidden and the grid is left as it is.
	if ((showing > file.getNumPages()) && (oldShowing > file.getNumPages())) {
	    scrollbar.hide();
	    repaint();
	    return;
	}
		
	pThumb.removeAll();
	pThumb.setLayout(new GridLayout(rows, cols));
	pThumb.invalidate();
	// Redraws from the current row offset, which DoScrollbar clamps to the new maximum.
	updateScrollbar(scrollbar.getValue());
    }
}
