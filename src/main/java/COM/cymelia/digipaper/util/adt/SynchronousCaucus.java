package COM.cymelia.digipaper.util.adt;

import COM.cymelia.digipaper.util.CanGetObjectsDirectly;
import COM.cymelia.digipaper.util.CanLayClaimToObjects;

public class SynchronousCaucus extends CaucusCore implements CanGetObjectsDirectly {

  public void addCaucusMember(SynchronousCaucusMember client) {

	  // The cast selects the inherited overload; without it this method would call itself.
	  addCaucusMember((CanLayClaimToObjects) client); 

  }

  public Object getObject(Object data_id) {

  	// The cast holds when every member came through the overload above; any other kind of member
  	// winning here throws ClassCastException.
  	SynchronousCaucusMember client = (SynchronousCaucusMember)
				        caucusMemberToGiveTo(data_id);

	//  if no caucus member claims the data, there is nothing to get.

	if(client==null) return null;

	// Only the winning member is asked for the data.
	return client.getObject(data_id);

  }


}
