package COM.cymelia.digipaper.applet.client;

import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTable;
import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTableEntry;
import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTableHeader;

import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

// manages the annotations on a page

public class AnnotMgr {

    // hyperlink annotation
    public static final int HL_TYPE = 20; 
    // anchor annotation
    public static final int ANCHOR_TYPE = 21; 

    protected Vector links;
    protected Vector otherAnnot; // anything other than the anchor/link above
    protected Vector anchors;

    /**
     * With no header, every vector is empty rather than null, so the other methods need no null
     * checks.
     */
    public AnnotMgr(AnnotationTableHeader annots, int page) {
	if (annots != null)
	    init(annots.table, page);
	else {
	    links = new Vector();
	    anchors = new Vector();
	    otherAnnot = new Vector();
	}
    }

    protected void init(AnnotationTable table, int page) {
	// Capacity is the total entry count, since any single kind may take every entry.
	links = new Vector(table.entries.size());
	anchors = new Vector(table.entries.size());
	otherAnnot = new Vector(table.entries.size());

	for (Enumeration e = table.entries();e.hasMoreElements();) {
	    AnnotationTableEntry cur = (AnnotationTableEntry) e.nextElement();
	    switch (cur.type) {
	    case HL_TYPE:
		parseHL(cur);
		break;
	    case ANCHOR_TYPE:
		parseAnchor(cur, page);
		break;
	    default:
		// Entries of unknown type are kept rather than dropped.
		parseOther(cur);
	    }
	}
    }

    public void parseOther(AnnotationTableEntry cur) {
	// keep it as a generic entry
	otherAnnot.addElement(cur);
    }

    public void parseAnchor(AnnotationTableEntry cur, int page) {
	// Each anchor records the page it was found on.
	Anchor a = new Anchor(cur,page);
	anchors.addElement(a);
    }
    
    public void parseHL(AnnotationTableEntry cur) {
	LinkRegion l = new LinkRegion(cur);
	links.addElement(l);
    }

    // Get all of the anchors (note they are all specific to the pg)
    public Enumeration getAnchors() {
	return anchors.elements();
    }
    
    // Draw the annotations; only the links are drawn
    public void draw(Graphics g, float scale) {
	// Anchors and other entries are never drawn.
	drawHL(g, scale);
    }

    public void drawHL(Graphics g, float scale) {
	for (Enumeration e = links.elements(); e.hasMoreElements();) {
	    LinkRegion l = (LinkRegion) e.nextElement();
	    l.draw(g, scale);
	}
    }

    // the first link whose area contains the point, or null
    public LinkRegion insideHL(int x, int y) {
	for (Enumeration e = links.elements(); e.hasMoreElements();) {
	    LinkRegion l = (LinkRegion) e.nextElement();
	    // Links are tested in table order, so where links overlap the earliest wins.
	    if (l.area.inside(x,y))
		return l;
	}
	// if we didn't find it, then we didn't return, so return null
	return null;
    }

    public int linkCount() {
	return links.size();
    }
}
