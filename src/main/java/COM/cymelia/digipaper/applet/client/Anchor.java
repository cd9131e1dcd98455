package COM.cymelia.digipaper.applet.client;

import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTableEntry;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

public class Anchor {

    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
   
    public int x, y; // the local coordinates of the anchor
    public int page; // The page it's on
    public String name; // The name associated with this anchor
    
    public Anchor(AnnotationTableEntry theEntry, int home_page) {
	// copy the coordinates
	x = theEntry.x;
	y = theEntry.y;
	
	// The page comes from the caller, not from the table entry.
	page = home_page;
	
	// The hibyte constructor puts 0 in the high byte of every char, so each byte maps to the char
	// of the same value 0 to 255.
	name = new String(theEntry.data,0);
	dbg.dprint("Anchor created - x:" + x + " y:" + y + " name:" + name + " page:" + page,
		   DebugInfoPrinter.DBUG_ANNOTATIONS);
    }
    
    /**
     * Leaves x, y and page at 0 and name null.
     */
    public Anchor() {
    }
}
