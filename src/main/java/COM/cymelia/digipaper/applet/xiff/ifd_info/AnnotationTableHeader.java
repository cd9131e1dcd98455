/*
 * Reads the annotation table header that the AnnotOffsets IFD entry points to, and builds the
 * AnnotationTable it describes. The constructor checks the entry. It then either starts an empty
 * table, when the entry is missing or its value is zero, or reads the ten-byte header at the
 * entry's value and calls ReadAnnotationTable. ReadAnnotationTable reads the first table block at
 * `first` and lets AnnotationTable follow the chain of tables. isValid is cleared when there is no
 * tag or when the tables cannot be read.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info;

import COM.cymelia.digipaper.applet.xiff.DelayedBuffer;
import COM.cymelia.digipaper.applet.xiff.Entry;
import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.io.IOException;

/** In an "AnnotOffsets" tag, the first five words form a
  * record called an annotation table header.  This class pulls apart
  * annotation table headers and supports some functionality on them.
  *
  */

public class AnnotationTableHeader {
    /**
     * Header size in bytes: two-byte count, two-byte table size, two-byte table count and
     * four-byte first-table offset (2+2+2+4 = 10).
     */
    public static final int LENGTH = 10;
    public static final int TAG_NO = 34730; 
    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

    public boolean isValid;
    // Tag associated with this
    public Entry annotTag;
    /** number of annotations in a XIFF TIFF file*/
    public int count;
    /** number of entries per annotation table */
    public int tableSize;
    /** number of annotation tables */
    public int last;
    /**
     * File offset of the first annotation table; the only four-byte field in the header.
     */
    public int first;
    static final int COUNT_OFFSET = 0;
    static final int SIZE_OFFSET = COUNT_OFFSET + 2;
    static final int LAST_OFFSET = SIZE_OFFSET + 2;
    static final int FIRST_OFFSET = LAST_OFFSET + 2;
    
    public static final int PREF_TABLE_SIZE = 20; 
    public AnnotationTable table;
    
    /** Allows storage for annotation table.*/
    public AnnotationTableHeader(Entry entry, XIFFFile file)
       throws IllegalArgumentException {
       
       // Without a tag, a placeholder entry with value 0 is built so the checks below pass and an
       // empty table is made, while isValid stays false.
       if (entry==null) {
           dbg.dprint("Can't add annotations. file has no AnnotOffsets tag.",
                      DebugInfoPrinter.DBUG_ANNOTATIONS);
           isValid = false;
           entry = new Entry();
           entry.Value = new Integer(0);
           entry.Count = 1;
           entry.Tag = AnnotationTableHeader.TAG_NO;
           entry.Type = IFD.LONG;
           entry.Offset = 0;
       } else
           isValid = true;

        this.annotTag = entry;
        
        // Both checks throw IllegalArgumentException, so callers must expect it for a wrong tag or
        // for a count other than one.
        if(entry.Tag != AnnotationTableHeader.TAG_NO)
            throw new IllegalArgumentException("IFD Entry does not match " +
                                               "(ATH)");
        if(entry.Count != 1)
            throw new IllegalArgumentException("Illegal IFD Entry (ATH): count=1");

        
        //New table if our file is a non-XIFF file.
        if(((Integer) entry.Value).intValue() == 0) {
            // A value of zero means no header is stored in the file, so a fresh empty table of
            // PREF_TABLE_SIZE entries is used.
            count = 0;
            tableSize = PREF_TABLE_SIZE;
            first = 0;
            last = 0;

            dbg.dprint("Making new annotation table!",
                       DebugInfoPrinter.DBUG_ANNOTATIONS);
            table = new AnnotationTable(file, PREF_TABLE_SIZE);
            dbg.dprint("New annotation table made!",
                       DebugInfoPrinter.DBUG_ANNOTATIONS);
        } else {
            DelayedBuffer rbuf;
            try {
                // The entry's value is the header's file offset, and ten bytes are read from
                // there.
                rbuf = file.RAFile.ReadRange(((Integer) entry.Value).intValue(),
                                                   LENGTH);
                byte[] buf = rbuf.GetData();
                count = file.GetShort(buf, COUNT_OFFSET);
                tableSize = file.GetShort(buf, SIZE_OFFSET);
                // `last` is later passed to AnnotationTable as the number of chained tables.
                last = file.GetShort(buf, LAST_OFFSET);
                first = file.GetLong(buf, FIRST_OFFSET);

                dbg.dprint("Reading of header completed",
                           DebugInfoPrinter.DBUG_ANNOTATIONS);

                dbg.dprint("count="+count+"tableSize="+tableSize+
                           "last="+last+"first="+first,
                           DebugInfoPrinter.DBUG_ANNOTATIONS);

                dbg.dprint("Making annotation table. first="+first,
                           DebugInfoPrinter.DBUG_ANNOTATIONS);

                // Sets table as a side effect. Its own read errors are handled inside it, so the
                // catch below covers only the header read.
                ReadAnnotationTable(file);
            }
            catch(IOException e) {
                dbg.dprint(e.toString(), DebugInfoPrinter.ERROR);
                e.printStackTrace();
                throw new IllegalArgumentException("error reading from " +
                                                   "offset in TAG");
            }
        }

        dbg.dprint("Contruction of AnnotTable Header completed.",
                   DebugInfoPrinter.DBUG_ANNOTATIONS);
    }

    /**Returns a byte representation of the header.*/
    public byte [] toByte(XIFFFile file) {
        byte [] byteVersion = new byte[LENGTH];

        file.PutShort(byteVersion, COUNT_OFFSET, count);
        file.PutShort(byteVersion, SIZE_OFFSET, tableSize);
        file.PutShort(byteVersion, LAST_OFFSET, last);
        file.PutLong(byteVersion, FIRST_OFFSET, first);
        
        return byteVersion;
    }
    
    /**
     * Reads one table block at `first` and hands it to AnnotationTable, which parses count entries
     * across up to `last` chained tables; the result is returned and also stored in the table
     * field.
     */
    public AnnotationTable ReadAnnotationTable(XIFFFile file) {
        dbg.dprint("Reading Annotation Table",
                   DebugInfoPrinter.DBUG_ANNOTATIONS);
        try {
            //read the first table
            int tableLen = (AnnotationTableEntry.LENGTH * tableSize +
                            AnnotationTable.TABLE_OFFSET+4);
            DelayedBuffer from;
            dbg.dprint("filesize="+file.RAFile.size(),
                       DebugInfoPrinter.DBUG_ANNOTATIONS);

            dbg.dprint("Reading range "+first + "to"
                       + (first +tableLen),
                       DebugInfoPrinter.DBUG_ANNOTATIONS);
            // A block holds a two-byte ordinal, the entries and a four-byte next-table pointer;
            // with tableSize 20 that is 2 + 28*20 + 4 = 566 bytes, the same length
            // AnnotationTable.init computes for later tables.
            from = file.RAFile.ReadRange(first,tableLen);
            
            table = new AnnotationTable(count, last, from, tableSize,
                                        file, first);

            return table;
        } catch (IOException e) {
            dbg.dprint("Could not read annotation table",
                       DebugInfoPrinter.DBUG_ANNOTATIONS);
            dbg.dprint(e.toString(), DebugInfoPrinter.DBUG_ANNOTATIONS);
            e.printStackTrace();

            // The header stays usable with an empty table, and callers can tell from isValid.
            isValid = false;	// not written back over the file's annotations
            table = new AnnotationTable(file, PREF_TABLE_SIZE);
            return table;
        }
     }
}
