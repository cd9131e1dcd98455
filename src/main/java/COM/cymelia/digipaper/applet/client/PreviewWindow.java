/*
 * Shows a document's page thumbnails in a frame of their own, with a ThumbnailPanel above and a
 * status label and Ok button below. Clicking a thumbnail asks the client's command bar to load
 * that page and returns focus to the client's window. Ok or closing the window hides and disposes
 * the frame and re-enables the command bar's preview control.
 */
package COM.cymelia.digipaper.applet.client;

import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.applet.xiff.thumbnails.Thumbnail;
import COM.cymelia.digipaper.util.CanGetObjects;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;

public class PreviewWindow extends Frame {
    Client viewer;
    XIFFFile file;
    ThumbnailPanel pThumb;
    Label message = new Label("Loading Thumbnails");
    Button bOk = new Button("  Ok  ");

    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

    public PreviewWindow(Client viewer, XIFFFile file, CanGetObjects getter) {
	super("Document Thumbnails");
	// The panel gets this window's label so that it can write its page-range and hover text there.
	pThumb = new ThumbnailPanel(file,getter, message);
	/* One button in the south */
	Panel p = new Panel();
	p.setLayout(new BorderLayout());
	p.add("Center", message);
	p.add("East", bOk);
	setLayout(new BorderLayout());
	add("Center", pThumb);
	add("South", p);
	
	this.file = file;
	this.viewer = viewer;
    }

    public PreviewWindow(Client viewer, ThumbnailPanel p) {
	super("Document Thumbnails");
	pThumb = p;
	// The panel is reused here, so its status text is sent to this window's label instead of the
	// one it had before.
	pThumb.setMessage(message);
	Panel south = new Panel();
	south.setLayout(new BorderLayout());
	south.add("Center", message);
	south.add("East", bOk);
	setLayout(new BorderLayout());
	add("Center", p);
	add("South", south);
	pack();
	this.file = p.file;
	this.viewer = viewer;
    }

    public boolean handleEvent(Event evt) {
	if (evt.id == Event.WINDOW_DESTROY) {
	    CloseWindow();
	}
	return super.handleEvent(evt);
    }
    public boolean action(Event evt, Object what) {
	if (evt.target instanceof Thumbnail) {
	    int goto_page;
	    goto_page = ((Thumbnail) evt.target).getPageNum();
	    // Page numbers from Thumbnail are zero-based, since the panels add one before displaying
	    // them.
	    viewer.commandBar.CheckNGetPage(goto_page);
	    viewer.window.requestFocus();
	}
	else if ((evt.target == bOk) || (evt.id == Event.WINDOW_DESTROY)) {
	    CloseWindow();
	}
	else {
	    return false;
	}
	return true;
    }
    public void CloseWindow() {
	hide();
	viewer.commandBar.preview.enable();
	setLayout(null);
	pThumb = null;
	message = null;
	bOk = null;
	dispose();
    }
    public void paint(Graphics g) {
	// Lays the frame out again before painting, so that the thumbnail panel, which resizes its
	// grid in its own paint, is redrawn at the frame's current size.
	invalidate();
	validate();
	pThumb.repaint();
	super.paint(g);
    }
}
