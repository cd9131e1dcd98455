package COM.cymelia.digipaper.util.caching;

import COM.cymelia.digipaper.util.CanLayClaimToObjects;
import COM.cymelia.digipaper.util.adt.CaucusCore;

/**
  A caucus of <kbd>CanProduceGetters</kbd> that should be asked
  to get the objects corresponding to keys.
**/
public class CanProduceGettersCaucus extends CaucusCore {

    public void addCaucusMember(CanProduceGettersCaucusMember o) {
	// The cast picks the inherited overload; without it, this call resolves to this same method
	// and recurses endlessly.
	addCaucusMember((CanLayClaimToObjects)o);
    }
    
    public CanProduceGetters whichCaucusMemberToGiveTo(Object key) {
	return (CanProduceGetters)caucusMemberToGiveTo(key);
    }
}
