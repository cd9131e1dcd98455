/*
 * Wraps a ClientCanvas with a vertical and a horizontal scrollbar and keeps the canvas's dx and dy
 * scroll offsets inside the image. Scroll events and setCoords clamp the requested offset and
 * repaint the canvas. paint brings each scrollbar back in line with the canvas size and the image
 * size, and hides a bar whenever the viewport already covers that dimension.
 */
package COM.cymelia.digipaper.applet.client;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Scrollbar;

public class ScrollClientCanvas extends Panel {
/* Default size of the area that displays the image,
 * without the scroll bars.
 */
    static final int DEFAULT_X = 640;
    static final int DEFAULT_Y = 480;

    public ClientCanvas canvas;
    private Scrollbar vert, horiz;
    private LinkRegion current;
    
    public ScrollClientCanvas(Client viewer) {
	canvas = new ClientCanvas(viewer);
	init();
    }
    public ScrollClientCanvas(ClientCanvas canvas) {
	this.canvas = canvas;
	init();
    }
    public void init() {
	vert = new Scrollbar(Scrollbar.VERTICAL);
	horiz = new Scrollbar(Scrollbar.HORIZONTAL);
	setLayout(new BorderLayout());
	add("Center", canvas);
	add("East", vert);
	add("South", horiz);
    }
    public boolean handleEvent(Event evt) {
	switch(evt.id) {
	case Event.MOUSE_MOVE:
	    return mouseMove(evt, evt.x, evt.y);
	case Event.SCROLL_ABSOLUTE:
	case Event.SCROLL_LINE_UP:
	case Event.SCROLL_LINE_DOWN:
	case Event.SCROLL_PAGE_UP:
	case Event.SCROLL_PAGE_DOWN:
	    if (evt.target == vert) {
		DoVert(((Integer) evt.arg).intValue());
	    }
	    else if (evt.target == horiz) {
		DoHoriz(((Integer) evt.arg).intValue());
	    }
	    // Repainting after either bar moves makes the canvas redraw at its new dx or dy.
	    canvas.repaint();
	    return true;
	default:
	    return super.handleEvent(evt);
	}
    }
    public void setCoords(int x, int y) {
	DoVert(y);
	DoHoriz(x);
	canvas.repaint();
	repaint();
    }
    public void DoVert(int val) {
	// Clamps to the range 0 to imageHeight minus the viewport height. For example, with an image
	// 1000 high and a viewport 480 high, the limit is 520, so a request of 600 becomes 520. If the
	// image is shorter than the viewport, the limit is negative, and the next check then sets 0.
	if (val > (canvas.imageHeight() - canvas.size().height)) 
	    val = canvas.imageHeight() - canvas.size().height;
	if (val < 0)
	    val = 0;
	canvas.dy = val;
    }
    public void DoHoriz(int val) {
	// Same clamp as DoVert, applied to the width and stored in dx.
	if (val > (canvas.imageWidth() - canvas.size().width))
	    val = canvas.imageWidth() - canvas.size().width;
	if (val < 0)
	    val = 0;
	canvas.dx = val;
    }
    public void UpdateVert() {
    
	int h = canvas.size().height;
	
	// There is no laid-out viewport yet, so there is nothing to scale the bar to.
	if (h <= 0) 
	    return;
	
	if (h >= (canvas.imageHeight())) {
	    canvas.dy = 0;
	    vert.hide();
	    invalidate();
	    return;
	}

	if (!vert.isVisible()) {
	    vert.show();
	}

	/* Need to check on pixel round-off error here */
	if (canvas.image != null) {
	    if ((canvas.dy + h) > canvas.imageHeight()) 
		canvas.dy = canvas.imageHeight() - h;
	    
	    if (canvas.dy < 0)
		canvas.dy = 0;
	    // The visible amount is 90 percent of the viewport, and the maximum is padded by the same
	    // amount, so the value range spans imageHeight minus h. With h at 480, a page step is 432
	    // pixels, so consecutive pages overlap by 48.
	    vert.setValues(canvas.dy, (int) (0.9 * h), 0, canvas.imageHeight()-h + (int) (0.9 * h));
	    vert.setPageIncrement((int) (0.9*h));
	}
	else
	    vert.setValues(0, h, 0, 0);
    }

    public void UpdateHoriz() {

	int w = canvas.size().width;
	
	if (w <= 0)
	    return;
	
	if (w >= (canvas.imageWidth())) {
	    horiz.hide();
	    invalidate();
	    canvas.dx = 0;
	    return;
	}

	if (!horiz.isVisible()) {
	    horiz.show();
	}
	
	if (canvas.image != null) {

	    if ((canvas.dx + w) > canvas.imageWidth())
		canvas.dx = canvas.imageWidth() - w;
	    
	    if (canvas.dx < 0)
		canvas.dx = 0;
	    
	    horiz.setValues(canvas.dx, (int) (0.9 * w), 0, canvas.imageWidth()-w + (int) (0.9 * w));
	    horiz.setPageIncrement((int) (0.9 * w));
	}
	else
	    horiz.setValues(0, w, 0, 0);
    }
    public void paint(Graphics g) {
	UpdateHoriz();
	UpdateVert();
	validate();
	UpdateHoriz();	/* again, for the canvas' size once the scrollbars are laid out */
	UpdateVert();
	canvas.repaint();
    }
}
