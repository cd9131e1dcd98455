/*
 * Builds the error page shown in place of a page that can't be rendered: getObject takes the first
 * error message found among a Vector of IFDInfos, or the default message if none has one.
 */
package COM.cymelia.digipaper.applet.xiff.page_info;

import COM.cymelia.digipaper.applet.xiff.IFDInfo;
import COM.cymelia.digipaper.util.Bid;
import COM.cymelia.digipaper.util.adt.SynchronousCaucusMember;

import java.util.Enumeration;
import java.util.Vector;

public class PageInfoFakePage_getter implements SynchronousCaucusMember {
        protected String default_message;
        protected int xoffset,yoffset;
        public Bid claimToThisObject(Bid details, Object raw_object) {
                // The bid ignores both arguments, so it is 5 for every object.
                return new Bid(5);
        }

        public Object getObject(Object args_vector) {
                        /*
                                Try and find an error message
                        */
                        String err_msg = null;
                        // Each element must be an IFDInfo or the cast throws; an empty Vector
                        // gives the default page.
                        for (Enumeration e = ((Vector)args_vector).elements();
                                                e.hasMoreElements();) {
                                IFDInfo i_info = (IFDInfo) e.nextElement();
                                if (i_info.getErrorMessage()!=null) {
                                        err_msg = i_info.getErrorMessage();
                                        // Only the first message is kept; later errors are not
                                        // shown.
                                        break;
                                }
                        }
                        if (err_msg==null) {
                                return new PageInfoFakePage();
                        }
                        return new PageInfoFakePage(err_msg);
        }
}
