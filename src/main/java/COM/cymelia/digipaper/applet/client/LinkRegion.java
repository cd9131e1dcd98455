package COM.cymelia.digipaper.applet.client;

import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTableEntry;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/** Rectangular link region from a page of the document. <p>
* Scaled by the <code>Renderer</code>'s pixel-allocated area and identifies
* a link region by its <code>AnnotationTableEntry</code> structure. */


public class LinkRegion {
    /** source of messages **/
    protected static DebugInfoPrinter dbg =
	new DebugInfoPrinter (DebugInfoPrinter.DBUG_LEVEL);

    /** mask to check if highlight is specified **/
    public static final int HIGHLIGHT_MASK = 8;
    /** marker indicating anchor name **/
    public static final String ANCHOR_FLAG = "#";

    /** display bitfield values
      */
    public static final int OUTLINE   =   0, /* 0x0 a full box around the mouse region. */
    			    TOP       =   1, /* 0x1 the top line of the mouse region. */
			    LEFT      =   2, /* 0x2 the left line of the mouse region. */
			    RIGHT     =   3, /* 0x3 the right line of the mouse region. */
			    UNDERLINE =   4, /* 0x4 the bottom line of the mouse region. */
			    MOUSE_ONLY =  5; /* 0x5 no display on screen; only
					        * the corner of the cursor changes
			                  	* to indicate the text or URL (?) */

    /** the highlight color to display. */
    public static final Color HIGHLIGHT_COLOR = Color.red;

    /** bounding box on display **/
    public Rectangle area;

    /** the target to load. anchors begin with "#" **/
    public String target;

    /** the display mode **/
    public int displayMode;

    /** true => highlight **/
    public boolean highlight;

    /** the color value for the normal style **/
    public Color  normColor;

    /** the color value for the highlighted style **/
    public Color  hlColor;

    /** constructor for the linked region **/
    public LinkRegion (Rectangle area, String target, int mode,
		       boolean hl, Color nClr, Color hClr ){
	this.area      = area;
	this.target    = target;
	this.displayMode = mode;
	this.highlight = hl;
	this.normColor = nClr;
	this.hlColor   = hClr;
    }


    /** extract link region from an Xiff AnnotationTableEntry structure **/
    public LinkRegion (AnnotationTableEntry annot ) {
	area = new Rectangle (annot.x, annot.y,
			      annot.width, annot.height);

	// Bit 3 of the first data byte is the highlight flag. The low three bits give the display mode
	// (0..7); modes 6 and 7 fall through every case in draw and draw nothing.
	highlight = ((annot.data[0] & HIGHLIGHT_MASK) != 0);
	displayMode = (annot.data[0] & 0x07);

	// Data layout: byte 0 is flags, then an RGB triple for the normal color (absent in
	// MOUSE_ONLY), then an RGB triple for the highlight color if flagged, then the target text.
	// Example: flags 0x08 in OUTLINE mode puts the text at p = 7.
	int p = 1;
	if (displayMode != MOUSE_ONLY) {
	    // Masking drops the sign extension of each byte. Example: 0x12, 0x34, 0x56 gives 0x123456.
	    normColor = new Color( ((annot.data[p++] << 16) & 0xff0000) |
				   ((annot.data[p++] <<  8) & 0xff00  ) |
				    		annot.data[p++] & 0xff);
	}
	if( highlight )
	    hlColor = new Color(((annot.data[p++] << 16) & 0xff0000) |
				     ((annot.data[p++] <<  8) & 0xff00  ) |
				     	      annot.data[p++] & 0xff);
	// The target runs from p to annot.length, one char per byte with a zero high byte.
	String targetStr = new String (annot.data, 0, p, annot.length - p);
	dbg.dprint ( "disp"+displayMode+"."+targetStr+"."+
		     normColor +hlColor+highlight,
		     DebugInfoPrinter.DBUG_GRAPHICS);
	target = targetStr;
    }

      /** returns a scaled rectangle.  Can't use Rectangle.resize()
	  as it also modifies the x,y coords of the rect. */
	public Rectangle scale( float scale) {
	    // Each value is truncated toward zero. Example: x = 15 at scale 0.5 gives 7.
	    Rectangle r=new Rectangle();
	    r.x = (int)(area.x * scale);
	    r.y = (int)(area.y * scale);
	    r.width  = (int)( area.width * scale);
	    r.height = (int)(area.height * scale);
	    return r;
	}

    /** display the link */
    public void draw( Graphics g, float scale ) {
	// MOUSE_ONLY regions carry no normal color, so they fall back to blue.
	if( normColor != null ) {
	    draw( g, normColor, scale );
	}
	else {
	    draw( g, Color.blue, scale );
	}
    }


    /** draw the link.  used as a hot-mouse feedback when the cursor is over
	the target area. */
    public void draw(Graphics g, Color displayColor, float scale ) {

	g.setColor( displayColor );
	Rectangle r=scale(scale);

	switch (displayMode)
	{

	    case OUTLINE:		// 0x0
		// drawRect covers width+1 pixels, so subtracting 1 keeps the outline inside the scaled
		// area.
		g.drawRect( r.x, r.y, r.width-1, r.height-1);
		break;

	    case TOP:			// 0x1
		g.drawLine( r.x, r.y, r.x + r.width - 1, r.y);
		break;

	    case LEFT:			// 0x2 the left line of the mouse region. */
		g.drawLine( r.x, r.y, r.x, r.y + r.height - 1);
		break;

	    case RIGHT:			// 0x3 the right line of the mouse region. */
		g.drawLine( r.x + r.width -1, r.y, r.x + r.width - 1,
			    r.y + r.height - 1);
		break;

	    case UNDERLINE:		// 0x4 the bottom line of the mouse region. */
		g.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1,
			   r.y + r.height - 1);
		break;

	    // Nothing is drawn in this mode; drawHighlight boxes it instead.
	    case MOUSE_ONLY:		// 0x5 change shape of the mouse pointer. */
		break;
	}
    }


    /** draw a highlight.  highlighting is a persistent rectangle around
	an link.  The highlighting color defaults to Color.red */
    public void drawHighlight(Graphics g, float scale) {
	Rectangle r=scale(scale);
	if( !highlight )
	    return;

	if (hlColor == null) g.setColor(HIGHLIGHT_COLOR);
	else g.setColor( hlColor );

	switch (displayMode)
	{

	    // A MOUSE_ONLY region has no line of its own, so its highlight is a full box. Other modes
	    // redraw their own line in the highlight color.
	    case MOUSE_ONLY:
		g.drawRect( r.x, r.y, r.width-1, r.height-1);
		break;

	    default:
		draw( g, hlColor, scale );
	}
    }
}
