/*
 * Loads one dictionary from the XIFF file on a separate thread. It reads the entry's byte range,
 * builds a TokenDictionary from those bytes and stores it both in the entry and in this thread.
 * Callers wait on sem, which run signals once the work is over.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

import COM.cymelia.digipaper.applet.xiff.DelayedBuffer;
import COM.cymelia.digipaper.applet.xiff.DictionaryEntry;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.util.BinarySemaphore;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

public class GetDictionaryThread extends Thread {
    TokenDictionary token_dictionary;
    XIFFFile xiff_file;
    DictionaryEntry entry;
    public BinarySemaphore sem;

    /**
     * Shared across instances; getNextThreadId is static synchronized, so threads created at the
     * same time get distinct name numbers.
     */
    protected static int thread_id = 0;
    protected static DebugInfoPrinter dbg =
	new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

    static synchronized int getNextThreadId() { return thread_id++; }

    GetDictionaryThread(DictionaryEntry e,  XIFFFile xfile)
    {
	super("GetDictionaryThread #"+getNextThreadId());

	entry = e;
	xiff_file = xfile;
	sem =  new BinarySemaphore();
    }

    public void run()
    {
	DelayedBuffer db;
	byte buffer[];

	dbg.dprint("GetDictionaryThread starts",
		   DebugInfoPrinter.DBUG_DICTIONARY_DECODING);
	try {
	    dbg.dprint("GetDictionaryThread about to read range from XIFF file.",
	               DebugInfoPrinter.DBUG_DICTIONARY_DECODING);
	    // ReadRange returns a DelayedBuffer, and GetData then yields the bytes, which are parsed
	    // from offset 0 for entry.size bytes.
	    db = xiff_file.RAFile.ReadRange(entry.offset, entry.size);
	    dbg.dprint("GetDictionaryThread about to get data from delayed buffer.",
	               DebugInfoPrinter.DBUG_DICTIONARY_DECODING);
	    buffer = db.GetData();
	    dbg.dprint("GetDictionaryThread about to create new token dictionary.",
	               DebugInfoPrinter.DBUG_DICTIONARY_DECODING);
	    // Set only if the constructor returns; after an exception, token_dictionary stays null.
	    token_dictionary = entry.dictionary = new TokenDictionary(buffer, 0,
                                                                      entry.size,
                                                                      xiff_file);
	    dbg.dprint("GetDictionaryThread about to create new token dictionary.",
	               DebugInfoPrinter.DBUG_DICTIONARY_DECODING);
	} catch (Exception e) {
	    dbg.dprint("GetDictionaryThread: exception getting dictionary",
	               DebugInfoPrinter.ERROR);
	    e.printStackTrace();
	}
	// Signalled on success and failure alike, so a waiter must check the dictionary before using
	// it.
	sem.V();
	dbg.dprint("GetDictionaryThread ends.",
		   DebugInfoPrinter.DBUG_DICTIONARY_DECODING);
    }
}
