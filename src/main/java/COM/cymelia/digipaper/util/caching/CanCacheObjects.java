package COM.cymelia.digipaper.util.caching;

/**    
   Classes for this interface provide caching for
   Objects.
**/
public interface CanCacheObjects {

    //--------------------------------------------------------

    /**
       Gives the object which the <kbd>key</kbd> corresponds to,
       in the cache, if any, null otherwise (ie, if there's no 
       corresponding object).
    **/
    public Object getObject(Object key);

    //--------------------------------------------------------

    /**
       This method caches that object <kbd>o</kbd> corresponds to key 
       <kbd>key</kbd>, if <kbd>o</kbd> is not <code>null</code>.
    **/
    public void setObject(Object key, Object o);
    
    //--------------------------------------------------------

    /**
       Removes the object corresponding to the key <kbd>key</kbd> 
       from the cache, if any, and returns it, otherwise returns 
       <kbd>null</kbd>.
    **/
    public Object flushObject(Object key);
    
    //--------------------------------------------------------

    /**
       Flushes out some object of the cache.
       Returns <code>null</code> if there were no object in the cache.
       @return an array whose first element is the key of the object flushed
       off the cache and whose second element is that object.
    **/ 
    public Object[] flushSomeObject();

    //--------------------------------------------------------

    /**
       @return The number of objects in the cache.
    **/ 
    public int numObjectsInCache();

    //--------------------------------------------------------

    /**
       @return The maximum number of objects that can fit in the cache.
    **/ 
    public int maxNumObjectsInCache();

    //--------------------------------------------------------
}

//--------------------------------------------------------
//--------------------------------------------------------
