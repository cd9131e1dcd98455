package COM.cymelia.digipaper.applet.editor;

import COM.cymelia.digipaper.applet.client.Anchor;
import COM.cymelia.digipaper.applet.client.AnnotMgr;
import COM.cymelia.digipaper.applet.client.LinkRegion;
import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTableEntry;
import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTableHeader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;

/**
 * Editing annotation manager: keeps regions and anchors as editable objects and writes their
 * changes back into the header's annotation table.
 */
class EditMgr extends AnnotMgr {

    /*=========================================
     * static variables
     *=========================================*/
    // minimum # of links expected in a document
    public static final int MIN_LINKS = 50;

    // current capacity increment
    public static final int CAP_INC = 20;

    /*=========================================
     * instance variables
     *=========================================*/
    AnnotationTableHeader header;

    /*=========================================
     * methods
     *=========================================*/
    public EditMgr(AnnotationTableHeader header, int nEntries) {
	super(header,nEntries);
	// Kept so updateTable and remove can reach header.table.
	this.header = header;
    }

    /**
     * parse a table entry and add appropriate link to link vector
     *
     * @param entry the table entry to parse
     */
    public void parseHL(AnnotationTableEntry entry) {
	links.addElement(new EditableRegion(entry));
    }

    /**
     * parse a table entry and add appropriate anchor to anchor vector
     *
     * @param entry the table entry to parse
     * @param displayHeight the defualt display height
     */
    public void parseAnchor(AnnotationTableEntry entry, int displayHeight) {
	anchors.addElement(new EditableAnchor(entry, displayHeight));
    }

    /**
     * Enumerate the other (miscellaneous) annotations
     */
    public Enumeration getOtherAnnot() {
	return otherAnnot.elements();
    }
    /**
     * check if a rectangle intersects with any of the hotspots
     *
     * @param r <code>Rectangle</code> to check
     */
    public boolean intersects(Rectangle r) {
	Enumeration e = links.elements();
	LinkRegion l;

	while(e.hasMoreElements()) {
	    l = (LinkRegion)e.nextElement();
	    // Regions without an area are skipped, because Rectangle.intersects cannot take null.
	    if(l.area == null) continue;
	    if(r.intersects(l.area))
		return true;
	}
	return false;
    }

    /**
     * check if an anchor exists at (x,y)
     *
     * @param x x-coordinate of point to test
     * @param y y-coordinate of point to test
     */
    public boolean anchorExists(int x, int y) {
	Enumeration e = anchors.elements();
	Anchor a;

	while(e.hasMoreElements()) {
	    // Every element of anchors must be an EditableAnchor or this cast throws. Unlike
	    // insideAnchor, only an exact coordinate match counts.
	    a = (EditableAnchor)e.nextElement();
	    if((a.x == x) && (a.y == y))
		return true;
	}
	return false;
    }

    /**
     * Does (x,y) lie within any anchor?
     *
     * @param x x-coordinate of point to check
     * @param y y-coordinate of point to check
     * @return anchor containing x,y; <code>null</code> if no anchor contains (x,y)
     */
    public EditableAnchor insideAnchor(int x, int y) {
	Enumeration e = anchors.elements();
	EditableAnchor a;
	int xDiff,yDiff;

	while(e.hasMoreElements()) {
	    a = (EditableAnchor)e.nextElement();
	    xDiff = a.x - x;
	    yDiff = a.y - y;
	    // use the circle formula
	    if((xDiff*xDiff + yDiff*yDiff) < 100) return a;
	}
	return null;
    }

    /**
     * create an editable region
     *
     * @param x x-coordinate of upper left corner of the region
     * @param y y-coordinate of upper left corner of the region
     * @param width width of region
     * @param height height of region
     * @param target link target of region
     * @param type display type of target
     */
    public void add(int x, int y, int width, int height, String target, int type) {
	links.addElement(new EditableRegion(x,y,width,height, target, type, true, null,null));
    }

