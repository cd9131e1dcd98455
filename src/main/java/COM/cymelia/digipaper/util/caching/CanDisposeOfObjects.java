package COM.cymelia.digipaper.util.caching;

public interface CanDisposeOfObjects {
    /**
     * Receives the key along with the object it was cached under.
     */
    public void dispose(Object key, Object o);
    // used by caches and prefetchers to manage the objects 
    // in the cache and in their queue.
}
