package COM.cymelia.digipaper.applet.xiff;

import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTableHeader;
import COM.cymelia.digipaper.util.BinarySemaphore;
import COM.cymelia.digipaper.util.CanBeNotified;
import COM.cymelia.digipaper.util.CanGetObjects;
import COM.cymelia.digipaper.util.CanGetObjectsDirectly;
import COM.cymelia.digipaper.util.Counter;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

/**
 * From a PageDescriptor gathers the information needed to create a page and
 * returns it as a PageInfo.
 * 
 * Uses a producer-consumer architecture for multi-threading.
 */
public class PageInfoReader implements CanBeNotified {
  //for debug info printing:
  protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

  /**
   * Each IFD whose IFDInfo is pending, mapped to its page's vector. Update() removes the entry
   * when the IFDInfo arrives.
   */
  Hashtable ifdinfo_vectors;
  /**
   * Maps a transparency-mask IFD to the IFDInfo of the image it masks, until the mask's own
   * IFDInfo arrives.
   */
  Hashtable ifds_trans;
  
  protected XIFFFile xiff_file;
  protected CanGetObjects ii_getter;
  protected CanGetObjectsDirectly pi_getter;
  
  public PageInfoReader(XIFFFile xiff_file,
			CanGetObjects ii_getter,
			CanGetObjectsDirectly pi_getter)
  {
    this.xiff_file = xiff_file;
    this.pi_getter = pi_getter;
    this.ii_getter = ii_getter;
    ifdinfo_vectors = new Hashtable();
    ifds_trans = new Hashtable();
  }

  /**
   * Any failure to read the IFD is logged and turned into an XIFFException.
   */
  protected IFD ReadIFD(int offset) throws XIFFException {
    try {
      IFD ifd = new IFD(xiff_file);
      xiff_file.ReadIFD(offset, ifd);
      return ifd;
    }
    catch (Exception ex) {
      dbg.dprint("PageInfoReader::ReadIFD() problem reading the ifd at offset "
		 +offset+".", DebugInfoPrinter.DBUG_ERROR);
      ex.printStackTrace();
      throw new XIFFException();
    }
  }
  
  /**
   * Requests the IFDInfo for the IFD at offset, and with follow_next for every IFD on its NextIFD
   * chain. The counter is raised before each request, so an Update() on another thread cannot
   * bring it to zero while requests are still being made.
   */
  protected IFD start_getting_an_IFDInfo(int offset, Vector page_vector,
					 Counter c, boolean follow_next)
    throws XIFFException
  {
    IFD ifd = ReadIFD(offset);
    if (c.intValue() == 0) {	// the page's first IFD: mark it before Update() sees it,
      ifd.makePrimary();	// and hold the count until all the page's IFDs are asked for
      c.increment();
    }

    synchronized (c) {
      c.increment();
    }
    synchronized (ifdinfo_vectors) {
      // This works because IFDs are discarded as soon as the
      // IFDInfos are received (we don't use them to do the
      // search).
      ifdinfo_vectors.remove(ifd);
      // The vector must be listed before the request, since Update() may run before
      // startGettingObject returns.
      ifdinfo_vectors.put(ifd, page_vector);
    }
    dbg.dprint("PageInfoReader -- IFD at offset "+offset+" has compression type "+(ifd.Compression)
	       , DebugInfoPrinter.DBUG_XIFF_VERBOSE);

    if (!ii_getter.startGettingObject(this, ifd)) {
      synchronized (c) {	// no Update() will come for it
	c.decrement();
      }
      throw new XIFFException("unknown type of IFD");
    }
    
    if (follow_next && ifd.NextIFD != 0) {      
      // follow the chain of next IFDs
      start_getting_an_IFDInfo(ifd.NextIFD, page_vector, c, follow_next);
    }
    return ifd;
  }
  
