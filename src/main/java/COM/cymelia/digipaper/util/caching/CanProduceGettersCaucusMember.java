package COM.cymelia.digipaper.util.caching;

import COM.cymelia.digipaper.util.CanLayClaimToObjects;

/**
  A member of a "caucus of <kbd>CanProduceGetters</kbd>".
**/
public interface CanProduceGettersCaucusMember extends CanProduceGetters, CanLayClaimToObjects {
}
