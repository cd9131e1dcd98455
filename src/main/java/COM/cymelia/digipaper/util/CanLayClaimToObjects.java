/*
 * Implementers answer the current winning Bid with their own Bid for some data.
 */
package COM.cymelia.digipaper.util;

public interface CanLayClaimToObjects {

	public Bid claimToThisObject(Bid from_caucus, Object data);

}
