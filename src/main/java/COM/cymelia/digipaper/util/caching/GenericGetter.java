/*
 * Sends each key to a getter made by the caucus member that the caucus picks for that key, and
 * keeps that getter per key. Stop requests are forwarded to the recorded getter, always on behalf
 * of the current recipient.
 */
package COM.cymelia.digipaper.util.caching;

import COM.cymelia.digipaper.util.CanBeNotified;
import COM.cymelia.digipaper.util.CanGetObjects;

import java.util.Enumeration;
import java.util.Hashtable;

/**
     Gets objects through getters produced by the caucus member
     that the caucus gives each key to. Only the set recipient
     may start getting objects.
**/
public class GenericGetter implements CanGetObjects {
    
    protected CanProduceGettersCaucus         cauc;
    /**
     * Maps each key to the getter last started for it; starting the same key again replaces the
     * entry.
     */
    protected Hashtable                       getters;
    protected CanBeNotified                   recipient;


    public GenericGetter(CanProduceGettersCaucus cauc) {
	this.cauc       = cauc;
	this.recipient  = null;
	getters        = new Hashtable();
    }
    
    //--------------------------------------------------------

    public void setRecipient(CanBeNotified new_unique_recipient) {
	this.recipient = new_unique_recipient;
    }
    
    //--------------------------------------------------------

    public
    synchronized
    boolean startGettingObject(CanBeNotified notified, Object key) {
	// test if we can service this
	CanProduceGetters p = cauc.whichCaucusMemberToGiveTo(key);
	// Until setRecipient gives a non-null value, every start fails: a null recipient passes this
	// test only for a null notified, which the next line rejects.
	if (notified != recipient) return false;
	if (notified==null) return false;
	if (p==null) return false;
	CanGetObjects getter = p.newGetter(null);
	getters.put(key,getter);
	// The getter stays recorded even when its start returns false.
	return getter.startGettingObject(notified, key);
    }
    
    //--------------------------------------------------------
    
    public
    synchronized
    void stopGettingObject(CanBeNotified notif, Object key) {
	// A null key stops every recorded getter and then empties the map.
	if (key==null) {
	    Object o;
	    Enumeration enu = getters.keys();
	    while (enu.hasMoreElements()) {
		o = enu.nextElement();
		((CanGetObjects)getters.get(o)).stopGettingObject(recipient, o);
	    }
	    getters.clear();
	    return;
	}
	CanGetObjects getter = (CanGetObjects)getters.remove(key);
	// The notif argument is ignored; the stop is sent for the current recipient.
	if (getter != null) getter.stopGettingObject(recipient, key);
    }
    
    //--------------------------------------------------------
    
}
