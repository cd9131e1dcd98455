/*
 * Shows one page's image as a clickable thumbnail of at most MAX_SIZE pixels a side, outlined in
 * blue when focused, purple once visited and dark gray otherwise. setImage records the image's
 * size and, if either side exceeds MAX_SIZE, shrinks it by drawing it into an offscreen image made
 * by the component c. imageWindow gives the centred rectangle that painting, outline repainting
 * and mouse hit tests all share. A release inside that rectangle marks the page visited and posts
 * an ACTION_EVENT; equality and hashing depend only on the page number.
 */
package COM.cymelia.digipaper.applet.xiff.thumbnails;

import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class Thumbnail extends Canvas {

  protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
  
  public static Color purple = new Color(128,0,128);	// This purple we
  // just made up.
  public static int MAX_SIZE = 100;
  /**
   * The extra 5 pixels leave room for the 1-pixel outline and the 2-pixel offset that imageWindow
   * and paint use.
   */
  public static Dimension STD_SIZE = new Dimension(MAX_SIZE+5, MAX_SIZE+5);
  
  /**
   * Holds the image as displayed, which after setImage may be the shrunk copy rather than the one
   * passed in.
   */
  Image image;
  Component c;
  
  /**
   * Size of the displayed image, not of the canvas; -1 from AWT while the image's size is not yet
   * known.
   */
  int width;
  int height;
  protected int page_num;
  /**
   * Set when a new image is smaller than the old one, so paint wipes the leftover pixels that
   * update does not clear.
   */
  boolean should_clear_old_stuff;
  boolean hasFocus;
  boolean visited;

  public Thumbnail(Image i, Component c, int page_num) {
    this.c = c;
    // c must be assigned first, since scaling in setImage calls c.createImage.
    this.setImage(i);
    this.page_num = page_num;

    hasFocus = false;
    visited = false;
  }

  public int hashCode() {
    return page_num;
  }
  
  public boolean equals(Object o) {
    if (o == null)
      return false;
    
    if (o instanceof Thumbnail == false)
      return false;
    
    Thumbnail that = (Thumbnail)o;
    if (this.getPageNum() != that.getPageNum())
      return false;
    
    return true;
  }

  public int getPageNum() {
    return page_num;
  }

public String toString() {
    return new StringBuffer("Thumbnail for page ").append(page_num).toString();
    }

  protected void finalize() {
    dbg.dprint(new StringBuffer("GARBAGE-COLLECTING a ").append(this.getClass().getName()).toString(), DebugInfoPrinter.DBUG_THUMBNAILS);
  }
  
  public Image getImage() {
    return image;
  }

  public void setImage(Image i) {
    image = i;
    
    // Height and width are read before scaling so the smaller-than-before check compares the
    // unscaled sizes.
    int new_height = image.getHeight(this);
    int new_width = image.getWidth(this);
    should_clear_old_stuff = ((new_height < height) || (new_width < width));
    height = new_height;
    width = new_width;
    if ((width > MAX_SIZE) || (height > MAX_SIZE))
      image = this.scaleImageForThumbnail(image);
    
    this.repaint();
    this.invalidate();
  }
  
  protected Image scaleImageForThumbnail(Image i) {
    boolean toImage = false;
    
    // A size of -1 means AWT does not yet know the image's size, so there is nothing to scale.
    if ((width < 0) || (height < 0))
      return null;
    
    // Each side is capped in turn and the other scaled by the same ratio. For 200x150: height 150
    // gives width (100/150)*200 = 133, height 100; then width 133 gives height (100/133)*100 = 75,
    // width 100, so the result is 100x75.
    if (height > MAX_SIZE) {
      toImage = true;
      width = (int)((((float) MAX_SIZE)/((float)height))*width);
      height = MAX_SIZE;
    }
    if (width > MAX_SIZE) {
      toImage = true;
      height = (int)((((float) MAX_SIZE)/((float)width))*height);
      width = MAX_SIZE;
    }
    
    if (toImage) {
      Image res = c.createImage(width, height);
      Graphics g = res.getGraphics();
      dbg.dprint("Scaling an image to get one that's the right size for a thumbnail.", DebugInfoPrinter.DBUG_THUMBNAILS);
      g.drawImage(i,0,0, width, height, this);
      return res;
    } else
      return i;
  }

  public Dimension minimumSize() {
    return STD_SIZE;
  }

  public Dimension preferredSize() {
    return minimumSize();
  }

  /**
   * For the standard 105x105 canvas the area is 100x100 at (2,2); a 100x75 image gets residual_y
   * (100-75)/2 = 12, giving the rectangle (2,14,100,75).
   */
  public Rectangle imageWindow() {
    int my_width = size().width;
    int my_height = size().height;
    
    int offset_x = 2;
    int offset_y = 2;
    int scaled_width = my_width - 5;
    int scaled_height = my_height - 5;

    int residual_x = 0;
    int residual_y = 0;
    
    // Center the image inside the available area.
    if (width < scaled_width) {
      residual_x = (scaled_width - width)/2;
      scaled_width = width;
    }
    if (height < scaled_height) {
      residual_y = (scaled_height - height)/2;
      scaled_height = height;
    }
      
    return new Rectangle(offset_x+residual_x,offset_y+residual_y,scaled_width, scaled_height);
  }

  /** When the mouse enters this image, ask the world to give me focus.
   */
  public boolean mouseEnter(Event evt, int x, int y) {
    // Returning false lets the container see the entry too.
    this.requestFocus();
    return false;
  }

  public boolean gotFocus(Event evt, Object what) {
    hasFocus = true;
    repaintOutline();
    return true;
  }

  public boolean lostFocus(Event evt, Object what) {
    hasFocus = false;
    repaintOutline();
    return true;
  }

  public void repaintOutline() {
    
    Rectangle r_imgwdw = imageWindow();
    // The four 1-pixel strips trace the outline that paint draws at (x-1, y-1, width+2, height+2),
    // so a colour change redraws only the border.
    this.repaint(r_imgwdw.x-1, r_imgwdw.y-1, width+2, 1);
    this.repaint(r_imgwdw.x-1, r_imgwdw.y+height, width+2, 1);
    this.repaint(r_imgwdw.x-1, r_imgwdw.y-1, 1, height+2);
    this.repaint(r_imgwdw.x+width+1, r_imgwdw.y, 1, height+2);
    
    return;
  }
  
public boolean mouseUp(Event evt, int x, int y) {
    Rectangle r_img_window = imageWindow();
    // Clicks in the margin around the image are consumed without an action event.
    if (r_img_window.inside(x,y)) {
      visited = true;
      repaintOutline();
      return this.postEvent(new Event(this, Event.ACTION_EVENT, null));
    } else
    return true;
  }

/* Don't eat mouseMove events on accounts of I want something to 
 happen when the mouse is on the thumbnail and nothing to happen when 
not.  This way, you can have a grey border around the thumbnail. */
public boolean mouseMove(Event evt, int x, int y) {
    Rectangle this_one = imageWindow();
    if (this_one.inside(x,y)) {
	// Retarget it.  Moving over the thumbnail should ask the cursor to
	// do things depending on the element UNDER it.
	evt.target = this;
	// Returning false passes the retargeted event on to the container.
	return false;
    } else
	return true;
}

  /** AWT's default update() clears the display; this paints
   * directly instead.
   */
  public void update(Graphics g) {
    
    paint(g);
    
  }

  public void paint(Graphics g) {
    
    Rectangle r_scaled = this.imageWindow();
    
    // Clearing only when the image shrank keeps normal repaints from flickering.
    if (should_clear_old_stuff) {
      g.clearRect(0,0, this.size().width, this.size().height);
      should_clear_old_stuff = false;
    }
    if (hasFocus) {
      g.setColor(Color.blue);
    } else {
      if (visited) {
	g.setColor(purple);
      } else
	g.setColor(Color.darkGray);
    }
    g.drawRect(r_scaled.x-1,r_scaled.y-1,width+2,height+2);
    // Starts loading the image at the drawn size so drawImage can paint it as soon as data
    // arrives.
    prepareImage(image, width, height, this);
    g.drawImage(image, r_scaled.x, r_scaled.y, width, height, this);
  }
};
