package COM.cymelia.digipaper.util;

/**
 *   The standard binary semaphore that can be used for mutual exclusion 
 *   types of things.  Note that the P and V methods are synchronized,
 *   as is the getFlag method.
 */
public
class BinarySemaphore implements Semaphore
{	private static DebugInfoPrinter dbg = new DebugInfoPrinter(true);

	protected boolean flag;

	public BinarySemaphore() { this(false); }

	public BinarySemaphore(boolean sem_val)
	{	flag = sem_val;

	} // -------------------------- constructor:BinarySemaphore ----------------

	public synchronized void P()
	{	boolean interrupted = false;
		// Interrupts do not end the wait. The interrupt status is restored once the flag is taken.
		while(!flag)	try { wait(); } catch(InterruptedException e) { interrupted = true; }
		// P() consumes the flag, so several V() calls before one P() release only that one.
		flag = false;
		if(interrupted) Thread.currentThread().interrupt();

	} // ---------------------------------------------------- P() --------------

	public synchronized void V()
	{
		flag = true;
		// notify() wakes at most one waiting thread.
		try	     { notify(); }
		catch(IllegalMonitorStateException e) { }
	} // ---------------------------------------------------- V() --------------


	public synchronized boolean getFlag() {	return flag; }

}
