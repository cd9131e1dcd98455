/*
 * Prints debug text tagged with the thread name, gated in one of two ways. A boolean switch gates
 * the one-argument dprint and dp. A numeric threshold gates the leveled overloads, and level 0
 * goes to System.err. Each constructor sets just one of the two and leaves the other off, so a
 * printer answers only its own kind of call. Each call locks the printer, then the stream.
 */
package COM.cymelia.digipaper.util;

public
class DebugInfoPrinter
{
	protected boolean debug;
	protected int     level;

	/** 
	 *  At some point, we may need to enumerate the valid types of
	 *  debugging display.
	 */

	public static int ERROR = 0;
	public static int  DBUG_ERROR = 0;

	public static int DBUG_ANNOTATIONS = 30;
	public static int DBUG_XIFF_EXT_VERBOSE = 30;
	public static int DBUG_XIFF_EXT = 30;
	public static int DBUG_THUMBNAILS = 30;
	public static int DBUG_GRAPHICS_VERBOSE = 25;
	public static int DBUG_CONTROL_VERBOSE = 25;
	public static int DBUG_XIFF_VERBOSE = 30;
	public static int DBUG_CACHING_VERBOSE = 30;
	public static int DBUG_GC = 30;
	public static int DBUG_XIFF = 25;
	public static int DBUG_CACHING = 15;
	public static int DBUG_GRAPHICS = 15;
	public static int DBUG_CONTROL = 13;
	public static int DBUG_CLIENT_CONTROL = 12;
	public static int DBUG_DICTIONARY_DECODING = 15;

	public static int DBUG_LEVEL = 27;

	// **************************  constructors  ********************************
	// **************************************************************************

	public
	DebugInfoPrinter()
	{	debug = false;
		level = 0;
	}

	/**
	 * A negative level is made positive, so -20 gives the same threshold as 20.
	 */
	public
	DebugInfoPrinter(int level)
	{	this.level = (level<0)?-level:level;
		debug      = false;
	}

	public
	DebugInfoPrinter(boolean flag)
	{	debug = flag;
		level = 0;
	}
	
	// ***************************  more methods  *******************************
	// **************************************************************************

	public 
	synchronized void 
	dprint(String str)
	{
		if(debug) {
			synchronized(System.out) {
			System.out.println(Thread.currentThread().getName()+"::"+str);
			}
		}
	}

	public 
	synchronized void 
	dprint(String str, int level)
	{
		// The test is strict: with level 20, a message at 15 prints but one at 20 does not. A
		// printer at level 0 prints nothing here.
		if(level<this.level)
		{	if(level==0) {
				synchronized(System.err) {
				System.err.println(Thread.currentThread().getName()+
						   "::"+str);
				}
			}
			else {
				synchronized(System.out) {
				System.out.println(Thread.currentThread().getName()+
						   "::"+str);
				}
			}
		}
	}

	public 
	synchronized void 
	dp(String str)
	{
		if(debug) synchronized(System.out) { System.out.print(str); }
	}

	public 
	synchronized void 
	dp(String str, int level)
	{
		// Unlike the rest of dp, a level-0 message still gets the thread prefix and a newline.
		if(level<this.level)
		{	if(level==0) {
				synchronized(System.err) {
				System.err.println(Thread.currentThread().getName()+
						   "::"+str);
				}
			}
			else {
				synchronized(System.out) { System.out.print(str); }
			}
		}
	}



};
