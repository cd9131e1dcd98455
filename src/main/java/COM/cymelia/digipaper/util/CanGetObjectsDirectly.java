package COM.cymelia.digipaper.util;

/**
 *   This interface is mostly a pure virtual class that facilitates the 
 *   access to a set of objects in which it is inconvenient to the
 *   object user to register as a "client" with the objects first.
 *
 */
public
interface CanGetObjectsDirectly
{
  /**
   * No registration is needed first; a null result means nothing was found for data_id.
   */
  public Object getObject(Object data_id);

} // ------------------------------ interface:CanGetObjectsDirectly ---------
