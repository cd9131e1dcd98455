/*
 * Extends the TIFF reader with an XIFF header that follows the TIFF header. The constructor checks
 * its ID, version and revision, records page 0 at the first IFD, and notes where the page table,
 * symbol library and author list begin. ReadPageTable, SymLib and Authors parse these on first
 * request and cache the result. Page lookups, the page count and the token-decoder cache go
 * through synchronized methods. Until ReadPageTable has run, getNumPages reports -1 and
 * getPageDescriptor has only page 0.
 */
package COM.cymelia.digipaper.applet.xiff;

import COM.cymelia.digipaper.applet.client.Client;
import COM.cymelia.digipaper.applet.xiff.ifd_info.tc.TokenDecoder;
import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.caching.GenericCache;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class XIFFFile extends TIFFFile
{
    /**
     * Tags of the 6-byte extension records in the XIFF header; any other tag is logged and
     * skipped.
     */
    final int PAGE_TABLE = 1;
    final int SYM_LIB = 5;
    final int AUTHOR = 2;
    static final int CURRENT_XIFF_VERSION = 3;
    static final int CURRENT_XIFF_REVISION = 0;

    byte zero[] = new byte[1];
    /**
     * Delimiter for the author list, built from one zero byte.
     */
    private String nullstr = new String(zero, 0);

    private int _symlib_offset;
    private DelayedBuffer _symlib_dbuffer;
    int _author_doctag_offset;
    int _author_offset;
    private DelayedBuffer _author_dbuffer;
    private int _pagetable_offset;
    private DelayedBuffer _pagetable_dbuffer;
    private Hashtable _authors;
    protected Vector _PageTable;
    protected boolean page_table_read;
    protected int num_pages;
    private Hashtable _sym_lib;
    /**
     * Decoders are cached by name, with a capacity taken from the client's default.
     */
    protected GenericCache TokenDecoders = new GenericCache(Client.DEFAULT_SIZE_OF_TOKEN_DECODER_CACHE);

    public XIFFFile(URL url) 
        throws IOException, XIFFException, TIFFException
    {
	this(new NetRangeAccessFile(url));
    }

    public XIFFFile(String filename) 
        throws IOException, XIFFException, TIFFException
    {
	this(new DiskRangeAccessFile(filename));
    }

    public XIFFFile(RangeAccessFile a_raf)
        throws IOException, XIFFException, TIFFException
    {
	super(a_raf);
	// Runs after super() has set the byte order and _offset_to_next_ifd, both of which it uses.
	_XIFFFile(a_raf);
    }

    public void _XIFFFile(RangeAccessFile a_raf)
	throws IOException, XIFFException, TIFFException
    {
	// initialized TokenDecoder Cache
	TokenDecoders.setStringDefaultDisposer("Flushing a TokenDictionary "+
					       "from the cache for TokenDictionaries.");
	num_pages = -1;

	// The 14 bytes after the TIFF header hold a 10-byte ID, a version byte, a revision byte and a
	// 2-byte extension count.
	byte[] xbuf = RAFile.ReadRange(TIFF_HEADERSIZE, 14).GetData();

	// This four-argument byte constructor takes each byte as the low 8 bits of a character, with 0
	// as the high byte.
	String str = new String(xbuf, 0, 0, 10);
	if (!str.equals(" eXtended ")) {
		throw(new XIFFException(new StringBuffer().
					append("Not a xiff file, Bad ID ").
					append(str).
					toString()));
	}

	byte xiff_version = xbuf[10];
	byte xiff_revision = xbuf[11];

	if (xiff_version != CURRENT_XIFF_VERSION) {
	    throw(new XIFFException(new StringBuffer().
				    append("Bad XIFF version ").
				    append(xiff_version).
				    append(" (expecting ").
				    append(CURRENT_XIFF_VERSION).
				    append(")").
				    toString()));
	} else if (xiff_revision != CURRENT_XIFF_REVISION) {
	    throw(new XIFFException(new StringBuffer().
				    append("Bad XIFF revision ").
				    append(xiff_revision).
				    append(" (expecting ").
				    append(CURRENT_XIFF_REVISION).
				    append(")").
				    toString()));
	}

	PageDescriptor page0;
	page_table_read = false;
	_PageTable = new Vector();
	// Page 0 comes from the header's first IFD offset; the page table later supplies pages from 1
	// on.
	page0 = new PageDescriptor(0, _offset_to_next_ifd, this);
	_PageTable.addElement(page0);

	int num_extensions = GetShort(xbuf,12);

	TIFFFile.dbg.dprint(new StringBuffer().
			    append("This file has ").
			    append(num_extensions).
			    append(" XIFF extensions.").toString(),
			    DebugInfoPrinter.DBUG_XIFF_VERBOSE);

	// Extension records start at byte 22, 6 bytes each: a 2-byte tag, then a 4-byte offset, so i
	// advances by 2 and then by 4 per record.
	byte[] ebuf = RAFile.ReadRange(TIFF_HEADERSIZE + 14, 
				num_extensions * 6).GetData();
	int i = 0;

	for (int j = 0; j < num_extensions; j++) {
	    int ext_tag = GetShort(ebuf, i);
	    i += 2;

	    switch(ext_tag) {
	    case PAGE_TABLE:
		_pagetable_offset = GetLong(ebuf, i);
		// Only each section's fixed header is requested here: 10 bytes for the page table and the
		// symbol library, and a 2-byte length for the author list.
		_pagetable_dbuffer = RAFile.ReadRange(_pagetable_offset, 10);
		break;
	    case SYM_LIB:
		_symlib_offset = GetLong(ebuf, i);
		_symlib_dbuffer = RAFile.ReadRange(_symlib_offset, 10);
		break;
	    case AUTHOR:
		// File position of this record's offset field: i is already past the tag, so the first
		// record gives 8 + 14 + 2 = 24.
		_author_doctag_offset = TIFF_HEADERSIZE + 14 + i;
		_author_offset = GetLong(ebuf, i);
		_author_dbuffer = RAFile.ReadRange(_author_offset, 2);
		break;
	    default:
		TIFFFile.dbg.dprint(new StringBuffer().
				    append("Unknown extension tag: ").
				    append(ext_tag).toString(),
				    DebugInfoPrinter.DBUG_ERROR);
		break;
	    }
	    i += 4;
	}
    }

    public synchronized int getNumPages() {
	return num_pages;
    }

    public synchronized PageDescriptor getPageDescriptor(int pnum) {
	return (PageDescriptor) _PageTable.elementAt(pnum);
    }

    public synchronized void flushTokenDecoders() {
	TokenDecoders.flushAllObjects();
    }

    public synchronized void putTokenDecoder(final String tdname,
					     TokenDecoder tdecoder) {
	TokenDecoders.setObject(tdname, tdecoder);	
    }

    public synchronized Object getTokenDecoder(final String tdname) {
	return TokenDecoders.getObject(tdname);
    }

    public synchronized boolean ReadPageTable() 
	throws XIFFException, IOException {
	PageDescriptor page;
	// Later calls return at once. A missing extension, or a failed ordinal check that zeroes
	// _pagetable_offset, makes calls return false instead of rereading.
	if (page_table_read) {
		return true;
	}
	
	if (_pagetable_offset == 0) {
		return false;
	}

	byte[] buf = ((_pagetable_dbuffer.GetData()));
	num_pages = GetShort(buf, 0);
	int entries_per_table = GetShort(buf, 2);
	int num_tables = GetShort(buf, 4);
	int table_offset = GetLong(buf, 6);
	// Each table is a 2-byte ordinal, then entries of a status byte and a 4-byte page offset, then
	// a 4-byte link to the next table, so 4 entries make 26 bytes.
	int table_size = 6 + entries_per_table * 5;

	int i = 0, j;
	boolean used_minus_zero = false;

	TIFFFile.dbg.dprint(new StringBuffer().append("Page Table header"+
		": num_pages = ").append(num_pages).
		append(", ent_per_table = ").append(entries_per_table).
		append(", table_offset = ").append(table_offset).toString(),
		DebugInfoPrinter.DBUG_XIFF_VERBOSE);

	// All tables but the last are full; each must carry its 1-based ordinal and ends with the next
	// table's offset.
	for (j = 1; j < num_tables; j++) {
		_pagetable_dbuffer = RAFile.ReadRange(table_offset, table_size);
		int k = 0;
		buf = _pagetable_dbuffer.GetData();

		if (j != GetShort(buf, k)) {
			_pagetable_offset = 0;
			throw(new XIFFException(new StringBuffer().
				append("Bad Page table ordinal: ").
				append(GetShort(buf, k)).
				toString()));
		}

		k += 2;

		for (int cnt = 0; cnt < entries_per_table; cnt++) {
			// skip the status byte
			k++;
			// The first entry describes page 0, already added from the header, so it is skipped
			// once; after that i equals the vector index of the page being added.
			if ((i != 0) || ( used_minus_zero == true)) {
				page = new PageDescriptor(i, 
					GetLong(buf, k), this);
				_PageTable.addElement(page);
			}
			else {
				used_minus_zero = true;
			}	
			k += 4;
			i++;
		}

		table_offset = GetLong(buf, k);
	}

	// last table: only the remaining pages are filled in

	_pagetable_dbuffer = RAFile.ReadRange(table_offset, table_size);
	int k = 0;
	buf = _pagetable_dbuffer.GetData();

	if (num_tables != GetShort(buf, k)) {
		_pagetable_offset = 0;
		throw(new XIFFException(new StringBuffer().
			append("Bad Page table ordinal: ").
			append(GetShort(buf, k)).
			toString()));
	}

	k += 2;

	// The last table holds the remaining pages: with 10 pages and 4 per table, tables 1 and 2 give
	// pages 0..7, and (10 - 1) % 4 = 1 lets cnt run 0..1 for pages 8 and 9.
	int max_entries = (num_pages - 1) % entries_per_table;

	for (int cnt = 0; cnt <= max_entries; cnt++) {
		// skip the status byte
		k++;
		if ((i != 0) || ( used_minus_zero == true)) {
			page = new PageDescriptor(i, GetLong(buf, k), this);
			_PageTable.addElement(page);
		}
		else {
			used_minus_zero = true;
		}	
		k += 4;
		i++;
	}

	// Clearing the offset together with setting the flag marks the table as consumed.
	_pagetable_offset = 0;
	page_table_read = true;

	return true;
    }

    public synchronized Hashtable Authors() throws XIFFException
    {
	if (_authors != null) {
	    return _authors;
	} 

	if (_author_offset == 0) {
	    return null;
	}

	try {
	    byte[] buf = _author_dbuffer.GetData();
	    // The 2-byte length read during construction gives the size of the list stored right after
	    // it.
	    int len = GetShort(buf, 0);
	    _authors = new Hashtable();
	    DelayedBuffer list_dbuffer = RAFile.ReadRange(_author_offset + 2, 
						    len);
	    buf = list_dbuffer.GetData();
	    
	    // The list is zero-byte-separated strings taken as key, value pairs; an odd count cannot
	    // pair up and is rejected.
	    StringTokenizer st = new StringTokenizer(new String(buf, 0, 0, len),
						     nullstr);
	    
	    if (st.countTokens() % 2 == 1) {
		_authors = null;
		throw(new XIFFException("Unbalanced Author list"));
	    }
	    
	    while(st.hasMoreTokens()) {
		_authors.put(st.nextToken(), st.nextToken());
	    }
	} catch (IOException e) {
	    TIFFFile.dbg.dprint("XIFFFile: exception reading authors",
			    DebugInfoPrinter.DBUG_ERROR);
	    e.printStackTrace();
	    // Clearing the cache on failure lets a later call parse again, since _author_offset is
	    // still set.
	    _authors = null;
	    throw(new XIFFException("Error reading authors") );
	}
	return _authors;
    }

    public synchronized Hashtable SymLib() throws XIFFException
    {	
	// The result is cached after the first successful parse; a failed parse clears it, so the next
	// call rereads.
	if (_sym_lib != null) {
	    return _sym_lib;
	}

	if (_symlib_offset == 0) {
	    return null;
	}

	try {
	    byte[] buf = _symlib_dbuffer.GetData();
	    _sym_lib = new Hashtable();

	    int num_entries = GetShort(buf, 0);
	    int ent_per_table = GetShort(buf, 2);
	    int num_tables = GetShort(buf, 4);
	    int table_offset = GetLong(buf, 6);
	    // Same header layout as the page table, but entries are a 4-byte size plus a 4-byte
	    // offset, so 4 entries make 6 + 32 = 38 bytes.
	    int table_size = 6 + ent_per_table * 8;
	    DictionaryEntry entry;
	    int cnt = 0;
	    int i = 0;
	    int j, k;
	    Integer key;
	    Object other;

	    for (j = 1; j <= num_tables; j++) {
		DelayedBuffer table_dbuffer = 
		    RAFile.ReadRange(table_offset, table_size);
		k = 0;
		
		buf = table_dbuffer.GetData();
		if (j != GetShort(buf, k)) {
		    _sym_lib = null;
		    throw(new XIFFException(new StringBuffer().
					    append("Bad Dict table ordinal: ").
					    append(GetShort(buf, k)).
					    toString()));
		}
		k += 2;
		
		for (i = 0; i < ent_per_table; i++) {
		    // Keys number the entries in file order across all tables, starting at 0.
		    key = new Integer(cnt++);
		    entry = new DictionaryEntry();
		    entry.size = GetLong(buf, k);
		    k += 4;
		    entry.offset = GetLong(buf, k);
		    k += 4;
		    if ((other = _sym_lib.put(key, entry)) != null) {
			_sym_lib = null;
			throw(new XIFFException(new StringBuffer().
						append("Repeated entry in DictTable ").
						append(other).toString()));
		    }
		    
		    // Stops reading the current table once num_entries entries are stored.
		    if (cnt >= num_entries) {
			break;
		    }
		}
		
		table_offset = GetLong(buf, k);
	    }
	} catch (IOException e) {
	    TIFFFile.dbg.dprint("XIFFFile: exception reading symbol library",
			    DebugInfoPrinter.DBUG_ERROR);
	    e.printStackTrace();
	    _sym_lib = null;
	    throw(new XIFFException("Error reading SymLib"));
	}
	return _sym_lib;
    }
}
