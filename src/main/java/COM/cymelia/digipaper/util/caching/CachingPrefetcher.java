package COM.cymelia.digipaper.util.caching;

import COM.cymelia.digipaper.util.CanBeNotified;
import COM.cymelia.digipaper.util.CanGetObjects;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.util.Enumeration;
import java.util.Hashtable;

/**
   This class provides caching of optionally prefetched objects.
   As such it uses objects capable of getting objects, and can tell
   them to stop getting some objects.
   <p> 
   The cache is limited to
   <kbd>maxNumObjectsInCache</kbd>
   elements. This class also manages an upper limit
   in the number of getters it will use.
   <p>
**/
public class CachingPrefetcher implements CanPrefetchObjects, CanBeNotified,
					  CanDisposeOfObjects {    

    protected static DebugInfoPrinter  dbg = 
	new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

    protected CanProduceGetters      gtp;
    protected CanCacheObjects  cache;
    protected boolean                 stop_old_job;
    protected int                     max_num_getters;
    protected int                     num_getters;
    protected String                  name;
    /**
     * Maps each key to its getter, whether requested or only prefetched; dispose() checks it to
     * tell whether a job is still live.
     */
    protected Hashtable               all_getters;
    /**
     * Maps a recipient to the one key it is getting; a recipient has at most one job.
     */
    protected Hashtable               keys_get;
    /**
     * Prefetch jobs only, key to getter; its disposer is this object, so a prefetch flushed from
     * it gets its getter stopped.
     */
    protected CanCacheObjects         getters_prefetch;
    /**
     * Maps a key to a Hashtable used as the set of its waiting recipients; a key with no entry is
     * only prefetched.
     */
    protected Hashtable               recipients;
    
    //--------------------------------------------------------
    
    /**
       @param gtp a CanProduceGetters.
       @param cache the cache holding the objects that have been got.
       @param stop_old_job whether a new request from a recipient stops its previous job.
       @param max_num_getters the number of getters it can start at once.
    **/
    public CachingPrefetcher(CanProduceGetters gtp, CanCacheObjects cache, 
			     boolean stop_old_job, int max_num_getters) {
	this(gtp,cache,stop_old_job,max_num_getters,"");
    }
    /**
       @param gtp a CanProduceGetters.
       @param cache the cache holding the objects that have been got.
       @param stop_old_job whether a new request from a recipient stops its previous job.
       @param max_num_getters the number of getters it can start at once.
       @param name a string to identify this CachingPrefetcher.
    **/
    public CachingPrefetcher(CanProduceGetters gtp, CanCacheObjects cache, 
			     boolean stop_old_job, int max_num_getters,
			     String name) {
	int maxNumObjectsInCache =  cache.maxNumObjectsInCache();
	this.name = name;
	this.gtp  = gtp; 
	this.cache= cache; 
	this.stop_old_job = stop_old_job;
	this.max_num_getters = max_num_getters; 
	num_getters = 0;
	// Hashtable rejects a negative capacity, so a limit of zero or less uses the default size.
	if (maxNumObjectsInCache <=0) {
	    keys_get      = new Hashtable();
	    all_getters   = new Hashtable();
	} else {
	    keys_get     = new Hashtable(cache.maxNumObjectsInCache());
	    all_getters  = new Hashtable(cache.maxNumObjectsInCache());
	}
	// At most max_num_getters-1 prefetch jobs are kept; one more flushes another, and dispose()
	// stops its getter. With 3 getters, 2 can prefetch at once.
	getters_prefetch = new GenericCache(max_num_getters-1,this);
	recipients    = new Hashtable();
    }

    //--------------------------------------------------------


    /**
       Debug printing hook; does nothing.
    **/
    protected void gctop_dprint(String message) {
    }

    /**
       Stops a getter. If the key has recipients, the getter is only
       stopped once <kbd>notified</kbd> was the last of them; a
       <kbd>null</kbd> <kbd>notified</kbd> then stops nothing.
    **/
    protected void stop_a_getter(Object notified, Object key, boolean relay) {
	Hashtable grecip = (Hashtable)recipients.get(key);
	if (grecip != null) {
	    // A stop without a recipient never ends a job that someone requested.
	    if (notified == null) return;
	    grecip.remove(notified);
	    keys_get.remove(notified);
	    // Other recipients still wait for this key, so the getter keeps running.
	    if (!grecip.isEmpty()) return;
	}
	// if we are here, then we are free to stop
	CanGetObjects getter = (CanGetObjects)all_getters.remove(key);
	// Nothing to stop: the job already ended through Update() or an earlier stop.
	if (getter == null) {
	    gctop_dprint(new StringBuffer("::stop_a_getter() no getter to stop for key ").
			 append(key.toString()).append(".").toString());
	    return;
	}
	gctop_dprint(new StringBuffer("::stop_a_getter() stopping the getter for key ").
		     append(key.toString()).append(".").toString());
	getter.stopGettingObject(this,key);
	if (notified == null) {
	    // all_getters no longer holds key, so the dispose() this flush calls stops nothing. relay
	    // is false when coming from dispose(), which is already flushing.
	    if (relay) getters_prefetch.flushObject(key);
	} else {
	    recipients.remove(key);
	    keys_get.remove(notified);
	}
	gctop_dprint("::stop_a_getter() DECREMENTing num_getters");
	// Frees a slot and wakes a request waiting for one in startGettingObject().
	synchronized (this) { num_getters--; notify(); }
    }
    
    
    //--------------------------------------------------------
    
    /**
       If the prefetching queue throws out an object, the
       prefetching job for that key is stopped.
    **/
    public void dispose(Object key, Object elt) {
	// A key still in all_getters means the prefetch queue evicted a live prefetch; relay is false
	// because the queue is already dropping it.
	if (all_getters.get(key)!=null) 
	    stop_a_getter(null,key,false);
    }
    
    //--------------------------------------------------------


    /**
       Starts a new getter for <kbd>key</kbd>.
       @param notified the requester, or <kbd>null</kbd> when prefetching
       @return the newly created getter or <kbd>null</kbd> if failed
    **/
    protected CanGetObjects start_a_getter(CanBeNotified notified, 
					   Object key, Boolean wait) {
	CanGetObjects getter = gtp.newGetter(wait);
	// No getter: nothing is recorded and num_getters is unchanged.
	if (getter == null) return null;
	if (notified != null) {
	    keys_get.put(notified,key);
	    add_to_hashtable_in_recipients(key,notified);
	} else {
	    // May flush another prefetch, whose dispose() stops it and lowers num_getters; this key is
	    // not yet in all_getters then.
	    getters_prefetch.setObject(key, getter);
	}
	all_getters.put(key, getter);
	num_getters++;
	// All entries and the count are set before the getter starts, since it may report through
	// Update() at once, which undoes them.
	getter.startGettingObject(this,key);
	return getter;
    }

    /**
       @return true if first one to be added to the hashtable
    **/
    protected boolean add_to_hashtable_in_recipients(Object key, CanBeNotified notified) {
	boolean added;
	Hashtable grecip = (Hashtable)recipients.get(key);
	if (grecip==null) {
	    added   = true;
	    grecip = new Hashtable();
	    recipients.put(key,grecip);
	} else {
	    added   = false;
	}
	// The recipient is both key and value, so asking twice adds it once.
	grecip.put(notified,notified);
	return added;
    }

    //--------------------------------------------------------

    public synchronized boolean startGettingObject(CanBeNotified notified, Object key) {
	
	gctop_dprint("::startGettingObject() starts.");
	// make sure we don't do the same again
	Object old_key = keys_get.get(notified);
	// Same key from the same recipient: its job is already under way.
	if (key.equals(old_key)) {
	    gctop_dprint("::startGettingObject() returns.");
	    return true;
	}
	// make sure when we quit, we don't make it believe we were on our 
	// old job
	if (old_key!=null) {

	    // Without stop_old_job, a recipient whose job is under way is refused, not queued.
	    if (stop_old_job) {
		stop_a_getter(notified,old_key, true);
	    } else {
		gctop_dprint("::startGettingObject() ends (false returned).");
		return false;
	    }
	}

	// test if already getting it
	CanGetObjects getter = (CanGetObjects)all_getters.get(key);
	if (getter != null) {
	    gctop_dprint(new StringBuffer("::startGettingObject() already getting object corresponding to key ").
			 append(key.toString()).append(" with getter ").append(getter.toString()).append(".").toString());
	    keys_get.put(notified,key);
	    // A new recipient set means the getter was a prefetch and now becomes a requested job. The
	    // key leaves all_getters during the flush so dispose() does not stop the getter, then is
	    // put back.
	    if (add_to_hashtable_in_recipients(key,notified)) {
		all_getters.remove(key);
		getters_prefetch.flushObject(key); 
		all_getters.put(key, getter);
	    }	    
	    gctop_dprint("::startGettingObject() returns (already prefetching object).");
	    return true;	    
	} // else, test if object is in cache
	else {
	    // Served from the cache: Update() runs on this thread under this lock and no job is
	    // recorded.
	    Object object = cache.getObject(key);
	    if (object!=null) {
		
		notified.Update(true,key,object); 
		gctop_dprint("::startGettingObject() ends.");
		return true;
	    }
	}
	// here we aren't getting the object nor a similar prefetching 
	// job, and not in the cache
	// if all getters are busy and none is prefetching, wait
	// before starting another one

	while (num_getters == max_num_getters && getters_prefetch.numObjectsInCache()==0) {
	    gctop_dprint("::startGettingObject() about to wait...");
	    try { 
		wait();
	    } catch (InterruptedException e) {
		;
	    }
	}
	getter = start_a_getter(notified, key, Boolean.TRUE);
	if (getter == null) {

	    gctop_dprint("::startGettingObject() ends (problem starting getter).");
	    return false;
	}
	gctop_dprint("::startGettingObject() ends.");
	return true;
    } // end startGettingObject()

    //--------------------------------------------------------

    public void stopGettingObject(CanBeNotified notif, Object key) {

	// A recipient not getting this key can only be stopping a prefetch; with null, stop_a_getter()
	// leaves requested jobs alone.
	if (!key.equals(keys_get.get(notif))) notif=null; // then we must be prefetching it
	stop_a_getter(notif, key, true);
    }

    //--------------------------------------------------------

    public void dprint_state() {
	if (max_num_getters <= 0) return;
	gctop_dprint(" is in the following state:");
	String o="";
	Enumeration enu = keys_get.elements();
	while (enu.hasMoreElements()) {
	    o+=" "+enu.nextElement().toString();
	}
	dbg.dprint(new StringBuffer("    getting:").append(o).append(".").toString(), 
		   DebugInfoPrinter.DBUG_CACHING_VERBOSE);
	dbg.dprint(new StringBuffer("    prefetching:").append(getters_prefetch.toString()).append(".").toString(),
		   DebugInfoPrinter.DBUG_CACHING_VERBOSE);
	o="";
	enu = all_getters.keys();
	while (enu.hasMoreElements()) {
	    o+=" "+enu.nextElement().toString();
	}
	dbg.dprint(new StringBuffer("    all_getters:").append(o).append(".").toString(),
		   DebugInfoPrinter.DBUG_CACHING_VERBOSE);
	o="";
	enu = recipients.keys();
	while (enu.hasMoreElements()) {
	    o+=" "+enu.nextElement().toString();
	}
	dbg.dprint(new StringBuffer("    recipients:").append(o).append(".").toString(),
		   DebugInfoPrinter.DBUG_CACHING_VERBOSE);
	dbg.dprint(new StringBuffer("    num_getters == ").append(num_getters).append(".").toString(),
		   DebugInfoPrinter.DBUG_CACHING_VERBOSE);
    }
	
    //--------------------------------------------------------

    public synchronized void Update(boolean success, Object key, Object o) {
	gctop_dprint("::Update() starts.");
	
	// A failed get caches nothing, but its recipients are still told.
	if (success) cache.setObject(key,o);
	Hashtable grecip = (Hashtable)recipients.remove(key);

	all_getters.remove(key);
	gctop_dprint("::Update() DECREMENTing num_getters");
	num_getters--;
	if (grecip != null) {
	    gctop_dprint("::Update() decrementing num_getters");
	    notify();
	    Enumeration enu = grecip.elements();
	    while (enu.hasMoreElements()) {
		CanBeNotified recipient = (CanBeNotified)enu.nextElement();
		// Cleared before the callback, so a recipient asking again from Update() is not taken as
		// still holding this job.
		keys_get.remove(recipient);
		recipient.Update(success,key,o);
	    }
	} else {
	    // No recipients, so this was a prefetch. The key is already gone from all_getters, so the
	    // flush's dispose() neither stops it nor lowers num_getters again.
	    gctop_dprint("::Update() we were prefetching.");
	    // We could not have been getting it, so we are prefetching it.
	    getters_prefetch.flushObject(key);
	}
	
	gctop_dprint(new StringBuffer("::Update() ends (cache size is ").append(cache.numObjectsInCache()).append(").").toString());
    }

    //--------------------------------------------------------


    /**
      If the object that we were asked to prefetch is already
      in the cache, or if we are already getting or prefetching it
      there is no use asking again.  
     **/
    public synchronized void prefetchObject(Object key) {
	gctop_dprint("::prefetchObject() starts.");
	if (cache.getObject(key)!=null) {
	    gctop_dprint("::prefetchObject() ends (object in cache).");
	    return; // already here
	}
	if (all_getters.get(key) != null) {
	    gctop_dprint("::prefetchObject() ends (already prefetching or getting object).");
	    return;
	}

	gctop_dprint(new StringBuffer("::prefetchObject() num_getters == ").
		     append(num_getters).append(" before starting new one").toString());
	// if all getters are busy and none is prefetching, give up
	if (num_getters == max_num_getters && stop_old_job && getters_prefetch.numObjectsInCache()==0) 
	    return;
	
	// Prefetches pass FALSE as the wait argument; requests pass TRUE.
	if (start_a_getter(null, key, Boolean.FALSE) == null) {
	    gctop_dprint("::prefetchObject() ends (error starting getter).");
	    return;
	}

	gctop_dprint("::prefetchObject() ends.");	
    }

    //--------------------------------------------------------
}

//--------------------------------------------------------
//--------------------------------------------------------
