package COM.cymelia.digipaper.util;

/**
 *   Instances of this interface represent the different types of 
 *   semaphores.
 *
 */
public
interface Semaphore
{
   /**
    * In the usual naming, P waits and V signals.
    */
   public void P();
   public void V();

} // ----------------------------------------------- interface:Semaphore ------
