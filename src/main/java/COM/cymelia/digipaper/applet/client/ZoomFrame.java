package COM.cymelia.digipaper.applet.client;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * ZoomFrame is used to show a version of the playback that is scaled larger
 * (zoomed) so that details are easier to view.  The user can furthered zoom
 * into smaller regions by dragging inside this window, which will expand
 * the selected area.<br>
 *
 */
public class ZoomFrame extends Frame {

    ZoomCanvas canvas;

    Button bOk;
    double factor;
    Image image;
    Vector regions;
    int width, height;

    /** zoom with width==regionWidth and height==regionHeight */
    public ZoomFrame(	Image image, int x, int y,
			int regionWidth, int regionHeight, double factor) {
	// The visible size equals the region size, so later zoom-ins clip against the region's own
	// width and height.
	this(image, x, y, regionWidth, regionHeight,
			regionWidth, regionHeight, factor);
    }

    public ZoomFrame(Image image, int x, int y,
		     int regionWidth, int regionHeight,
		     int width, int height, double factor) {
	super("factor: "+factor);
	this.image = image;
	this.factor = factor;
	this.width = width;
	this.height = height;
	regions = new Vector();
	bOk = new Button("  Ok  ");
	canvas = new ZoomCanvas(image, x, y,
			regionWidth, regionHeight, factor);
	DoLayout();
    }

    /** layout components */
    public void DoLayout() {
	Container buttons = new Panel();
	buttons.add(bOk);
	removeAll();
	invalidate();
	setLayout(new BorderLayout());
	add("Center", canvas);
	add("South", buttons);
	validate();
	pack();
    }

    public boolean handleEvent(Event e) {
	if (e.id == Event.WINDOW_DESTROY) {
	    CloseWindow();
            // Returning false leaves the event unhandled, so it still reaches the default handling
            // after the window is closed.
            return false;
        }

        return super.handleEvent(e);
    }

    // Button event handling
    public boolean action(Event e, Object o) {
	if (e.target == bOk) {
	    CloseWindow();
	} else if (e.target==canvas) DoZoomIn((Rectangle) o);
	else return false;
        return true;
    }

    /* dismiss this window and free resources */
    public void CloseWindow() {
	// Dropping these references means events arriving after closing are no longer matched by
	// action().
	canvas = null;
	bOk = null;
	dispose();
	hide();
    }

    /** user has selected a area inside rect, rect is the area selected
     * in last zoomed image
     */
    public void DoZoomIn(Rectangle rect) {
	// The selection is clipped to 0..width by 0..height before use. A rectangle at x=-5 with width
	// 30, in a 100 px wide frame, becomes x=0 with width 30.
	if(rect.x<0) rect.x = 0;
	if(rect.y<0) rect.y = 0;
	if(rect.x + rect.width > width) rect.width =	width - rect.x;
	if(rect.y + rect.height > height) rect.height =height - rect.y;
	// Each nested zoom doubles the factor, so 1.5 becomes 3.0 and then 6.0.
	factor = factor * 2.0;
	regions.addElement(rect);
	 DoZoom();
    }

    public void DoZoom() {
	// Every selection is kept in regions, but only the most recent one is shown.
	Rectangle rect = (Rectangle) regions.lastElement();
	setTitle("factor: "+factor);
	canvas = new ZoomCanvas(image, rect.x, rect.y,
			rect.width, rect.height,	factor);
	DoLayout();
    }

    public void paint(Graphics g) {
	super.paint(g);
	pack();
    }
}
