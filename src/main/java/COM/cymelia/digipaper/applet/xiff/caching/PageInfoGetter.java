package COM.cymelia.digipaper.applet.xiff.caching;

import COM.cymelia.digipaper.applet.xiff.PageDescriptor;
import COM.cymelia.digipaper.applet.xiff.PageInfoReader;
import COM.cymelia.digipaper.util.CanBeNotified;
import COM.cymelia.digipaper.util.CanGetObjects;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.util.Vector;

/**
 * This class has an embedded PageInfoReader to get a PageInfo object.
 * It accepts a PageDescriptor, fills in its PageInfo and notifies its recipient.
 * If it's stopGettingObject method is called then it forwards the
 * call to its child getters
 *
 */
public class PageInfoGetter implements CanGetObjects {
    /**
     * Only the latest request is remembered, so one instance follows one request at a time.
     */
    protected Vector childGetters;
    protected CanBeNotified recipient;
    protected Object data;
    protected PageDescriptor page_descriptor;
    protected PageInfoReader pi_reader;
    
    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

    public PageInfoGetter(PageInfoReader pi_reader) {
        childGetters = new Vector();
        page_descriptor = null;
        this.pi_reader = pi_reader;
    }
    
    /**
     * Works synchronously: the page info is read on the caller's thread and the recipient is
     * notified before this returns true. The PageDescriptor serves both as the request and as the
     * result.
     */
    public boolean startGettingObject(CanBeNotified recipient,
                                      Object request_data) {
        page_descriptor = (PageDescriptor)request_data;
        this.recipient = recipient;
            
        // childGetters is the vector handed to the reader here, and it is what stopGettingObject
        // later walks.
        page_descriptor.page_info = pi_reader.readPageInfo(page_descriptor,
                       childGetters);

        recipient.Update(true, page_descriptor, page_descriptor);
        
        return true;
    }

    public void stopGettingObject(CanBeNotified recipient,
                                  Object request_data) {
        // A stop from any recipient other than the latest one is ignored. This is an identity
        // comparison.
        if (recipient != this.recipient)
            return;

        // Several null pointer exceptions will get thrown when stopping due to the way
        // the code is written. We will just catch them here. 
        try {
            // Children are stopped with null arguments while the vector's lock is held.
            synchronized (childGetters) {
                for (int i=0; i < childGetters.size(); i++) {
                    CanGetObjects child = (CanGetObjects)childGetters.elementAt(i);
                    try {
                        child.stopGettingObject(null,null);
                    } catch (NullPointerException e) {
                        // do nothing
                    }
                }
            }
        } catch (NullPointerException e) {
            // do nothing
        }
    }
}
