/*
 * Shows a scrollable grid of page thumbnails inside a window owned by someone else, writing status
 * text into a label that the owner supplies. Each redraw first asks the CanGetObjects getter to
 * stop the index range drawn before. It then requests thumbnails one by one, waiting in
 * getThumbnail until the getter calls Update; an empty Canvas fills each cell whose thumbnail is
 * missing. paint works out how many standard-size thumbnails fit, shows or hides the scrollbar,
 * and rebuilds the grid when the row or column count changes. The scrollbar value counts rows, not
 * pages.
 */
package COM.cymelia.digipaper.applet.client;

import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.applet.xiff.thumbnails.Thumbnail;
import COM.cymelia.digipaper.util.CanBeNotified;
import COM.cymelia.digipaper.util.CanGetObjects;
import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.GeneralSemaphore;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;

public class ThumbnailPanel extends Panel implements CanBeNotified {

    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
    protected static int THUMBNAIL_CACHE_SIZE = 25;

    protected int rows = 2, cols = 3, showing = rows * cols;
    /**
     * Index range of the grid drawn last, or -1 before any draw; drawThumbnails and kill use it to
     * stop those fetches.
     */
    protected int old_start = -1, old_end = -1;

    protected Panel pThumb;
    protected Scrollbar scrollbar;
    protected Label message;
    protected String location;
    protected XIFFFile file;
    protected GeneralSemaphore sync;
    protected CanGetObjects getter;
    protected Thumbnail tmp_thumbnail;

    public ThumbnailPanel(XIFFFile file, CanGetObjects g, Label m) {

	message     = m;
	getter      = g;
	this.file   = file;
	scrollbar = new Scrollbar();
	pThumb = new Panel();
	pThumb.setLayout(new GridLayout(rows, cols));

	setLayout(new BorderLayout());
	add("Center", pThumb);
	add("East", scrollbar);

	sync = new GeneralSemaphore();

	updateScrollbar(0);
    }

    public int getNumShowing() {
       return showing;
    }
    
    /**
     * Drops the component references and, if anything was drawn, asks the getter to stop every key
     * in the range drawn last.
     */
    public void kill() {
	dbg.dprint("ThumbnailPanel::kill() starts", DebugInfoPrinter.DBUG_THUMBNAILS);
	pThumb = null;
	message = null;
	scrollbar = null;
	hide();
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
	// Waits until Update releases sync; by then tmp_thumbnail holds the delivered object, which
	// may be null.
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
	// Number of thumbnail rows the document needs, rounded up, minus the visible rows, which gives
	// the largest row offset. For example, 20 pages in 3 columns need 7 rows, so with 2 rows
	// visible the offset runs from 0 to 5.
	return (file.getNumPages() + cols - 1) / cols - rows;
    }

    public void updateScrollbar(int init) {
	// Every page fits on one screen, so drawing starts at index 0; paint decides whether the
	// scrollbar is visible.
	if (file.getNumPages() <= showing) {
	    scrollbar.setValue(0);
	    drawThumbnails(0);
	    invalidate();
	    validate();
	    return;
	}
	scrollbar.setValues(init, rows, 0, scrollMax() + rows);
	DoScrollbar(init);
    }
    public synchronized void DoScrollbar(int val) {
	if (val > scrollMax())
	    val = scrollMax();
	else if (val < 0)
	    val = 0;	
	// Converts the row offset to the first thumbnail index. Offset 5 with 3 columns starts at
	// index 15, and the last row may request indices past the final page.
	drawThumbnails(val * cols);
    }
    protected void drawThumbnails(int sta) {
	int end = sta + showing - 1;
	// -7 means no missing thumbnail has been seen yet. At the first null it becomes the index just
	// before that one.
	int retrieved_to = -7;
	int i;
	
	Thumbnail st;
	
	pThumb.removeAll(); 

	if (old_start >= 0) {
	    stopThumbnailGetter(old_start, old_end);
	}
	old_start = sta;
	old_end = end;
	for(i = sta; i <= end; i++) {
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
        // The label is one-based. For example, starting at 6 with thumbnail 9 missing gives
        // retrieved_to 8 and the text "Pages 7 to 9".
        location = new StringBuffer("Pages ").append(sta + 1).append(" to ").append(retrieved_to + 1).toString();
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

	 /* Fits as many standard size thumbnails into the panel as possible */
	int w = pThumb.size().width, h = pThumb.size().height;
	int newSize = Thumbnail.STD_SIZE.width;
	int newRows = h / Thumbnail.STD_SIZE.height;
	int newCols = w / newSize;
	if (newRows < 1) newRows = 1;
	if (newCols < 1) newCols = 1;

	/* Show the scrollbar only when not all pages fit */
	if (((newCols * newRows) < file.getNumPages()) && (!(scrollbar.isVisible()))) {
	    scrollbar.show();
	    invalidate();
	    validate();
	    repaint();
	    return;
	}
	else if ((scrollbar.isVisible()) && ((newCols * newRows) >= file.getNumPages())) {
	    scrollbar.hide();
	    invalidate();
	    validate();
	    repaint();
	    return;
	}
	if ((newRows == rows) && (newCols == cols)) {
	    return;
	}

	rows = newRows;
	cols = newCols;
	showing = rows * cols;
	
	pThumb.removeAll();
	pThumb.setLayout(new GridLayout(rows, cols));
	pThumb.invalidate();
	// Redraws from the current row offset, which DoScrollbar clamps to the new maximum.
	updateScrollbar(scrollbar.getValue());
    }
    public void setMessage(Label m) {
       message=m;
    }
}
