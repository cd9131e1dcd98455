package COM.cymelia.digipaper.applet.xiff;

import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTable;
import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTableEntry;
import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTableHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Applies edits to a copy of an XIFF file held in a temporary file. commit() puts the copy in
 * place of the original.
 */
public class SaveToFile {
    public RandomAccessFile target;
    public static final int CHUNK_SIZE = 4096;
    public String filename; 
    public String tempname;
    /**
     * File ranges freed by edits. This class only records them and never reuses them.
     */
    public Vector holes; 
    public XIFFFile file;
    /**
     * End of the data in the copy. Appended blocks go here and advance it.
     */
    public int fileSize;
    
    public SaveToFile(String name, XIFFFile f) throws IOException {
	try {
	    filename = name;
	    file = f;
	    RangeAccessFile source = file.RAFile;
	    fileSize = (int)source.size();

	    target = new RandomAccessFile(getTempFile(), "rw");
	    holes = new Vector();
	    System.out.println("Saving file:" + name);

	    //first copy whole file 
	    int numChunks = fileSize / CHUNK_SIZE;
	    // For example, 10000 bytes gives 3 chunks: two of 4096 bytes and a last one of 1808.
	    if(CHUNK_SIZE * numChunks < fileSize) {
		numChunks += 1;
	    }
	    // Every chunk is read before any is written, so the whole file is held in memory at once.
	    DelayedBuffer[] buffers = new DelayedBuffer[numChunks];

	    System.out.print("Reading original file: ");
	    int i;
	    for(i = 0; i < numChunks - 1; i++) {
		System.out.print(i * 100 / numChunks + "% ");
		buffers[i] = source.ReadRange(i * CHUNK_SIZE, CHUNK_SIZE);
	    }
	    System.out.println(". done!");

	    // The last chunk is read on its own because it may be shorter. i is numChunks - 1 here.
	    buffers[numChunks - 1] = source.ReadRange(
				        i * CHUNK_SIZE,
	  		                fileSize - i * CHUNK_SIZE);

	    System.out.print("Writing to new file: ");
	    for(int j = 0; j < numChunks; j++) {
		System.out.print(j * 100 / numChunks + "% ");
		target.write(buffers[j].GetData());
	    }
	} catch (Exception e) {
	    System.out.println("Error copying original file!");
	    System.out.println(e.toString());
	    e.printStackTrace();
	    // tempname was set by getTempFile() when target was opened.
	    if(target != null) {
		target.close();
		new File(tempname).delete();
	    }
	    throw new IOException("Error copying original file: " + e);
	}
	System.out.println("File copied successfully!");
    }

    /**
     * Closes the copy, keeps the original as filename.bak and renames the copy to filename. If
     * that rename fails, the copy stays under tempname and file.RAFile is pointed at it, so the
     * saved data stays readable.
     */
    public void commit()
	throws IOException
    {
	target.close();

	File old = new File(filename);
	File temp = new File(tempname);
	try {
	    if(old.exists()) {
		if(!old.renameTo(new File(filename + ".bak"))) {
		    System.out.println("Could not back up file: " + filename);
		}
		old = new File(filename);
		// If the backup rename failed, the original is still there and must go before the copy can
		// take its name.
		if(!old.delete()) {
		    System.out.println("Could not delete file: "+filename);
		}

	    }
	    if(!temp.renameTo(old)) {
		System.out.println("Could not rename <" + tempname + "> " +
				   "to <" + filename + ">");
		throw new IOException("Could not save " + filename + 
				      ", saved as " + tempname);
	    }
	    File f = new File(tempname);
	    if(f.exists()) {
		System.out.println("Temp still exists." + tempname);
		f.delete();
	    }
	    file.RAFile = new DiskRangeAccessFile(filename);
	} catch (IOException e) {
	    file.RAFile = new DiskRangeAccessFile(tempname);
	    throw e;
	}
    }

    /**
     * Picks the first free name of temp.xiff, temp1.xiff, temp2.xiff and so on in the target's
     * directory, and records it in tempname.
     */
    public File getTempFile() {
	String parentName = new File(filename).getParent();
	File ret = new File(parentName, "temp.xiff");
	int i = 0;
	while(ret.exists()) {
	    i++;
	    ret = new File(parentName, "temp" + i + ".xiff");
	}
	tempname = ret.getPath();
	return ret;
    }

