package COM.cymelia.digipaper.util.caching;

import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.adt.CircularQueue;
import COM.cymelia.digipaper.util.adt.FifoElement;

import java.util.Enumeration;
import java.util.Hashtable;

/**
  A cache holding at most the number of objects given at construction
  time. When full, setting a new object flushes out the last object
  of the circular queue.
  <br> Each elt in the cache has one key associated to it. Two
  elts of the same cache cannot have the same key. 
**/
public class GenericCache implements CanCacheObjects,
                                     CanDisposeOfObjects {

    protected static DebugInfoPrinter  dbg = 
	new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

    
    protected CanDisposeOfObjects     disposer;
    protected String                  _default_disposer_string;
    protected CircularQueue           objs;
    /**
     * Maps a key to Object[2]: the cached object and the key's FifoElement in objs.
     */
    protected Hashtable               ht;
    protected int                     max_num_objects_in_cache;
    protected int                     num_elts_cached;
    
    //--------------------------------------------------------

    /**
       Self-disposing cache.
    **/
    public GenericCache(int max_num_objects_in_cache) {
	this(max_num_objects_in_cache,null);
	// this cannot be passed to this(...), so the disposer is set after the call.
	disposer = this;
    }
    
    /**
       Create a new GenericCache.
       @param disposer someone who is able to be aware that an object 
                       is to be disposed of.
    **/
    public GenericCache(int max_num_objects_in_cache, CanDisposeOfObjects disposer) {
	this.max_num_objects_in_cache= max_num_objects_in_cache;
	objs        = new CircularQueue();
	// Hashtable rejects a negative capacity, so a limit of zero or less uses the default size.
	if (max_num_objects_in_cache <=0) {
	    ht          = new Hashtable();
	} else {
	    ht          = new Hashtable(max_num_objects_in_cache);
	}
	num_elts_cached  = 0;
	this.disposer   = disposer;
	_default_disposer_string = null;
    }

    //--------------------------------------------------------

    /**
       Flushes out objects until at most
       <kbd>max_num_objects_in_cache</kbd> objects remain in the cache.
    **/
    public void setMaxNumObjectsInCache(int max_num_objects_in_cache) {
	// Flushes before storing the new limit: 3 cached with a limit of 1 flushes 2. Later
	// setObject() calls keep the lower limit.
	int diff = num_elts_cached - max_num_objects_in_cache;
	if (diff > 0) {
	    for(int i=0;i<diff;i++) flushSomeObject();
	}
	this.max_num_objects_in_cache = max_num_objects_in_cache;
    }

    /**
       Sets a message printed whenever this cache disposes of an object itself.
    **/
    public void setStringDefaultDisposer(String s) {
	_default_disposer_string = s;
    }

    //--------------------------------------------------------
    
    /**
       Called by the GenericCache if set for self disposing.
    **/
    public void dispose(Object key, Object o) {
	// Only prints, and only when a message was set.
	if (_default_disposer_string != null)
	  dbg.dprint(_default_disposer_string,
		     DebugInfoPrinter.DBUG_CACHING);
    }

    //--------------------------------------------------------

    /**
       @return null if not found
    **/
    protected Object find_and_remove_from_queue(Object key, boolean must_be_reinserted) {
	// The ht entry stays; callers that do not reinsert must remove or overwrite it.
	Object o = ht.get(key);
	if (o == null) return null;
	Object[] t    = (Object[])o;
	FifoElement p = (FifoElement)t[1];
	// With must_be_reinserted the key is added back before the current element, so a read changes
	// its place in the queue.
	objs.removeFifoElement(p);
	// reinsertion at pos <=> not deleted
	if (must_be_reinserted) t[1] = objs.addObjectBeforeCurrent(key);
	return t[0];
    }
    
    //--------------------------------------------------------
    
    public synchronized Object getObject(Object key) {
	Object res = find_and_remove_from_queue(key, true);
	if (res!=null)
	    dbg.dprint(new StringBuffer("GenericCache::getObject() cache has object (it's a ").
		       append(res.getClass().getName()).append(").").toString(),
		       DebugInfoPrinter.DBUG_CACHING_VERBOSE);
	return res;
    }
    
    //--------------------------------------------------------
    
    public synchronized Object flushObject(Object key) {
	Object res = find_and_remove_from_queue(key, false);
	if (res != null) {
	    num_elts_cached--;
	    ht.remove(key);
	    
	    // The disposer is told only after the entry is gone from both ht and objs.
	    disposer.dispose(key, res);
	}
	return res;
    }

    //--------------------------------------------------------
    
    protected Object[] flushLastObject() {
	
	// has a pointer on the ELEMENT up in the queue the
	// element being the Object[] used in the table
	objs.backupCurrent();
	// The cache must not be empty here; flushSomeObject() checks ht first.
	FifoElement p= objs.getCurrent();
	
	// get the key
	Object key   = p.getData();
	
	// remove from list
	objs.removeFifoElement(p);

	// get the Object[] into the table
	Object[] t   = (Object[])ht.remove(key);
	
	// the returned array holds the flushed object and its key,
	// so that the caller knows which key was flushed
	disposer.dispose(key, t[0]);
	num_elts_cached--;
	// t[1] held the removed queue element; it now carries the key, so the result is {object, key}.
	// setObject() reuses this array.
	t[1]         = key;
	return t;
    }
    
    //--------------------------------------------------------
    
    /**
     return null if none in cache
     */
    public synchronized Object[] flushSomeObject() {
	Object[] t;
	if (!ht.isEmpty()) {
	    t = flushLastObject();
	    // Turns flushLastObject()'s {object, key} into {key, object}.
	    Object o = t[0]; t[0]=t[1]; t[1] = o;
	    return t;
	} else {
	    return null;
	}
    }
    
    //--------------------------------------------------------
    
    public void flushAllObjects() {
	while(flushSomeObject()!=null);
    }
    
    //--------------------------------------------------------

    public String toString() {
	String s = "(";
	Enumeration entries = ht.elements();
	while (entries.hasMoreElements()) {
	    Object[] t = (Object[])entries.nextElement();
	    // Lists the cached objects, not the keys, in Hashtable order.
	    s+=t[0].toString();
	    if (entries.hasMoreElements()) s+=", ";
	}
	s+=")";
	return s;
    }     
    
    //--------------------------------------------------------
    
    /**
         @param key the key of the object
         @param o the Object to cache
    */  
	public synchronized void setObject(Object key, Object o) {
		// A null object is ignored; an entry already under key stays.
		if (o == null)
			return;
			
		dbg.dprint(new StringBuffer("GenericCache::setObject() adding object to cache (it's a ").
			   append(o.getClass().getName()).append(").").toString(),
			   DebugInfoPrinter.DBUG_CACHING_VERBOSE);
		
		
		Object t[];
		// a key set again keeps one place in the queue
		if (find_and_remove_from_queue(key, false) != null) num_elts_cached--;
		// A key set again was uncounted above, so resetting it in a full cache evicts nothing.
		// With a limit of 2 holding a and b, setting a again goes to 1 and back to 2.
		if (num_elts_cached == max_num_objects_in_cache) {
			t = flushLastObject();
	    }
		else  {
			t = new Object[2];
		}

		t[0] = o;
		t[1] = objs.addObjectBeforeCurrent(key);
		// Replaces any old array for key, whose queue element was removed above.
		ht.put(key,t);
	    num_elts_cached++;
		dbg.dprint(new StringBuffer("GenericCache::setObject() cache contains: ").append(toString()).toString(),
				   DebugInfoPrinter.DBUG_CACHING_VERBOSE);
	}

    //--------------------------------------------------------
    
    public synchronized int numObjectsInCache() {
	    return num_elts_cached;
    }

    //--------------------------------------------------------
    
    public int  maxNumObjectsInCache() {
	    return max_num_objects_in_cache;
    }

    //--------------------------------------------------------  
}

//--------------------------------------------------------  
//--------------------------------------------------------
