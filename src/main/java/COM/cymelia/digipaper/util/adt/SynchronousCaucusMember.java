package COM.cymelia.digipaper.util.adt;

import COM.cymelia.digipaper.util.CanGetObjectsDirectly;
import COM.cymelia.digipaper.util.CanLayClaimToObjects;

/**
 *  The class extends CanLayClaimToObjects and provides an "endpoint"
 *  to the synchronous protocol for caucus members to agree on who
 *  delivers data to a client that is requesting it.
 */
public interface SynchronousCaucusMember extends CanGetObjectsDirectly, CanLayClaimToObjects {

}
