package COM.cymelia.digipaper.applet.xiff.ifd_info;

import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

/** Each annotation in a TIFF file is described by an entry in an annotation table.
  * This class takes an annotataion entry and accesses the information with a file object.
  */

public class AnnotationTableEntry {
    // The length of a table entry in bytes.
    public static final int LENGTH = 28;
    public int ID;
    public int type;
    public int x;
    public int y;
    public int width;
    public int height;
    
    /** the offset within the file to the data for this annotation */
    public int offset; 
    //the length of the data for this annotation in bytes.
    public int length;
    //the data itself.
    public byte [] data;
    //true if data needs to be saved
    public boolean isModified;

    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

    /**
     * Record layout in bytes: ID at 0 (2), type at 2 (2), x at 4, y at 8, width at 12, height at
     * 16, length at 20, offset at 24 (4 each), ending at 28 = LENGTH. Length is stored before
     * offset.
     */
    static final int ID_OFFSET = 0;
    static final int TYPE_OFFSET = ID_OFFSET + 2;
    static final int X_OFFSET = TYPE_OFFSET + 2;
    static final int Y_OFFSET = X_OFFSET + 4;
    static final int W_OFFSET = Y_OFFSET + 4;
    static final int H_OFFSET = W_OFFSET + 4;
    static final int L_OFFSET = H_OFFSET + 4;
    static final int O_OFFSET = L_OFFSET + 4;
    
    /**
     * A mismatch between data.length and len is only logged; len is still kept as length. A null
     * data array throws here.
     */
    public AnnotationTableEntry(int id, int newType, int newX, int newY, int newWidth, 
                                int newHeight, int len, int offset, byte[] data) {
        if (data.length != len)
            dbg.dprint("Creating bad annot entry "+id,
                       DebugInfoPrinter.DBUG_ANNOTATIONS);

        ID = id;
        type = newType;
        x = newX;
        y = newY;
        width = newWidth;
        height = newHeight;
        length = len;
        this.offset = offset;
        this.data = data;
        isModified = false;
    }

    /** Constructs a new annotation table entry.  The new table entry will be constructed
      * from a file.
      * @param newOneTable - the byte [] read from the file containing the table.
      * @param file - the file from which to get the values.
      * @param offset - the offset of this entry within the table bytes.
      */
    public AnnotationTableEntry(byte [] newOneTable, XIFFFile file, int offset) {
        ID = file.GetShort(newOneTable, offset);
        type = file.GetShort(newOneTable, offset + TYPE_OFFSET);
        x = file.GetLong(newOneTable, offset + X_OFFSET);
        y = file.GetLong(newOneTable, offset + Y_OFFSET);
        width = file.GetLong(newOneTable, offset + W_OFFSET);
        height = file.GetLong(newOneTable, offset + H_OFFSET);
        this.offset = file.GetLong(newOneTable, offset + O_OFFSET);
        length = file.GetLong(newOneTable, offset + L_OFFSET);

        // The buffer is sized from the file's length field and stays zeroed until setData fills
        // it. A negative length throws NegativeArraySizeException.
        data = new byte[length];

        isModified = false;
    }
    
    /**
     * Copies exactly length bytes from newData, starting at start, into data. If newData is too
     * short, the error is logged and not rethrown. This method does not change isModified.
     */
    public void setData(byte [] newData, int start) {
        try {
            System.arraycopy(newData, start, data, 0, length);
        } catch (Exception e) {
            dbg.dprint("Error in AnnotationTableEntry.setData:",
                       DebugInfoPrinter.DBUG_ANNOTATIONS);
            dbg.dprint(e.toString(), DebugInfoPrinter.DBUG_ANNOTATIONS);
            dbg.dprint("newData:"+(new String(newData,0)),
                       DebugInfoPrinter.DBUG_ANNOTATIONS);
            dbg.dprint("data: "+(new String(data,0)),
                       DebugInfoPrinter.DBUG_ANNOTATIONS);
            dbg.dprint("start: "+start+"newDatalen: "+newData.length,
                       DebugInfoPrinter.DBUG_ANNOTATIONS);
            dbg.dprint(" length: "+length+" datalen: "+ data.length,
                       DebugInfoPrinter.DBUG_ANNOTATIONS);
            e.printStackTrace();
        }
    }

    /** returns the entry in a byte array.*/
    public byte [] toByteArray(XIFFFile file) {
        // Fields are written at offsets relative to 0, so the caller places the 28 bytes in the
        // table. The annotation data itself is not included.
        byte [] byteVersion = new byte[LENGTH];
        //put values into binary table.
        
        file.PutShort(byteVersion, ID_OFFSET, ID);
        file.PutShort(byteVersion, TYPE_OFFSET, type);
        file.PutLong(byteVersion, X_OFFSET, x);
        file.PutLong(byteVersion, Y_OFFSET, y);
        file.PutLong(byteVersion, W_OFFSET, width);
        file.PutLong(byteVersion, H_OFFSET, height);
        file.PutLong(byteVersion, L_OFFSET, length);
        file.PutLong(byteVersion, O_OFFSET, offset);
    
        return byteVersion;
    }
}
