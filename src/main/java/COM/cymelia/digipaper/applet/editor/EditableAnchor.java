package COM.cymelia.digipaper.applet.editor;

import COM.cymelia.digipaper.applet.client.Anchor;
import COM.cymelia.digipaper.applet.client.AnnotMgr;
import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTableEntry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Allows editing of anchors, inherits methods for drawing, displaying
 * and loading anchors from <code>Anchor</code>, adds
 * methods for modification while editing
 */
public class EditableAnchor extends Anchor implements EditableAnnotation {
   /*=========================================
    * static variables
    *=========================================*/
    /* size of a side of the edit rectangle */
    public static final int DIAMETER = 20;
    
    /*size of radius of active area circle */
    public static final int RADIUS = 10;


   /*=========================================
    * instance variables
    *=========================================*/
    // used if this object represents one in the annotation table
    AnnotationTableEntry entry;

    /**
     * False only for an anchor read from a table entry and not changed since. Nothing here ever
     * resets it to false.
     */
    boolean isModified;

   /*=========================================
    * methods
    *=========================================*/

    /**
     * create a new editable anchor from an annotation table entry read from a file
     *
     * @param entry the annotation table entry from which to create the anchor
     * @param displayHeight the dispaly height of the anchor
     */
    public EditableAnchor(AnnotationTableEntry entry, int displayHeight) {
	super(entry, displayHeight);
	this.entry = entry;
	isModified = false;
    }

    /**
     * create a new editable anchor (marked as modified, so
     *  method updateTable will add the entry to the annotation table)
     *
     * @param name name of the anchor
     * @param page page to which this anchor points
     * @param x x-coordinate of the anchor
     * @param y y-coordinate of the anchor
     */
    public EditableAnchor(String name, int page, int x, int y) {
	this.name = name;
	this.page = page;
	this.x = x;
	this.y = y;
	isModified = true;
    }

    /**
     * save the anchor's current attribute values into a table entry, creating a
     * new entry if modified.
     * <em> Does not update the table, client must call table.update()</em>
     *
     * @param curPage the page value for the entry
     * @param table the table value for the entry
     */
    public AnnotationTableEntry toTableEntry(int curPage, int table) {
	byte[] data =dataToByte();
	int size = data.length;
	// With a stored entry and changes, a fresh entry is returned and the stored one is kept, so
	// getEntry still returns the entry that was read. Without an entry, the new one is stored.
	// While isModified stays set, later calls each return a new entry. Width and height are 0
	// because an anchor is a point.
	if((isModified) || (entry == null)){
	    if(entry != null) return new AnnotationTableEntry(curPage, AnnotMgr.ANCHOR_TYPE, x, y, 0, 0, size, table, data);
	    entry = new AnnotationTableEntry(curPage, AnnotMgr.ANCHOR_TYPE, x, y, 0, 0, size, table, data);
	}
	return entry;
    }

    /**
     * get a byte array representing the data to be stored by the
     * object in the annotation table
     */
    public byte[] dataToByte() {
	// One byte per char, keeping the low 8 bits, so the size equals name.length(). For example,
	// "intro" gives 5 bytes.
	byte[] ret = new byte[name.length()];
	name.getBytes(0, ret.length, ret, 0);
	return ret;
    }

    /**
     * draw editable version of the anchor
     *
     * @param g the graphics context to draw with
     * @param c the color to draw with
     * @param factor the scaling factor
     */
    public void editDraw(Graphics g, Color c, float factor) {
	// Scaled circle centered on the anchor, plus a 2x2 dot at the center. For example, (100,40) at
	// factor 0.5 gives drawOval(45,15,10,10).
	int xt, yt, dt, rt;
	xt=(int)(x*factor); yt=(int)(y*factor);
	rt=(int)(RADIUS*factor); dt=(int)(DIAMETER*factor);
	g.setColor(c);
	g.drawOval(xt-rt,yt-rt,dt,dt);
	g.fillOval(xt-1,yt-1,2,2);
    }

    /**
     * Unscaled square that bounds the selection circle.
     */
    public Rectangle editArea() {
	return new Rectangle(x-RADIUS,y-RADIUS,DIAMETER,DIAMETER);
    }

    /**
     * check if the anchor selection circle contains a point
     *
     * @param xt x-coordinate of point to check
     * @param yt y-coordinate of point to check
     * @return true if anchor selection circle contains (xt,yt)
     */
    public boolean inside(int xt, int yt) {
	// Unscaled coordinates. The test is strict, so a point at offset (6,8) lies exactly on radius
	// 10 and counts as outside.
	int xd, yd;
	xd = x-xt; yd = y-yt;
	
	if(xd*xd + yd*yd < RADIUS*RADIUS) return true;
	return false;
    }
					
    /**
     * set modified
     */
    public void setModified() {
	isModified = true;
    }
		
    /**
     * is this object modified (should we update the table before saving)
     */
    public boolean isModified() {
	return isModified;
    }

    public AnnotationTableEntry getEntry() {
	return entry;
    }
}
