package COM.cymelia.digipaper.util.caching;

import COM.cymelia.digipaper.util.CanGetObjects;

/**
   Objects classes for this interface are able to get objects
   that are asked of them, and to prefetch objects.
**/
public interface CanPrefetchObjects extends CanGetObjects {

    //--------------------------------------------------------

    /**
      This method asks the object to prefetch the object
      corresponding to that key <kbd>key</kbd>, but it doesn't tell it
      who wants that object.
    **/
    public void prefetchObject(Object key);
    
}

//--------------------------------------------------------