  /**
   * Requests the page's primary IFD alone, then each non-zero sub-IFD with its whole NextIFD
   * chain.
   */
  protected void start_getting_IFDInfos(int offset, Vector page_vector, Counter c)
    throws XIFFException
  {
    IFD ifd = start_getting_an_IFDInfo(offset, page_vector, c, false);
    
    ifd.makePrimary();
    
    int []offsets = ifd.getSubIFDOffsets();
    
    int sz = offsets.length;
    
    for(int i=0; i < sz; i++)
      if (offsets[i] != 0) {
	start_getting_an_IFDInfo(offsets[i], page_vector, c, true);
      }
  }
  
  
  /**
   * Blocks until every requested IFDInfo has arrived. Returns null if any failed or an exception
   * was raised. Example: a primary IFD with two sub-IFDs raises c to 1 (the hold), then 2, 3 and
   * 4. The decrement below leaves 3, and the third Update() brings it to 0 and releases sem.
   */
  public PageInfo readPageInfo(PageDescriptor page_desc, Vector gettersAndPi) {
    Vector page_vector = new Vector();
    int page_num = page_desc.getPageNumber();
    BinarySemaphore sem = new BinarySemaphore();
    Counter c = new Counter();
    
    //the page vector starts with a status flag, the semaphore and the counter;
    //the IFDInfos are appended after them as they arrive:
    gettersAndPi.addElement(ii_getter);
    // Slot 0 stays true unless an Update() reports a failure.
    page_vector.addElement(new Boolean(true));
    page_vector.addElement(sem);
    page_vector.addElement(c);
    
    try {    
      start_getting_IFDInfos(page_desc.getOffset(), page_vector, c);
      synchronized (c) {
	// If every Update() has already finished, the count reaches zero here and this thread releases
	// the semaphore itself.
	if (c.decrement() == 0)	// let go of the hold taken for the primary IFD
	  sem.V();
      }
      sem.P();  // blocks until Update() does V()

      if (((Boolean)(page_vector.elementAt(0))).booleanValue() == false) {
	dbg.dprint("PageInfoReader::readPageInfo() problem reading at least one IFD" +
		   " for page " + page_num, DebugInfoPrinter.DBUG_ERROR);
	return null;
      }
      else {
	// Drops the flag, semaphore and counter, leaving only the IFDInfos in arrival order.
	page_vector.removeElementAt(0);
	page_vector.removeElementAt(0);
	page_vector.removeElementAt(0);
        return (PageInfo) pi_getter.getObject(page_vector);
      }
    } catch (Exception ex) {
	String msg = ex.getMessage() == null ? "" : ex.getMessage();
	dbg.dprint("PageInfoReader::readPageInfo() exception accessing page "
		+page_num+": "+msg, DebugInfoPrinter.DBUG_ERROR);
	ex.printStackTrace();
      	return null;
    }
  }

  
  /**
   * Called once per requested IFD. params is its IFDInfo, or null on failure. The decrement at the
   * end runs last, so readPageInfo wakes only after this IFDInfo and any mask request are
   * recorded.
   */
  public void Update(boolean ok, Object bingo, Object params) {
    IFD ifd = (IFD) bingo;
    IFD mask_ifd = null;
    IFDInfo ifdi = (IFDInfo) params;
    Vector page_vector;
    
    synchronized (ifdinfo_vectors) {
      page_vector = (Vector)(ifdinfo_vectors.remove(bingo));
    }

    BinarySemaphore sem;
    Counter c;
    synchronized (page_vector) {
      sem = (BinarySemaphore)(page_vector.elementAt(1));
      c = (Counter)(page_vector.elementAt(2));
      if (params == null) {
	// a missing IFDInfo fails the page, but the rest still has to run
	page_vector.setElementAt(new Boolean(false), 0);
      }
      // Appended even when null.
      page_vector.addElement(ifdi);
    }
    
    // A primary IFD's sub-IFDs were already requested by start_getting_IFDInfos.
    if (!ifd.isPrimary()) {
      int []offsets = ifd.getSubIFDOffsets();	int sz = offsets.length;
      
      // more than one sub-IFD is treated as an error
      if (sz > 1) {
	synchronized (page_vector) {
	  page_vector.setElementAt(new Boolean(false), 0);
	}
      }

      // The 0 element is transparency mask (if given)
      if (sz > 0) {
	if (offsets[0] != 0) { // an offset of 0 means no mask
	  // Holding ifds_trans while the mask is requested makes the mask's Update() wait at the
	  // lookup below until the mask is listed.
	  synchronized (ifds_trans) {	// until the mask is listed, so its Update() finds it
	  try {
	    mask_ifd = start_getting_an_IFDInfo(offsets[0], page_vector, c, false);
	  } catch (XIFFException e) {
	    dbg.dprint("PageInfoReader -- caught exception reading IFD for a transparency mask:"
		       , DebugInfoPrinter.DBUG_ERROR);
	    e.printStackTrace();
	    synchronized (page_vector) {
	      page_vector.setElementAt(new Boolean(false), 0);
	    }
	    synchronized (c) {
	      // This IFD's own count is released before returning, or readPageInfo would block for
	      // ever.
	      if (c.decrement() == 0)
		sem.V();
	    }
	    return;
	  }

	    if (ifdi != null)	// a failed IFD has no image to mask
	    ifds_trans.put(mask_ifd, ifdi);
	  }
	}
      }
    }
    
    // if this IFD is the mask of an earlier image, attach it to that image
    synchronized (ifds_trans) {
      // Removed, so a mask attaches to its image only once.
      IFDInfo masked_ifdi = (IFDInfo)(ifds_trans.remove(ifd));
      if (masked_ifdi != null) {
	masked_ifdi.setTransparencyMask(ifdi);
      }
    }
    
    synchronized (c) {
      if (c.decrement() == 0)
	sem.V();
    }
  }

    /**
     * Repaints even if the header could not be read.
     */
    void ReadAnnotationHeader(PageDescriptor desc, XIFFFile iff, Component current_component) {
	ReadAnnotationHeader(desc, iff);
	current_component.repaint();
    }

    /**
     * Reads the annotation header of the page unless it has already been read.
     */
    public void ReadAnnotationHeader(PageDescriptor desc, XIFFFile iff) {
	// Reads at most once per descriptor. After a failed read annot_hdr stays null, so the next
	// call tries again.
	synchronized (desc.annot_lock) {
	    if (desc.annot_hdr == null) {
		dbg.dprint("Reading Annotation Header", DebugInfoPrinter.DBUG_ANNOTATIONS);

		try {
		    IFD ifd = ReadIFD(desc.getOffset());
		    
		    desc.annot_hdr = new AnnotationTableHeader(ifd.annotEntry, iff);
		} catch (XIFFException e) {
		    dbg.dprint("Error reading IFD at offset " + desc.getOffset());
		    e.printStackTrace();
		}
	    }
	}
    }
}
