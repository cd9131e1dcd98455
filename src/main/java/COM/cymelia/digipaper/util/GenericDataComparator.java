/*
 * Returns 0 only for the same reference, both null included, else 1; equals() is ignored.
 */
package COM.cymelia.digipaper.util;

public
class GenericDataComparator implements CanCompareData
{
	public
	int compare(Object obj1, Object obj2)
	{
	  int retval = 1;

	  if(obj1==obj2) retval = 0;

	  return retval;

	}

} // ---------------------------- class:GenericDataComparator ---------------
