package COM.cymelia.digipaper.util.adt;

import COM.cymelia.digipaper.util.Bid;
import COM.cymelia.digipaper.util.CanLayClaimToObjects;

// **************************************************************************
// *************************  LOCAL CLASS  **********************************
// **************************************************************************

/**
 *  A class family in support of various caucusing algorithms.
 */
public class CaucusCore {

	protected CaucusCore() { }

	/**
	 * The ring is polled from the current member; polling order decides ties.
	 */
	protected CircularQueue caucus_members = new CircularQueue(); 

	public void addCaucusMember(CanLayClaimToObjects client) {

		// The new member becomes current, so it bids first next time.
		caucus_members.addObjectBeforeCurrent(client);

	}

	/**
	 *  This method returns the SynchronousCaucusMember who 
	 *       should have this call performed on it,
	 *  or else null if none of the caucus members want it.
	 *  <p>
	 *  Also note that the claim that we have the call is not final
	 *  in the sense that a caucus member might feel that the call
	 *  might be better dealt with (later) by someone else, if their
	 *  bid in the end is greater.
	 */
	protected CanLayClaimToObjects caucusMemberToGiveTo(Object arg) {

		// Starts at zero, so bids of zero or less never pick anyone and the result stays null.
		Bid winning_bid = new Bid();
		CanLayClaimToObjects chosen_member = null;

		// On an empty ring this is null, as is prev_elt, so the loop exits at once and null is
		// returned.
		FifoElement caucus_end = caucus_members.getCurrent();
		FifoElement prev_elt   = null;
		while(true) {

			//  After the first loop iteration for a newly constructed
			//  CircularQueue which started off empty to begin with,
			//  the first check in the loop will be an "==".

			if(prev_elt==caucus_end) break;
			// Marks the starting member; the loop ends once advancing wraps back to it.
			if(prev_elt==null) caucus_end = caucus_members.getCurrent();


			CanLayClaimToObjects cur_member =
			  (CanLayClaimToObjects) caucus_members.getCurrent()
							       .getData();



			//  If no one else has claimed it yet, gimme it.

			Bid cur_bid = cur_member.claimToThisObject(winning_bid,arg);
			// Ties keep the member that bid first.
			if(cur_bid.gtThan(winning_bid)) {

				winning_bid   = cur_bid;
				chosen_member = cur_member;

			}

			// Check for perfect bid, in which case we can stop and
			// know there won't be any better bid coming along later.

			if(cur_bid.byteValue()==Byte.MAX_VALUE) {

				// 127 cannot be beaten. Current is left on this member; after a full lap it is
				// back at the start.
				break;

			}

			caucus_members.advanceCurrent();
			prev_elt = caucus_members.getCurrent();

		}

		// Null when no member bid above zero.
		return chosen_member;

	}


}
