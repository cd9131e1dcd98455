package COM.cymelia.digipaper.applet.xiff.ifd_info;

import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.IFDInfo;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.util.CanBeNotified;
import COM.cymelia.digipaper.util.CanGetObjects;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.util.Vector;

/**
 * Catchall getter: it reports every IFD it is given as an IFD of
 * unknown type.
 */
public class IFDInfo_getter extends Thread
    implements CanGetObjects
{
    protected static DebugInfoPrinter dbg =
	new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

    protected XIFFFile xiff_file;

    protected IFD ifd;

    protected CanBeNotified recipient;

    /**
     * Child threads, stopped together with this one.
     */
    protected Vector child_threads;

    public IFDInfo_getter(String name)
    {
	this(null, name);
    }

    protected IFDInfo_getter(XIFFFile xiff_file, String name)
    {
	super(name);

	this.xiff_file = xiff_file;
	child_threads  = new Vector();
    }
    
    /**
     * Stops the child threads and then this thread.
     */
    public void stopGettingObject(CanBeNotified notifyee,
				  Object o)
    {
	// Locking child_threads keeps the list from changing while the children are stopped.
	synchronized (child_threads) {
	    for (int i = 0; i < child_threads.size(); i++) {
		Thread t = (Thread)child_threads.elementAt(i);
		// A null entry is skipped by ignoring the exception, so the remaining children are still
		// stopped.
		try {
		    t.stop();
		}
		catch (NullPointerException npe) {
		}
	    }
	}

	// This comes last because, when called on this thread, stop() throws ThreadDeath and nothing
	// after it runs.
	stop();
    }

    /**
     * Returns a stubby placeholder that says the IFD type is unknown.
     */
    public void run()
    {
	recipient.Update(true, ifd,
			 new IFDInfo(ifd, "Unknown type of IFD"+
				     " (compression type = "+
				     ifd.Compression+")"));
    }

    /**
     * Starts this thread for the given IFD.
     */
    public boolean startGettingObject(CanBeNotified notifyee,
				      Object obj)
    {
	// Both fields must be set before start(), since run() reads them.
	ifd = (IFD)obj;
	recipient = notifyee;

	// A Thread starts only once, so each getter serves a single IFD.
	start();

	return true;
    }
}
