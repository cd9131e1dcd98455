package COM.cymelia.digipaper.applet.xiff.ifd_info;

import COM.cymelia.digipaper.applet.xiff.DelayedBuffer;
import COM.cymelia.digipaper.applet.xiff.FileRange;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/** The annotations attached to a  given TIFF file take the form of a table.
  * This class facilitates reading/manipulating annotation tables.
 */

public class AnnotationTable {
    /**
     * Each table is a 2-byte ordinal, numEntries entries of AnnotationTableEntry.LENGTH bytes, and
     * a 4-byte offset to the next table. nextTableOffset is measured from the start of a table,
     * not the file.
     */
    protected XIFFFile file;
    public int nextTableOffset;  /* offset in file to next pointer */
    public Vector entries; /* list of annot entries */
    public Vector empty; /* list of empty ranges where annotations were deleted */
    public int spaceNeeded; /* in bytes */
    public int numEntries; /* num entries per table */
    public int [] tableOffset; /* offsets in file for table headers */
    public int tableLen; /* length of bytes to read from a table.*/
    
    public static final int TABLE_OFFSET = 2;
    public static final int INIT_CAP = 40;

    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
    
    /**
     * Creates an empty table with no file position. tableOffset has a single slot holding 0.
     */
    public AnnotationTable(XIFFFile f, int n)
    {
        init(f,n);
        entries = new Vector(INIT_CAP);
        tableOffset = new int[1]; 
        tableOffset[0] = 0;
    }

    /**
     * Resets the free-space bookkeeping and sizes. entries and tableOffset are set by each
     * constructor.
     */
    public void init(XIFFFile f, int n)
    {
        empty = new Vector();
        spaceNeeded = 0;
        
        file = f;
        nextTableOffset = TABLE_OFFSET + AnnotationTableEntry.LENGTH * n;
        tableLen = nextTableOffset + 4;
        numEntries = n;
    }

    /** Constructs an annotation table from the contents of the TIFF file.
      * @param offset - the offset in the file to the beginning of the first table.
      */
    public AnnotationTable(int numEntriesInTable, int numTables, DelayedBuffer buf, 
                           int n, XIFFFile f, int offset) throws IOException
    {
        init(f, n);
        entries = new Vector(numEntriesInTable + INIT_CAP/2);
        // Slot 0 is the first table's file offset, and slot j is the next pointer read from table
        // j. That gives numTables + 1 slots.
        tableOffset = new int[numTables+1];
        tableOffset[0] = offset;
        
        // Any failure during parsing, including runtime exceptions, reaches the caller as an
        // IOException.
        try {
            parseAnnotationTable(numEntriesInTable,numTables,buf);
        } catch (Exception e) {
            dbg.dprint("Error parsing annotation table.",
                       DebugInfoPrinter.ERROR);
            dbg.dprint(e.toString(), DebugInfoPrinter.ERROR);
            e.printStackTrace();
            throw new IOException("Error parsing annotation table: " + e);
        }

        // A shortfall is only logged; the table keeps the entries that were parsed.
        if (numEntriesInTable != entries.size())
            dbg.dprint("Out of "+numEntriesInTable+", "+entries.size()
                       +" entries parsed",
                       DebugInfoPrinter.DBUG_ANNOTATIONS);
    }
  
