package COM.cymelia.digipaper.applet.editor;

import COM.cymelia.digipaper.applet.client.AnnotMgr;
import COM.cymelia.digipaper.applet.client.LinkRegion;
import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTableEntry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class EditableRegion extends LinkRegion implements EditableAnnotation {

    /*=========================================
     * instance variables
     *=========================================*/
    // used if this object represents one in the annotation table
    AnnotationTableEntry entry;

    /**
     * False only for a region read from a table entry and not changed since. Nothing here ever
     * resets it to false.
     */
    boolean isModified;

    /*=========================================
     * methods
     *=========================================*/

    /**
     * create editable region from an annotation table entry
     *
     * @param entry table entry from which to create new editable region
     */
    public EditableRegion(AnnotationTableEntry entry) {
	super(entry);
	isModified = false;
	this.entry = entry;
    }

    /**
     * create an empty editable region
     */
    public EditableRegion() {
	super(new Rectangle(), null, 0, true,null, null);
	isModified = true;
    }

    /**
     * create an editable region associated with no table entry, the region is
     * a single point (x,y).
     */
    public EditableRegion(int x, int y) {
	super(new Rectangle(x,y,0,0), null, 0, true, null, null);
	isModified = true;
    }

    /**
     * create an editable region
     *
     * @param r the hotspot region
     * @param target the target for the hotspot
     * @param type the type of target
     */
    public EditableRegion(Rectangle r, String target, int type, boolean hl, Color normC, Color hlC) {
	super(r,target, type, hl,normC,hlC);
	isModified = true;
    }

    /**
     * create an editable region
     *
     * @param x x-coordinate of the hotspot region
     * @param y y-coordinate of the hotspot region
     * @param width width of the hotspot region
     * @param height height of the hotspot region
     * @param target the target for the hotspot
     * @param type the type of target
     */
    public EditableRegion(int x, int y, int width, int height, String target, int type, boolean hl, Color normC, Color hlC) {
	super(new Rectangle(x,y,width,height),target, type, hl, normC, hlC);
	isModified = true;
    }

    /**
     * Get a byte array representing the data portion of the annotation
     * seperated from the annotation table.
     */
    public byte[] dataToByte() {
	String s = target;

	int size = 1+s.length();
	if(highlight)
	    size+=3;
	if(displayMode != MOUSE_ONLY)
	    size+=3;
	byte[] b = new byte[size];
	int pos = 1;
	b[0] = (byte)displayMode;

	if(displayMode != MOUSE_ONLY) {
	    pos = 1;
	    int col = normColor.getRGB();
	    b[pos++] = (byte)((col & 0x00ff0000) >> 16);
	    b[pos++] = (byte)((col & 0x0000ff00) >> 8);
	    b[pos++] = (byte)((col & 0x000000ff));
	}

	if(highlight) {
	    // flag marking a custom highlight color
	    b[0] = (byte)(displayMode + HIGHLIGHT_MASK);
	    int col = hlColor.getRGB();
	    b[pos++] = (byte)((col & 0x00ff0000) >> 16);
	    b[pos++] = (byte)((col & 0x0000ff00) >> 8);
	    b[pos++] = (byte)((col & 0x000000ff));
	}
	// The target starts at byte 1, 4 or 7, depending on which color blocks were written.
	s.getBytes(0, s.length(), b, pos);
	return b;
    }

    /**
     * save the LinkRegion's current attribute values into a table entry, creating
     * a new entry if modified.
     * <em> Does not update the table, client must call table.update()</em>
     *
     * @param curPage the page value for the entry
     * @param table the table value for the entry
     */
    public AnnotationTableEntry toTableEntry(int curPage, int table) {
	byte[] data =dataToByte();
	int size = data.length;
	// Same rule as in EditableAnchor. When modified with an entry, a new entry is returned and the
	// stored one is kept. area supplies the position and size.
	if((isModified) || (entry == null)){
	    if(entry != null) return new AnnotationTableEntry(curPage, AnnotMgr.HL_TYPE, area.x, area.y, area.width, area.height, size, table, data);
	    entry = new AnnotationTableEntry(curPage, AnnotMgr.HL_TYPE, area.x, area.y, area.width, area.height, size, table, data);
	}
	return entry;
    }

    /**
     * check if a point is inside the hotspot region
     *
     * @param x the x-coordinate of the point to test
     * @param y the y-coordinate of the point to test
     */
    public boolean inside(int x, int y) {
	// A region without an area never contains a point.
	if(area == null) return false;

	return area.inside(x,y);
    }

    /**
     * draw an approximation of the hotspot region on the screen.
     *
     * @param g the graphics context to use for drawing
     * @param c the color with which to draw the hotspot
     * @param zoom the current zoom factor
     */
    public void editDraw(Graphics g, Color c, float zoom) {
	// scale gives the on-screen rectangle. width-1 and height-1 keep the outline inside it.
	Rectangle r = scale(zoom);

	g.setColor(c);
	g.drawRect(r.x,r.y,r.width-1,r.height-1);
    }

    /**
     * Returns the area object itself, so a caller changing it changes this region.
     */
    public Rectangle editArea() {
	return area;
    }

    /**
     * Get the table entry from which the link was created.
     */
    public AnnotationTableEntry getEntry() {
	return entry;
    }
		
    /**
     * Has this link been modified
     */
    public boolean isModified() {
	return isModified;
    }

    /**
     * set as modified
     */
    public void setModified() {
	isModified = true;

    }
		
}
