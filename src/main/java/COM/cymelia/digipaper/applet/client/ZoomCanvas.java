/*
 * Displays a cropped region of an image scaled by a factor and lets the user drag a red selection
 * rectangle over it. On mouse release, the rectangle is converted back to source-image coordinates
 * and posted as an ACTION_EVENT whose argument is that Rectangle. A release whose modifiers are
 * exactly META_MASK clears the selection instead.
 */
package COM.cymelia.digipaper.applet.client;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

public class ZoomCanvas extends Canvas {
    static int MAX_DIMENSION = 480;
    
    Image image;
    double factor = 1.0;

    Dimension size;

    Rectangle window;
    int tx,ty;

    public ZoomCanvas(Image i, 
                      int x, int y, int w, int h,
                      double factor) {
        int ow = w, oh = h;
        // The display size is the crop scaled by factor; for example, a 200 by 100 crop at factor
        // 2.5 becomes 500 by 250.
        size = new Dimension((int)(factor*ow),
                             (int)(factor*oh));
        // ow and oh equal w and h, so the centering term is zero and the crop starts at x, y. tx
        // and ty are kept so that getWindow can map selections back.
        tx = (int)(((float)(w - ow)/2)) + x;
        ty = (int)(((float)(h - oh)/2)) + y;
        CropImageFilter filter =
            new CropImageFilter(tx, ty,
                                ow, oh);
        image = createImage(new FilteredImageSource(i.getSource(),
                                                    filter));
        prepareImage(image, size.width, size.height, this);
        this.factor = factor;
    }
    public void changeWindow(Rectangle r) {
        if (window != null) {
            // The old box is repainted first to erase it, then the new one. Each region is one
            // pixel wider and taller because drawRect covers width plus one pixels.
            Rectangle bbox = makeDrawable(window);
            window = null;
            repaint(bbox.x,bbox.y,bbox.width+1,bbox.height+1);
        }
        if (r != null) {
            window = r;
            Rectangle bbox = makeDrawable(window);
            repaint(bbox.x,bbox.y,bbox.width+1,bbox.height+1);
        }
    }

    public boolean mouseDown(Event evt, int x, int y) {
        // Only modifiers equal to META_MASK skip starting a selection; any other combination,
        // including none, starts one at the press point.
        if (evt.modifiers != Event.META_MASK) {
            changeWindow(new Rectangle(x, y, 0, 0));
        }
        return true;
    }

    public boolean mouseDrag(Event evt, int x, int y) {
        if (window != null) {
            // Width and height go negative when dragging up or left; makeDrawable turns them
            // positive for drawing.
            int nw = x-window.x;
            int nh = y-window.y;
            changeWindow(new Rectangle(window.x, window.y, nw, nh));
        }
        return true;
    }

    public boolean mouseUp(Event evt, int x, int y) {
        if ((window != null) && (evt.modifiers != Event.META_MASK)) {
            // Report the selected area in image coordinates
            window = makeDrawable(window);
            return postEvent(new Event(this,
                                       Event.ACTION_EVENT,
                                       getWindow()));
        }
        else {
            if (window != null) {
                changeWindow(null);
                return true;
            }
            else {
                return false;
            }
        }
    }

    public Rectangle makeDrawable(Rectangle r) {
        int x = r.x, y = r.y, w = r.width, h = r.height;
        // For example, x 50 with width -20 becomes x 30 with width 20.
        if (w < 0) {
            w = -w;
            x = x - w;
        }
        if (h < 0) {
            h = -h;
            y = y - h;
        }
        return new Rectangle(x,y,w,h);
    }

    public Rectangle getWindow() {
        // The origin is divided by factor and rounded, the size is divided and truncated, and the
        // crop offset is added back. For example, factor 2, window 31,20,40,10 and offset 100,50
        // give 116,60,20,5.
        int x = (int)(((double)window.x)/factor + .5) + tx;
        int y = (int)(((double)window.y)/factor + .5) + ty;

        int w = (int)(((double)window.width)/factor);
        int h = (int)(((double)window.height)/factor);
        return new Rectangle(x,y,w,h);
    }

    public Dimension minimumSize() {
        return new Dimension(100,100);
    }

    public Dimension preferredSize() {
        return size;
    }

    public void paint(Graphics g) {
        g.drawImage(image, 0, 0,
                    size.width, size.height,
                    this);
        if (window != null) {
            Rectangle bbox = makeDrawable(window);
            g.setColor(Color.red);
            g.drawRect(bbox.x,bbox.y,bbox.width,bbox.height);
        }
    }
}
