package COM.cymelia.digipaper.applet.xiff.page_info;

import COM.cymelia.digipaper.applet.xiff.IFD;
import COM.cymelia.digipaper.applet.xiff.IFDInfo;
import COM.cymelia.digipaper.applet.xiff.PageInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is for a page where nothing has been drawn.<br><br>
 *
 * The default behavior is to create a completely white page
 * with dimensions specified either by the user, or by default.
 * Clients can change that behavior by simply
 * overriding the <tt>PageInfo.toImage</tt> method.
 */
public class PageInfoBlankPage extends PageInfo {
        protected static int DEFAULT_MIN_PAGEWIDTH;
        protected static int DEFAULT_MIN_PAGEHEIGHT;
        protected int pageWidth, pageHeight;
 
    
    public PageInfoBlankPage(int w, int h) {
        this((Vector)(null),w,h);
    }
    
    public PageInfoBlankPage(Vector orig_ifd_infos) {
        this(orig_ifd_infos,DEFAULT_MIN_PAGEWIDTH,DEFAULT_MIN_PAGEHEIGHT);
    }
    
    /**
     * The page is at least w by h and grows to the largest ImageWidth and ImageLength in the list;
     * a null list keeps w and h.
     */
    public PageInfoBlankPage(Vector orig_ifd_infos, int w, int h) {
        super(orig_ifd_infos);
        pageWidth = w; pageHeight = h;
        if (orig_ifd_infos==null) return;
        // see if we need to increase the page width or height
        for (Enumeration e = orig_ifd_infos.elements(); e.hasMoreElements();) {
                IFD ifd = ((IFDInfo)(e.nextElement())).getIFD();
                if (ifd.ImageWidth > pageWidth) {
                        pageWidth = ifd.ImageWidth;
                }
                if (ifd.ImageLength > pageHeight) {
                        pageHeight = ifd.ImageLength;
                }
        }
    }
    
    /**
     * Returns null when the component cannot create an image or its graphics; otherwise the page
     * is filled white and the Graphics is disposed.
     */
    public Image toImage(Component cp) {
        Image i = cp.createImage(pageWidth,pageHeight);
        if (i == null) {
                return null;
        }
        Graphics g = i.getGraphics();
        if (g == null) {
                return null;
        }
        g.setColor(Color.white);
        g.fillRect(0,0,pageWidth,pageHeight);
        g.dispose();
        return i;
    }

}