    /**
     * Writes the annotation header and its chain of tables. Each table holds table.numEntries
     * entries, so 25 entries at 10 per table need 3 tables. table.tableOffset gets neededTables +
     * 1 slots: the start of each table and the last link.
     */
    public void write(AnnotationTableHeader header) throws IOException {
	if(!header.isValid) return;	// annotations not readable, or no tag for them
	Entry annotTag = header.annotTag;
	AnnotationTable table = header.table;
	    
	// Calculate how many tables we need
	int totalEntries = table.entries.size();
	int neededTables = totalEntries / table.numEntries;
	if(neededTables * table.numEntries < totalEntries) {
	    neededTables++;
	}

	// Get previous offsets of the annot tables
	int[] prev = table.tableOffset;
	// the offsets written below, as a table read from a file holds them
	table.tableOffset = new int[neededTables + 1];

	header.count = totalEntries;
	header.last = neededTables;

	// A tag value of 0 means the file has no annotations yet. The header and tables are then
	// appended at the end of the file.
	if(((Integer)annotTag.Value).intValue() == 0 && totalEntries != 0) {
	    // There were no annotations
	    annotTag.Value = new Integer(fileSize);
	    UpdateIFDField(annotTag);

	    // The first table follows directly after the header.
	    header.first = fileSize + AnnotationTableHeader.LENGTH;
	    
	    try {
		target.seek(fileSize);

		target.write(header.toByte(file));
		    
		fileSize += AnnotationTableHeader.LENGTH;
	    } catch (IOException e) {
		System.out.println("Error seeking eof");
		System.out.println(e.toString());
		e.printStackTrace();
		throw e;
	    }

	    // Write out the tables
	    int i;
	    // Each call with offset equal to fileSize appends the table there. A link of -1 points it
	    // at the next table, appended after it.
	    for(i = 1; i < neededTables; i++) {
		write(table, i, fileSize, -1);  
		    // -1 means an additional table
	    }
	    write(table, i, fileSize, 0); 
	    // 0 means that this is the last table
	} else if (((Integer)annotTag.Value).intValue() == 0
	           && totalEntries == 0) {
	    // do nothing
	} else {
	    // There were annotations!
	    // Reuse the offsets for the new copy
	    try {
		// The existing header is overwritten in place at the offset held by the tag.
		target.seek(((Integer)annotTag.Value).intValue());
		target.write(header.toByte(file));
	    } catch (IOException e) {
		System.out.println("Could not overwrite header");
		System.out.println(e.toString());
		e.printStackTrace();
		throw e;
	    }
	    // Tables of the old chain beyond those still needed are given up as holes.
	    for(int i = neededTables; i < (prev.length - 1); i++) {
		// Add the unused tables to the holes dictionary
		holes.addElement(new FileRange(prev[i], table.tableLen));
	    }   
	    
	    // Table i reuses prev[i-1] where an old table existed and is appended otherwise. Its link
	    // reuses prev[i] while the next old table exists, is -1 when the next table is appended,
	    // and is 0 for the last table.
	    for(int i = 1; i <= neededTables; i++) {
		int chainOffset;
		int length;
		if(i == neededTables) {
		    //this is the last one
		    chainOffset = 0;
		} else if (i >= (prev.length -1)) {
		    // this table is new
		    chainOffset = -1;
		} else {
		    chainOffset = prev[i];
		}
		// length holds the table's offset, not a length.
		if(i < prev.length) {
		    // There was a table here previously
		    length = prev[i-1];
		} else {
		    // This is a new table!
		    length = fileSize;
		}
		write(table, i, length, chainOffset);
	    }
	}
    }  

    /**
     * Rewrites one 12-byte IFD entry in place, in the file's byte order: tag (2 bytes), type (2),
     * count (4) and value (4). An entry with Offset 0 has no place in the file to rewrite.
     */
    public void UpdateIFDField(Entry e) throws IOException {
	if(e.Offset == 0) {
	    // trying to update a non existing field
	    System.out.println("Cannot update entry if it did not " +
			       "exist before");
	    return;
	}
	try {
	    target.seek(e.Offset);
	    byte[] ifd = new byte[12];
	    int tval = 0;
	    int typeval = 2;
	    int countval = 4;
	    int offsetval  = 8;
	    file.PutShort(ifd,tval,e.Tag);
	    file.PutShort(ifd,typeval,e.Type);
	    file.PutLong(ifd,countval,e.Count);
	    // Value must be an Integer here.
	    file.PutLong(ifd,offsetval, ((Integer)e.Value).intValue());
	    target.write(ifd);
	} catch (IOException ioe) {
	    System.out.println("Error updating IFD field, tag = " + e.Tag);
	    System.out.println(ioe.toString());
	    ioe.printStackTrace();
	    throw ioe;
	}
    }

