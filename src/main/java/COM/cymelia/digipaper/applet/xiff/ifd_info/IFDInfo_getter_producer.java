package COM.cymelia.digipaper.applet.xiff.ifd_info;

import COM.cymelia.digipaper.util.Bid;
import COM.cymelia.digipaper.util.CanGetObjects;
import COM.cymelia.digipaper.util.caching.CanProduceGettersCaucusMember;

/**
 * Creates instances of {@link IFDInfo_getter}; bids low so that it
 * only handles IFDs no other member claims.
 */
public class IFDInfo_getter_producer
    implements CanProduceGettersCaucusMember
{
    public IFDInfo_getter_producer()
    {
    }
    
    /**
     * Synchronized so that getters created at the same time never get the same number.
     */
    protected synchronized int getNextThreadId()
    {
	return thread_id++;
    }

    protected int thread_id = 0;

    public Bid claimToThisObject(Bid throttle, Object obj)
    {
	// A fixed low bid for every object, so any member bidding higher takes it.
	return new Bid(5);
    }

    public CanGetObjects newGetter(Object obj)
    {
	return new IFDInfo_getter("IFDInfo_getter #"+getNextThreadId());
    }
}
