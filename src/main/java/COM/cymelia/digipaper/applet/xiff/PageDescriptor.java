package COM.cymelia.digipaper.applet.xiff;

import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTableHeader;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

  /**
   * This class holds what is known about a page before any analysis is made:
   * its number, the offset of its IFD and the file it belongs to.
   */

  public class PageDescriptor {
    //for debug info printing:
    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
    
    protected float factor;
    protected int page_number, offset;
    protected XIFFFile xiff_file;
    public PageInfo page_info;
    public AnnotationTableHeader annot_hdr;
    
    /**
     * Only identification is stored here; page_info and annot_hdr both start null.
     */
    public PageDescriptor(int page_num, int offset, XIFFFile xiff_file) {
      page_number = page_num;
      this.offset = offset;
      this.xiff_file = xiff_file;
      annot_hdr = null;
    }

    //locks for the page info, the annotation header and the IFD:
    Object info_lock = new Object();
    Object annot_lock = new Object();
    Object ifd_lock = new Object();
    
    /**
     * Only the page number is hashed, and equals is not overridden, so identity still decides
     * equality.
     */
    public int hashCode() {
      return page_number;
    }
    
    public String toString() {
      return "PageDescriptor(page" + page_number + ")";
    }

    public int getPageNumber() {
      return page_number;
    }
    
    public int getOffset() {
      return offset;
    }
    
    public XIFFFile getXIFFFile() {
      return xiff_file;
    }
  }
