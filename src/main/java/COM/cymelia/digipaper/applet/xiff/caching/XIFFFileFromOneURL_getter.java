package COM.cymelia.digipaper.applet.xiff.caching;

import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.util.Bid;
import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.adt.SynchronousCaucusMember;

/**
 * A getter of XIFFFile from a single URL.
 * A RequestForDocument is sent as the sent_data at the synchronous
 * caucus.
 *
 */
public class XIFFFileFromOneURL_getter
    implements SynchronousCaucusMember {
    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
        
    public XIFFFileFromOneURL_getter() {
    }
    
    /**
     * Any exception while opening the document is logged and null returned, so callers must handle
     * a null result.
     */
    public Object getObject(Object sent_data) {
        RequestForDocument doc_info = (RequestForDocument)sent_data;
	
        XIFFFile xiff_file = null;
        try {
            xiff_file = new XIFFFile(doc_info.getURL());
            dbg.dprint("XIFFFileFromOneURL_getter -- created a new XIFFFile.",
		       DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
        } catch (Exception e) {
            dbg.dprint("XIFFFileFromOneURL_getter -- error getting XIFFFile:"+
		       e.getMessage()+".", DebugInfoPrinter.DBUG_ERROR);
            e.printStackTrace();
        }
	
        return xiff_file;
    }
    
    public Bid claimToThisObject(Bid old_bid,
				 Object sent_data) {
        RequestForDocument doc_info = (RequestForDocument)sent_data;

	// Bids 0 for a directory, 50 for a file or an unknown type.
	if (doc_info.getDocType() != RequestForDocument.TYPE_FILE &&
	    doc_info.getDocType() != RequestForDocument.TYPE_UNKNOWN)
	    return (new Bid(0));  // This is not a XIFF file. Can't open it as one.
        return new Bid(50);
    }
}