    public void add(Rectangle r, String target, int type) {
	links.addElement(new EditableRegion(r, target, type, true, null,null));
    }
    /**
     * add a prefabricated region (for undo/redo)
     *
     * @param r region to add
     * @throws IllegalArgumentException if r does not have a target
     */
    public void add(EditableRegion r) throws IllegalArgumentException {
	// The target is checked before adding, so a rejected region leaves links unchanged.
	if(r.target == null)
	    throw new IllegalArgumentException("EditableRegion needs target");
	links.addElement(r);
    }

    /**
     * add a prefabricated anchor (for undo/redo)
     *
     * @param a anchor to add
     */
    public void add(EditableAnchor a) {
	anchors.addElement(a);
    }

    /**
     * create an anchor
     *
     * @param name name of the anchor
     * @param page page on which anchor is located
     * @param x x-coordinate of the anchor in pixels
     * @param y y-coordinate of the anchor in pixels
     */
    public void add(String name, int page, int x, int y) {
	anchors.addElement(new EditableAnchor(name, page, x, y));
    }


    /**
     * Update the annotation table, adding/modifying all applicable entries.
     */
    public void updateTable() {
	// Links are written before anchors, so new link entries are appended ahead of new anchor
	// entries.
	updateTable(links.elements());
	updateTable(anchors.elements());
    }

    /**
     * helper method for updateTable, iterates through enumeration updating
     * as needed
     *
     * @param e Enumeration of <code>EditableAnnotations</code>
     */
    public void updateTable(Enumeration e) {
	EditableAnnotation ni;
	while(e.hasMoreElements()) {
	    ni = (EditableAnnotation)e.nextElement();
	    if(ni.isModified()) {
		if(ni.getEntry() == null) {
		    // An annotation with no entry is new, so it is appended; one with an entry replaces it
		    // in place. Unmodified annotations are not written.
		    header.table.add(ni.toTableEntry(0,0));
		}
		else header.table.modify(ni.getEntry(),ni.toTableEntry(0,0));
	    }
	}
    }
    /**
     * get # of links
     */
    public int linkCount() {
	return links.size();
    }

    /**
     * remove an editable annotation (anchor or region)
     *
     * @param an the editable annotation
     */
    public void remove(EditableAnnotation an) {
	// Anything that is neither a region nor an anchor is treated as a miscellaneous annotation.
	// removeElement drops only the first equal element.
	if(an instanceof EditableRegion)
	    links.removeElement(an);
	else if(an instanceof EditableAnchor)
	    anchors.removeElement(an);
	else
	    otherAnnot.removeElement(an);
	// Only annotations that came from a table entry touch the table. Unsaved ones only leave their
	// vector.
	if(an.getEntry() != null)
	    header.table.remove(an.getEntry());
	
    }

    /**
     * draw editable versions of all anchors
     *
     * @param g the graphics context to use for drawing
     * @param c the color to draw with
     * @param zoom the current zoom factor
     */
    public void drawAnchors(Graphics g, Color c, float zoom) {
	draw(anchors.elements(), g,c,zoom);
    }

    /**
     * draw editable versions of all links
     *
     * @param g the graphics context to use for drawing
     * @param c the color to draw with
     * @param zoom the current zoom factor
     */
    public void drawLinks(Graphics g, Color c, float zoom) {
	draw(links.elements(), g,c,zoom);
    }

    /**
     * draw editable versions of all anchors or links
     *
     * @param g the graphics context to use for drawing
     * @param c the color to draw with
     * @param zoom the current zoom factor
     */
    public void draw(Enumeration e, Graphics g, Color c, float zoom) {
	EditableAnnotation a;

	// The colour is set once for the whole pass, and each editDraw also receives it.
	g.setColor(c);
	while(e.hasMoreElements()) {
	    a = (EditableAnnotation)e.nextElement();
	    a.editDraw(g,c,zoom);
	}
    }
}
