/*
 * Orders token positions top to bottom, then left to right; it never returns zero, so equal
 * positions compare as -1.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

import COM.cymelia.digipaper.util.CanCompareData;

public class TokenPosComparator implements CanCompareData
{

    public int compare(Object p1,Object p2)
    {
		TokenPos t1 = (TokenPos)p1;
		TokenPos t2 = (TokenPos)p2;
	
		if(t1.y > t2.y)
		    return 1;
	
		if (t1.y == t2.y) 
		    if(t1.x > t2.x) 
				return 1;
	
		return -1;
    }
}