    /**
     * Writes author info as a 2-byte size, then key NUL value NUL pairs and a final NUL. The size
     * excludes its own 2 bytes, so {a=bc} gives "a\0bc\0\0" with size 6. This form of getBytes
     * keeps only the low byte of each char.
     */
    public void write(Hashtable hash) throws IOException {
	if(file._author_doctag_offset == 0) {
	    // the file has no author extension, and no room to add one
	    System.out.println("Cannot write author info if the file " +
			       "had none before");
	    return;
	}
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	byte[] term = new byte[1];
	Enumeration keys = hash.keys();
	while(keys.hasMoreElements()) {
	    String key = (String)keys.nextElement();
	    String value = (String)hash.get(key);

	    int len = key.length();
	    byte[] keybuf = new byte[len];
	    key.getBytes(0,len,keybuf,0);
	    bytes.write(keybuf,0,len);
	    bytes.write(term,0,1);

	    len = value.length();
	    byte[] valuebuf = new byte[len];
	    value.getBytes(0,len,valuebuf,0);
	    bytes.write(valuebuf,0,len);
	    bytes.write(term,0,1);
	}
	// one more term
	bytes.write(term,0,1);

	// read the size of the old author block
	DelayedBuffer db = null;
	try {
	    // The old size is read from the source file, not from the copy.
	    db = file.RAFile.ReadRange(file._author_offset, 2);
	} catch (IOException ioe) {
	    System.err.println("Error reading size of author block");
	    System.err.println(ioe.toString());
	    ioe.printStackTrace();
	}

	byte[] size;
	// If the size cannot be read, oldSize stays 0 and the block is appended at the end.
	int oldSize = 0;
	int offset = file._author_offset;
	if(offset != 0 && db != null) {
	    // there is an author block, find out how large it is
	    try {
		size = db.GetData();
		oldSize = file.GetShort(size, 0);
	    } catch (IOException ioe) {
		System.err.println("Error reading delayedbuffer for " +
				   "author block size");
		System.err.println(ioe.toString());
		ioe.printStackTrace();
	    }
	}
	// A larger block cannot fit in the old space. The old block, with its size prefix, becomes a
	// hole. The new block goes to the end of the file and the pointer at _author_doctag_offset is
	// rewritten.
	if(oldSize < bytes.size()) {
	    // save the old space as a hole
	    // first need to set author space offset
	    if(offset != 0)
		holes.addElement(new FileRange(offset, oldSize + 2));
	    byte[] newOffset = new byte[4];
	    file.PutLong(newOffset, 0, fileSize);
	    try {
		target.seek(file._author_doctag_offset);
		target.write(newOffset);
	    } catch (IOException ioe) {
		System.err.println("Error writing author doctag offset");
		System.err.println(ioe.toString());
		ioe.printStackTrace();
		throw ioe;
	    }
	    offset = fileSize;
	    fileSize += bytes.size() + 2;
	
	} else if (oldSize > bytes.size()) {
	    // A smaller block frees its tail: an old size of 20 and a new size of 12 free 8 bytes from
	    // offset + 14.
	    holes.addElement(new FileRange(offset + bytes.size() + 2,
				   oldSize - bytes.size()));
	} 
	
	
	System.out.println("Writing Author block to File!");
	System.out.println("=============================");
	System.out.println("Author Offset = "+offset);
	System.out.println("Author Doctag Offset = "+file._author_doctag_offset);
	System.out.println("Data size = "+bytes.size());
	System.out.println("Old size = "+oldSize);
	
	try {
	    byte[] newSize = new byte[2];
	    file.PutShort(newSize, 0, bytes.size());
	    target.seek(offset);
	    target.write(newSize);
	    target.seek(offset + 2);
	    target.write(bytes.toByteArray());
	} catch (IOException e) {
	    System.err.println("Error writing author block");
	    System.err.println(e.toString());
	    e.printStackTrace();
	    throw e;
	}	    	
    }

