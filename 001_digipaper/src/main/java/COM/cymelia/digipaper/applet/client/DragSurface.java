package COM.cymelia.digipaper.applet.client;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

// Small display/navigator for large images.

public class DragSurface extends Canvas {
    Image        i_world;

    Dimension    world = new Dimension(0,0); // World size

    Dimension    window = new Dimension(0,0); // Visible window size


    int          dx = 0, dy = 0;        // Visible left,top

    int          tx, ty;

    int          prevx, prevy;

    float        factor;                // Scale

    public Dimension scale(Dimension s) {
	if (world.width > 0 && world.height > 0) {
	    factor = (float)size().width / world.width;
	    if ((float)size().height / world.height < factor)
		factor = (float)size().height / world.height;
	    int sw = (int)(s.width * factor);
	    int sh = (int)(s.height * factor);
	    prepareImage(i_world, sw, sh, this);
	    return new Dimension(sw, sh);
	}
	else
	    return new Dimension(0,0);
    }

    public Dimension minimumSize() { 
	return new Dimension(50,50); 
    }

    public Dimension preferredSize() { 
	return minimumSize(); 
    }

    public void setWorld(Image i, Dimension d, Dimension window) {
	this.world = d; this.i_world = i;
	setWindow(dx, dy, window);
    }

    public void setWindow(int x, int y, Dimension wd) {
	window = wd;
	if (wd.width > world.width)  window.width = world.width;
	if (wd.height > world.height) window.height = world.height;
	setCoords(x,y);
    }

    // x,y are upper left corner

    public void setCoords(int x, int y) {
	dx = x; dy = y;
        if (dx + window.width > world.width)
            dx = world.width - window.width;
        if (dy + window.height > world.height)
            dy = world.height - window.height;
        if (dx < 0) dx = 0;
        if (dy < 0) dy = 0;
	repaint();
    }

    boolean isUseful() {
	return (world.width > window.width || world.height > window.height);
    }

    public boolean mouseDown(Event evt, int x, int y) {
	if (!isUseful())
	    return super.mouseDown(evt, x, y);
	else
	    return mouseDrag(evt, x, y);
    }

    public boolean mouseDrag(Event evt, int mx, int my) {
	if (!isUseful())
	    return super.mouseDrag(evt, mx, my);
	else {
	    mx -= tx; my -= ty;
	    mx -=(int)(window.width * factor / 2.0);
	    my -=(int)(window.height * factor / 2.0);
	    setCoords((int)(mx/factor), (int)(my/factor));
	    deliverEvent(new Event(this, System.currentTimeMillis(), 
				   Event.ACTION_EVENT, dx, dy, 0, 0, this));
	}
	return true;
    }

    // Override the update

    public void update(Graphics g) {
	paint(g);
    }

    public void paint(Graphics g) {
	// Double buffer.
       	int w = size().width;
       	int h = size().height;

	if (i_world == null) {
	    g.clearRect(0,0,w,h);
	    return;
	}
	
	// World, scaled 
	Dimension D = scale(world);

	// Window, scaled
	Dimension W = scale(window);

	// Translation (guaranteed: d<=size)
	tx = (w - D.width)/2;
	ty = (h - D.height)/2;

	Image off = createImage(w, h);
	Graphics og = off.getGraphics();

	og.setColor(getBackground());
	og.fillRect(0,0,w,h);
	og.drawImage(i_world, tx, ty, D.width-1, D.height-1, this);
	og.setColor(Color.black);
	og.drawRect(tx,ty,D.width-1, D.height-1);

	// Visible window

        if (isUseful()) {
	    Dimension v0 = scale(new Dimension(dx,dy));
	    int x0 = tx + v0.width;
	    int y0 = ty + v0.height;
	    og.setColor(Color.white);
	    og.setXORMode(Color.lightGray);
	    og.fillRect(tx,ty,D.width-1, D.height-1);
	    og.setPaintMode();
	    // Clipped image
	    og.clipRect(x0,y0,W.width,W.height);
	    og.drawImage(i_world, tx, ty, D.width-1, D.height-1, this);
	    og.setColor(Color.black);
	    og.drawRect(x0,y0,W.width-1,W.height-1);
	}
	g.drawImage(off,0,0, this);
    }
}
