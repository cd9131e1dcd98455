package COM.cymelia.digipaper.applet.xiff.page_info;

import COM.cymelia.digipaper.applet.xiff.PageInfo;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
 * This class is for pages where an error has occured in rendering.  It
 * renders exactly like a PageInfoBlankPage, with the addition of some
 * text describing the error.<br><br>
 *
 * The error message, as well as the coordinates to put it at, can
 * be supplied in the constructor.
 */
public class PageInfoFakePage extends PageInfoBlankPage {
        protected static int XOFFSET_DEFAULT = 20;
        protected static int YOFFSET_DEFAULT = 80;
        protected static String MESSAGE_DEFAULT = "Error encountered rendering page";
        protected String message;
        protected int xoffset;
        protected int yoffset;
    public PageInfoFakePage(String errorMessage,int xoffset,int yoffset) {
        // The blank page gets each offset plus 300, so the defaults pass 320 and 380.
        super(xoffset+300,yoffset+300);
        this.message = errorMessage;
        this.xoffset = xoffset;
        this.yoffset = yoffset;
    }
    
    public PageInfoFakePage(String errorMessage) {
        this(errorMessage,XOFFSET_DEFAULT,YOFFSET_DEFAULT);
    }
    
    public PageInfoFakePage() {
        this(MESSAGE_DEFAULT,XOFFSET_DEFAULT,YOFFSET_DEFAULT);
    }    
    
    public Image toImage(Component cp) {
          Image i = super.toImage(cp);
          Graphics g = null;
          if (i!=null) g = i.getGraphics();

          // If either the image or its graphics is missing, null is returned rather than a page
          // without the message.
          if ((i==null)||(g==null)) {
                PageInfo.dbg.dprint("Problem getting image or image's graphics. Window died?",DebugInfoPrinter.DBUG_ERROR);
                return null;
          }

          // The y offset is the text baseline, so the default of 80 puts the bottom of the message
          // 80 pixels down.
          g.drawString(message,xoffset,yoffset);
        return i;
      }     
}
