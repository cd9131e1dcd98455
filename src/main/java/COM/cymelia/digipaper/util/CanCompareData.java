package COM.cymelia.digipaper.util;

/**
 * Only zero versus nonzero matters; the sign implies no ordering.
 */
public
interface CanCompareData
{
  /**
   *  Zero if they're the same, nonzero otherwise.
   */
  public abstract int compare(Object obj1, Object obj2);

} // --------------------------------------- interface:CanCompareData ---------
