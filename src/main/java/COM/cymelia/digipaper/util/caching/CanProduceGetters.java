package COM.cymelia.digipaper.util.caching;

import COM.cymelia.digipaper.util.CanGetObjects;

/**
   Classes providing this interface can produce Getters, ie objects
   capable of getting objects that are asked of them.
**/
public interface CanProduceGetters {

    //--------------------------------------------------------

    /**
       Creates a new getter.
       @param wait a hint from the caller: <kbd>Boolean.TRUE</kbd> when the
            object is wanted now, <kbd>Boolean.FALSE</kbd> when prefetching,
            or <kbd>null</kbd>.
       @return the new getter, or <kbd>null</kbd> if none could be made.
    **/
    public CanGetObjects newGetter(Object wait);
     
    //--------------------------------------------------------  
}
