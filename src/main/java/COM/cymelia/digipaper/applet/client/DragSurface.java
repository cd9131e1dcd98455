package COM.cymelia.digipaper.applet.client;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

/**
 * The drag component, a component used to scroll the viewer.
 *
 * <p>To use, place the component in a small part of the
 * screen (30-50 pixels in width or hight); then
 * use the setWorld and setWindow methods to initialize
 * the DragSurface.  The setWorld method will set the
 * total size of the world so that the surface can draw
 * the image of it at the correct scaling.  The setWindow
 * is needed to correctly scale the window (last param
 * of the setWorld method) as well as, the window's
 * current position (second and third params).</p>
 *
 * <p>Once initialized, a user can simply drag (via the
 * mouse) the small rect in the DraggedSurface to scroll
 * through the world.</p>
 */

public class DragSurface extends Canvas
{
// -- the real image of this component (scaled on the fly)
Image i_world;
// -- the size of the world
Dimension world = new Dimension(0, 0);  // size of whole image
// -- the size of the window
Dimension window = new Dimension(0, 0); // size of current window

// -- the top left corner of the window in the world
int dx = 0, dy = 0, tx, ty, prevx, prevy;

// -- the scaling factor between world and this canvas
float factor;

// -- scale the new size to the scale of the component
public Dimension scale(Dimension rc)
{
	// -- if both width and hight of the world are greater than 0, do the scale
	if (world.width > 0 && world.height > 0)
	{
		// The factor is the smaller of the width and height ratios, so the whole world fits the
		// canvas at its own aspect ratio. For example, a 50x50 canvas and a 1000x500 world give
		// 0.05 and 0.1, so 0.05 is used.
		factor = (float)size().width / world.width;
		if (((float)size().height) / world.height < factor)
			factor = ((float)size().height) / world.height;
		// Truncation means scaled sizes can be up to one pixel short, and a zero-sized world
		// yields a 0x0 result.
		int w = (int)(rc.width * factor);
		int h = (int)(rc.height * factor);

		// -- prepare the image
		prepareImage(i_world, w, h, this);
		return new Dimension(w, h);
	}
	// -- else return 0 size
	return new Dimension(0,0);
}

public Dimension minimumSize()
{ return new Dimension(50,50); }

public Dimension preferredSize()
{ return minimumSize(); }

/**
 * Set the world's actual image (unscaled) and the
 * world's actual size.
 */
public void setWorld(Image image, Dimension worldDim, Dimension windowDim)
{
	world = worldDim;
	i_world = image;
	setWindow(0, 0, windowDim);
}

/**
 * Set the x and y coordinates of the top left corner of
 * the window; and, then set the actual size of the
 * Dimension
 */
public void setWindow(int x, int y, Dimension windowDim)
{
	// The caller's Dimension object is kept rather than copied, so the clamps below also shrink
	// the windowDim that was passed in.
	window = windowDim;
	if (windowDim.width > world.width)
		window.width = world.width;
	if (windowDim.height > world.height)
		window.height = world.height;
	setCoords(x, y);
}

/**
 * Set the location of the window (top left corner)
 * Keep the coordinates within the ranges of the world.
 */
public void setCoords(int xx, int yy)
{
	dx = xx;
	dy = yy;

	// -- the window are too big, back them up.
	if (dx + window.width > world.width)
		dx = world.width - window.width;
	if (dy + window.height > world.height)
		dy = world.height - window.height;

	// -- and the coordinates off of the top and left sizes
	if (dx < 0) dx = 0;
	if (dy < 0) dy = 0;

	// -- redraw the rects
	repaint();
}

// -- depending on the size of this canvas, this class
// -- can act like a button or like a scrollbars.
boolean isUseful()
{ return ((world.width > window.width) || (world.height > window.height)) ; }

public boolean mouseDown(Event evt, int x, int y)
{
	// -- if the component is not useful as a scrollbar
	if (!isUseful())
		return super.mouseDown(evt, x, y);
	// A press is handled like a drag, so a single click centres the window on the pointer.
	return mouseDrag(evt, x, y);
}

public boolean mouseDrag(Event evt, int x2, int y2)
{
	// -- if the component is not useful as a scrollbar
	if (!isUseful())
		return super.mouseDrag(evt, x2, y2);

	// -- X & Y are currently where I want to click
	x2 = x2 - tx;
	// tx and ty come from the last paint(). Before the first paint they are 0 and the result is
	// off by the centring margin.
	y2 = y2 - ty;

	// -- subtract 1/2 of the window size (scaled)
	x2 -= (int) (window.width * factor / 2.0);
	// Subtracting half the scaled window centres the window on the pointer. factor also comes from
	// the last paint().
	y2 -= (int) (window.height * factor / 2.0);

	// -- unscale the x and y
	x2 /= factor;
	// The compound division converts canvas pixels back to world units and truncates to int. For
	// example, with factor 0.05, an offset of 30 and a window 200 wide: 30 - 5 = 25, and 25 / 0.05
	// = 500.
	y2 /= factor;

	// -- set the new location
	setCoords(x2, y2);

	// -- deliver an event about the new location
	deliverEvent(new Event(this,System.currentTimeMillis(),Event.ACTION_EVENT,dx,dy,0,0,this));
	return true;
}

/**
 * Painting without clearing first avoids flicker, because paint() covers the whole canvas.
 */
public void update(Graphics g)
{ paint(g); }

public void paint(Graphics g)
{
	int cw = size().width;
	int ch = size().height;

	if (i_world == null)
	{
		g.clearRect(0, 0, cw, ch);
		return;
	}

	// -- start buffering (otherwise begin flickering)
	Dimension ww = scale(world);
	// scale() also recomputes factor as a side effect, which mouseDrag() relies on.
	Dimension wwin = scale(window);
	tx = (cw - ww.width) / 2;
	ty = (ch - ww.height) / 2;

	Image vBuffer = createImage(cw, ch);
	Graphics vg = vBuffer.getGraphics();

	vg.setColor(getBackground());
	vg.fillRect(0, 0, cw, ch);
	vg.drawImage(i_world, tx, ty, ww.width-1, ww.height-1, this);
	vg.setColor(Color.black);
	vg.drawRect(tx, ty, ww.width-1, ww.height-1);

	if (isUseful())
	{
		// -- right dragged rect
		Dimension rc = scale( new Dimension(dx, dy));
		int x2 = rc.width+tx;
		int y2 = rc.height+ty;

		vg.setColor(Color.white);
		// XOR with lightGray shades the whole thumbnail. The clip and redraw below then leave only
		// the window rectangle unshaded.
		vg.setXORMode(Color.lightGray);
		vg.fillRect(tx, ty, ww.width-1, ww.height-1);
		vg.setPaintMode();

		vg.clipRect(x2, y2, wwin.width, wwin.height);
		vg.drawImage(i_world, tx, ty, ww.width-1, ww.height-1, this);
		vg.setColor(Color.black);
		vg.drawRect(x2, y2, wwin.width-1, wwin.height-1);
	}
	vg.dispose();
	g.drawImage(vBuffer, 0, 0, this);
}

}