    /**
     * Writes table number ordinal (1-based) at offset: a 2-byte ordinal, table.numEntries entries
     * of AnnotationTableEntry.LENGTH bytes, then a 4-byte link. The data of new entries is
     * appended at the end of the file. A link of -1 is replaced by the offset where that data
     * ends, which is where the next table will be appended.
     */
    public void write(AnnotationTable table, int ordinal, int offset, 
		      int link) throws IOException {

	System.out.println("writing annt table "+
	                   "ord = "+ordinal+" off = "+offset+" next = "+link);

	// get the entry numbers 
	int firstEntry = (ordinal - 1) * table.numEntries;

	// This is the offset we want to write from
	int pos = offset;

	// this will be the buffer for the appended entries
	ByteArrayOutputStream append = 
	                new ByteArrayOutputStream(table.spaceNeeded);

	// this is the offset(in the file) where the next
	// entry data will be written - it is in append
	if(offset == fileSize) {
	    // An appended table reserves its own space first, so entry data lands after it.
	    fileSize += table.tableLen;
	}
	int end = fileSize;
	
	// let us start writing
	int i = 0;
	try {
	    // first the ordinal
	    target.seek(pos);
	    byte[] ord = new byte[2]; 
	    file.PutShort(ord, 0, ordinal);
	    target.write(ord);
	    pos += 2;
	} catch (IOException ioe) {
	    System.err.println("Error writing table ordinal" + ordinal);
	    System.err.println(ioe.toString());
	    ioe.printStackTrace(); 
	    throw ioe;
	}
	for(i = 0; i < table.numEntries; i++) {
	    // get the entries one by one
	    try {
		AnnotationTableEntry entry = 
		    (AnnotationTableEntry)table.entries.elementAt(i + firstEntry);
		// IDs are renumbered in list order: with 10 entries per table, table 2 holds IDs 11 to 20.
		entry.ID = i + firstEntry + 1;
		if(entry.offset == 0) {
		    // this is a new entry
		    // put in entry data to file
		    entry.offset = end;
		    end += entry.length;
		    append.write(entry.data, 0, entry.length);
		} else if (entry.isModified) {
		    // update this already existing entry
		    target.seek(entry.offset);
		    target.write(entry.data);
		    target.seek(pos); // get back!
		} 
		System.out.println("Entry #"+entry.ID+
			           " offset="+ entry.offset+
				   " length="+ entry.length);

		entry.isModified = false;
		target.seek(pos);
		target.write(entry.toByteArray(file));
		pos += AnnotationTableEntry.LENGTH;
	    } catch (ArrayIndexOutOfBoundsException e) {
		try {
		    System.out.println("Entry #"+(i + firstEntry + 1)+" <empty>");
		    byte[] arr = new byte[AnnotationTableEntry.LENGTH];
		    for(int j=0;j<AnnotationTableEntry.LENGTH;j++)
			arr[j]=(byte)j;
		    target.seek(pos);
		    target.write(arr);
		    pos += AnnotationTableEntry.LENGTH;
		} catch (IOException ioe) {
		    System.err.println("Error writing empty annotations");
		    System.err.println(ioe.toString());
		    ioe.printStackTrace();
		    throw ioe;
		}
	    } catch (IOException ioe) {
		System.err.println("Error writing annotation table");
		System.err.println("Ordinal="+ordinal+", "+i);
		System.err.println(ioe.toString());
		ioe.printStackTrace();
		throw ioe;
	    }
	} // end for
	if(link < 0) {
	    // there are more tables after this one
	    // point to the next table we are about to make
	    // which will be located where the end of
	    // the file is placed
	    link = end;
	}
	// Records where this table and the next one start.
	table.tableOffset[ordinal - 1] = offset;
	table.tableOffset[ordinal] = link;
	try {
	    target.seek(pos);
	    byte[] lnk = new byte[4];
	    file.PutLong(lnk, 0, link);
	    target.write(lnk);
	    pos += 4;
	} catch (IOException ioe) {
	    System.err.println("Error writing next table offset");
	    System.err.println("Ordinal="+ordinal+", "+i);
	    System.err.println(ioe.toString());
	    ioe.printStackTrace();
	    throw ioe;
	}
	try {
	    // now append the entries to the end of the file
	    target.seek(fileSize);
	    // end - fileSize is exactly the number of bytes gathered in append.
	    target.write(append.toByteArray(),0, end - fileSize);
	    System.out.println("Appended annots space used="+(end-fileSize)+
			       ", space needed="+table.spaceNeeded);
	    System.out.println("file size = " + target.length() +
			       ", predicted="+end);
	    table.spaceNeeded -= end - fileSize;
	} catch (IOException e) {
	    System.err.println("Error writing appended annotations");
	    System.err.println("Ordinal="+ordinal+", "+i);
	    System.err.println(e.toString());
	    e.printStackTrace();
	    throw e;
	}
	// now point new eof
	fileSize = end;
	return;
    }
}