    /**
     * Follows the chain of tables and creates one entry per record. Entry data ranges that are
     * adjacent in the file are merged into single reads, and each read buffer is then sliced back
     * into its entries. numEntriesInTable is the total across all tables. For example, entries at
     * (100, 10), (110, 5) and (200, 8) give two reads, 100..115 and 200..208, with steps = {0, 2,
     * 3}.
     */
    public void parseAnnotationTable(int numEntriesInTable, int numTables, 
                                      DelayedBuffer rbuf) throws IOException {
        //variables used by the algorithm
        int j=1, entry=1, offset=TABLE_OFFSET, i=0, k;
        //variables for loading data
        int from [] = new int[numEntriesInTable];
        int len [] = new int [numEntriesInTable];
        // Buffer b holds the data of entries steps[b] to steps[b+1]-1, counted from 0. steps[0] is
        // 0.
        int steps [] = new int[numEntriesInTable+1];
        DelayedBuffer result[] = new DelayedBuffer[numEntriesInTable];
        
        //last is the offset of the next table.
        int last;
        byte [] data;
        byte [] readOnce;
        
        AnnotationTableEntry newEntry;
        
        //algorithm to read sucessive tables
        while (rbuf != null)  {
            data = rbuf.GetData();
            last = file.GetLong(data, nextTableOffset);

            tableOffset [j] = last;
            dbg.dprint("reading table "+j+" next="+last,
                       DebugInfoPrinter.DBUG_ANNOTATIONS);
            
            // The chain ends at a zero next pointer or after numTables tables, whichever comes
            // first. Disagreement with the header is only logged.
            if(last==0) {
                if (j!=numTables)
                    dbg.dprint("num of tables in header is incorrect",
                               DebugInfoPrinter.DBUG_ANNOTATIONS);
                rbuf = null;
            } else if (j==numTables) {
                dbg.dprint("last offset of tables != 0",
                           DebugInfoPrinter.DBUG_ANNOTATIONS);
                rbuf = null;
            } else 
                rbuf = file.RAFile.ReadRange(last, tableLen);

            if (j!=file.GetShort(data,0)) 
                dbg.dprint("table ordinal does not agree with file.",
                           DebugInfoPrinter.DBUG_ANNOTATIONS);
            

            dbg.dprint("Parsing annot table #"+j,
                       DebugInfoPrinter.DBUG_ANNOTATIONS);
            j++;

            //parsing of single table, joining adjacent data ranges into buffers.
            //k is used to index the entry in this table, i the buffer.
            for(offset=TABLE_OFFSET, k=0; k<numEntries &&
                    entry<=numEntriesInTable; k++, entry++) { 
                newEntry = new AnnotationTableEntry(data, file, offset);
                offset += AnnotationTableEntry.LENGTH;

                if(entry != newEntry.ID) 
                    dbg.dprint("table ID does not agree with file.",
                               DebugInfoPrinter.DBUG_ANNOTATIONS);

                entries.addElement(newEntry);
                if(entry==1) {
                    from [i] = newEntry.offset;
                    len[i] = newEntry.length;
                    
                } else if (from [i] + len[i] == newEntry.offset)
                    len[i] += newEntry.length;
                
                else {
                    // A gap closes the current range: its read is issued, and a new buffer starts
                    // at this entry. Only entries that follow each other in file order are merged.
                    steps[i+1] = entry-1;
                    dbg.dprint("Reading -> from:" + from[i] +" length:" 
                               + len[i] + " into buffer:" + i,
                               DebugInfoPrinter.DBUG_ANNOTATIONS);
                    result[i] = file.RAFile.ReadRange(from[i],
                                                            len[i]);
                    i++;
                    from[i] = newEntry.offset;
                    len[i] = newEntry.length;
                }
            }
        }
        //need to set these again at end
        steps[i+1] = numEntriesInTable;
        // The last open range is never closed inside the loop, so it is read here.
        result[i] = file.RAFile.ReadRange(from[i], len[i]);
        int numBuffers = i + 1;

        //put data into buffers
        for(i=0;i<numBuffers;i++) {
            dbg.dprint("Reading data from:"
                       + from[i]+ " length "+ len[i] + " for index:"+steps[i]+" to:"+steps[i+1],
                       DebugInfoPrinter.DBUG_ANNOTATIONS);
            readOnce = result[i].GetData();
            dbg.dprint(new String(readOnce, 0), DebugInfoPrinter.DBUG_ANNOTATIONS);
            // Entries in one buffer are contiguous, so each entry's data starts where the previous
            // one's ended.
            for(offset=0, j=steps[i]; j<steps[i+1]; j++) {
                newEntry = (AnnotationTableEntry) entries.elementAt(j);
                dbg.dprint(newEntry.length + " " + offset + " " + j,
                           DebugInfoPrinter.DBUG_ANNOTATIONS);
                newEntry.setData(readOnce, offset);
                offset += newEntry.length;
            }
        }
    }

    /** Returns an enumeration of the entries in the table.*/
    public Enumeration entries() {
        return entries.elements();
    }
    
    /** removes an entry from the table.
      * @param entry - the entry to remove.
      */
    public void remove(AnnotationTableEntry entry) {
        // The freed file range is recorded before the entry is dropped from the list.
        empty.addElement(new FileRange(entry.offset, entry.length));
        entries.removeElement(entry);
    }

    /** adds an entry to the table. Instead of a list of all empty segments within
      * file, only one empty segment is marked after table(in the form of spaceNeeded).
      * @param entry - the entry to be added.
      */
    public void add(AnnotationTableEntry entry) {
        // An offset of 0 marks an entry that has no place in the file yet. Its length is added to
        // spaceNeeded.
        entry.offset = 0; // mark for storage
        spaceNeeded += entry.length;
        entries.addElement(entry);
    }

    /** modifies the data in an entry in the table. if the new entry has more length, it will be
      * marked for storage in a new place.
      * @param oldEntry, newEntry - the old and new entries to be modified/replaced.
      */
    public void modify(AnnotationTableEntry oldEntry, AnnotationTableEntry newEntry) {
        // A larger entry frees its whole old range and moves, with offset 0 marking it for
        // storage. A smaller one stays in place and frees its tail: old (500, 30) with new length
        // 20 frees (520, 10). An equal one stays in place. ID is never changed, and the offset
        // changes only when the entry grows.
        if (oldEntry.length < newEntry.length) {
            empty.addElement(new FileRange(oldEntry.offset, oldEntry.length));
            oldEntry.offset = 0;
            spaceNeeded += newEntry.length;
        } else if (oldEntry.length > newEntry.length){
            oldEntry.isModified = true;
            empty.addElement(new FileRange(oldEntry.offset+newEntry.length, oldEntry.length - newEntry.length));
        } else {
                oldEntry.isModified = true;
        }
        oldEntry.data = newEntry.data;
        oldEntry.length = newEntry.length;
        oldEntry.x = newEntry.x;
        oldEntry.y = newEntry.y;
        oldEntry.width = newEntry.width;
        oldEntry.height = newEntry.height;

        if (newEntry.data.length != newEntry.length)
            dbg.dprint("bad length or data in annotation "+oldEntry.ID,
                       DebugInfoPrinter.DBUG_ANNOTATIONS);
    }
}
