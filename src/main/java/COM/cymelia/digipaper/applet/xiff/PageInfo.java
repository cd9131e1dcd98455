/*
 * Holds a page's IFDInfo list and leaves building the page's Image to subclasses. blatImages draws
 * each IFDInfo into one Image in list order.
 */
package COM.cymelia.digipaper.applet.xiff;

import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.awt.Component;
import java.awt.Image;
import java.util.Vector;

public abstract class PageInfo {
  //for debug info printing:
  protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

  protected Vector ifd_infos;
  
  public PageInfo(Vector ifd_infos) {
    this.ifd_infos = ifd_infos;
  }

  public PageInfo() {
    this(null);
  }

  protected void finalize() throws Throwable {
    dbg.dprint("GARBAGE-COLLECTING a "+getClass().getName()+".", DebugInfoPrinter.DBUG_GC);
  }
  
  public abstract Image toImage(Component component);
  
  protected boolean blatImages(Vector ifd_infos, Component component, Image image) {
    // An empty vector gives a to_index of -1, so the loop runs zero times and the result is true.
    return blatImages(ifd_infos, 0, ifd_infos.size()-1, component, image);
  }
  
  // returns false if any IFDInfo failed to render
  protected boolean blatImages(Vector ifd_infos, int from_index, int to_index,
			       Component component, Image image)
  {
    // The bounds are inclusive, and the first renderImage that returns false stops the loop before
    // later entries are drawn.
    for(int i = from_index; i <= to_index; i++)
      if(!((IFDInfo)ifd_infos.elementAt(i)).renderImage(component, image))
	return false;
    return true;
  }
  
}
