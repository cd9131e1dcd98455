package COM.cymelia.digipaper.util;

/**
 *  Providing an interface for general semaphores the way we 
 *  thought they ought to be.
 */
public
class GeneralSemaphore implements Semaphore
{	private static DebugInfoPrinter dbg = new DebugInfoPrinter(true);

	protected long count;

	public GeneralSemaphore()     { count = 0  ; }

	public GeneralSemaphore(long c) { count = c; }

	public synchronized void P()
	{	boolean interrupted = false;
		// An interrupt does not end the wait, only V() does, so it is remembered and the count is
		// checked again.
		while(count == 0)	try { wait(); } catch(InterruptedException e) { interrupted = true; }
		count = count-1;
		// Puts back the interrupt status swallowed while waiting, once the token is taken.
		if(interrupted) Thread.currentThread().interrupt();

	} // ---------------------------------------------------- P() --------------

	public synchronized void V()
	{
		count++;
		try	     { notify(); }
		catch(IllegalMonitorStateException e) { }
	} // ---------------------------------------------------- V() --------------

	/**
	 *   Returns numeric count (number) of "tokens" available in the
	 *   semaphore.   i.e., the initial count plus "V"'s minus "P"'s.
	 */
	public synchronized long getCount() { return count; }

}
