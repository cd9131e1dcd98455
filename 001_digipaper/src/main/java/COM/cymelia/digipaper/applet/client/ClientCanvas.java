package COM.cymelia.digipaper.applet.client;

import COM.cymelia.digipaper.applet.xiff.PageDescriptor;
import COM.cymelia.digipaper.applet.xiff.PageInfoReader;
import COM.cymelia.digipaper.applet.xiff.RenderThread;
import COM.cymelia.digipaper.applet.xiff.ifd_info.AnnotationTableHeader;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ClientCanvas extends Canvas {
    
    public static float   MAX_FACTOR     = 4; // %400
    public static String  CM_FOLLOW_LINK = "Hyperlinks";
    public static String  CM_PAN         = "Pan";
    public static String  CM_ZOOM_REGION = "Zoom Region";
    public static String  CM_ZOOM_IN     = "Zoom In";
    public static String  CM_ZOOM_OUT    = "Zoom Out";

    protected static DebugInfoPrinter dbg = 
            new DebugInfoPrinter( DebugInfoPrinter.DBUG_LEVEL );

    // the client this canvas serves
    protected Client viewer;

    // the image to be displayed on this canvas
    public Image       image;
    
    // the annotations of the currently displayed page
    public AnnotMgr    annotations;

    // the current page number
    public int         curPageNo = -1;

    // jump to an anchor when page and annotations are ready
    public Anchor           anchor;
    

    // currently highlighted hyperlink
    public LinkRegion  current;


    public Panel pView;
    public Button bZoomIn, bZoomOut;
    public ZoomSelectPanel zsPanel;
    public Choice cClickMode;
    public String clickMode = CM_FOLLOW_LINK;

    protected float            factor = 1.0f;
    
    // the current position in the page image
    protected int              dx, dy;

    // current pos at pressed down for panning
    protected int              px, py;

    // the number of pages in this file
    protected int              numOfPages;

    // the thread to extract the data from a page
    protected RenderThread     renderThread;

    protected AnnotMgr[]       AnnotBuffer;
    
    protected Hashtable        anchors;

    // the size of the current image(page). Important if zooming is applied,
    // the real image size is imageSize*factor
    protected int              iHeight, iWidth;

    protected PageInfoReader pi_reader; // to read header info

    // the ZoomRegion window
    protected Rectangle        window;

    protected boolean  zooming = false;


    //---------------------------------------------------------------------------
    // dimensions of the actual image

    public int imageHeight()
    {
        return (int)(iHeight * factor);
    }

    
    public int imageWidth()
    {
        return (int)(iWidth * factor);
    }


    //---------------------------------------------------------------------------
    // Destroy Client Canvas

    public void kill()
    {
        if (renderThread!=null) renderThread.kill();
        image = null;
        annotations = null;
        current = null;
        renderThread = null;
        AnnotBuffer = null;
    }


    //---------------------------------------------------------------------------
    // Constructor


    public ClientCanvas(Client v)
    {
        viewer = v;
        // create a select for mouse functions ( Pan, Zoom in, Zoom ...)
        cClickMode = new Choice();
        cClickMode.addItem(CM_FOLLOW_LINK);
        cClickMode.addItem(CM_PAN);
        cClickMode.addItem(CM_ZOOM_REGION);
        cClickMode.addItem(CM_ZOOM_IN);
        cClickMode.addItem(CM_ZOOM_OUT);
        zsPanel = new ZoomSelectPanel(this);

        // create two buttons for Zoom In and Zoom Out
        bZoomOut = new Button("(-)");
        bZoomIn = new Button("(+)");
        Font f = new Font("Courier", Font.BOLD, 10);
        if (f != null) {
            f = new Font(f.getName(), Font.BOLD, f.getSize());
            bZoomIn.setFont(f);
            bZoomOut.setFont(f);
        }
        pView = new Panel();
        pView.add(new Label("Mouse:"));
        pView.add(cClickMode);
        pView.add(new Label("   "));
        pView.add(bZoomIn);
        pView.add(bZoomOut);
        pView.add(zsPanel);
    }

    public void disableView() {
        bZoomOut.disable();
        bZoomIn.disable();
        zsPanel.disable();
    }

    public void enableView() {
        zsPanel.enable();
        bZoomIn.enable();
        bZoomOut.enable();
    }


    //---------------------------------------------------------------------------
    // Initialize Canvas


    public void setPageInfoReader(PageInfoReader pir)
    {
        pi_reader = pir;
    }


    // reset the canvas for a new image
    public void newFile(RenderThread rt, int num)
    {
        AnnotBuffer = new AnnotMgr[num];
        anchors = new Hashtable();
        annotations = null;
        
        renderThread = rt;
        numOfPages = num;
        anchor = null;
        
        image = null;
        factor = 1.0F;
    }
    

    // new page = no annotations as starting point
    public void newPage()
    {
        if (annotations!=null)
            AnnotBuffer[curPageNo] = annotations;
        updateImageInfo(true);
    }

    
    // read annotations if necessary
    public boolean getAnnotations(int newPageNo)
    {
        if (newPageNo==curPageNo)
        {
            if (AnnotBuffer[curPageNo]==null)
            {
                if (renderThread.page_descriptor.annot_hdr==null)
                {
                    annotations = null;
                    return false;
                }
                parseAnnotations(renderThread.page_descriptor.annot_hdr,curPageNo);
                annotations = AnnotBuffer[curPageNo];
            }
            else
                annotations = AnnotBuffer[curPageNo];
        }
            
        if (AnnotBuffer[curPageNo]==null) return false;
        return true;
    }


    protected void parseAnnotations(AnnotationTableHeader ath, int pageNo)
    {
        synchronized (ath)
        {
            if (AnnotBuffer[pageNo]==null)
            {
                AnnotBuffer[pageNo] = newMgr(ath, pageNo);
                Enumeration ae = AnnotBuffer[pageNo].getAnchors();
                while (ae.hasMoreElements())
                {
                    Anchor an = (Anchor)ae.nextElement();
                    anchors.put(an.name, an);
                }
            }
        }
    }


    protected AnnotMgr newMgr(AnnotationTableHeader ath, int pageNo)
    {
        return new AnnotMgr(ath, pageNo);
    }


    //--------------------------------------------------------------------------
    // flip to next image and bring up the page info


    protected void updateImageInfo(boolean changeImage)
    {
        if (!changeImage) {
            viewer.setCursor(Frame.DEFAULT_CURSOR);
            viewer.icon.normal();
        }
        else
        {
            PageDescriptor pd = renderThread.page_descriptor;
            image = renderThread.getImage();

            synchronized (this) 
            {
                curPageNo = pd.getPageNumber();

                viewer.commandBar.UpdateLocation("Page " + (curPageNo+1) + " of " + numOfPages);
                viewer.setCursor(Frame.DEFAULT_CURSOR);
                viewer.icon.normal();

                iHeight = image.getHeight(viewer.window);
                iWidth = image.getWidth(viewer.window);
                
                // after the image is known the ViewPort.drag has all it needs to
                // set the scrollbars properly
                viewer.drag.setWorld(image, 
                                     new Dimension(imageWidth(),
                                                   imageHeight()),size());

                prepareImage(image, imageWidth(), imageHeight(), this);

                if (anchor!=null && anchor.page==curPageNo)
                {
                    viewer.imageCanvasPanel.setCoords(anchor.x,anchor.y);
                    viewer.drag.setCoords(anchor.x,anchor.y);
                    anchor = null;
                }
                else
                    viewer.imageCanvasPanel.setCoords(dx,dy);
            }
                
            viewer.printMessage("Page "+(curPageNo+1)+" loading annotations");

            getAnnotations(curPageNo);
            
            viewer.printMessage("Page "+(curPageNo+1)+" loaded successfully");
        }
    }


    // methods to convert coords from actual to requested zoom settings
    public int normalize(int i)
    {
        return (int)(i/factor);
    }


    public int scale(int i)
    {
        return (int)(i*factor);
    }


//----------------------------------------------------------------------------
// handleEvent
 
    public boolean mouseDown(Event evt, int x, int y) {

        // user wants to select region to zoom in
        if (image!=null && clickMode.equals(CM_ZOOM_REGION))
        {
            // outdate previous window
            if (window!=null)
            {
                window = null;
                repaint();
            }

            // start window
            int x1 = normalize(x+dx);
            if (x1<0) x1=0;
            if (x1>iWidth) x1=iWidth;
            int y1 = normalize(y+dy);
            if (y1<0) y1=0;
            if (y1>iHeight) y1=iHeight;
            window = new Rectangle(x1,y1,1,1);
            return true;
        }

        // user wants to pan. Remember where we started
        else if (clickMode.equals(CM_PAN)) {
            px = dx + x;
            py = dy + y;
            return true;
        }
        return super.mouseDown(evt, x, y);

    }


    public boolean mouseDrag(Event evt, int x, int y) {

        // paint window for zooming
        if (image!=null && clickMode.equals(CM_ZOOM_REGION) &&
            window!=null)
        {
            Rectangle r = window;
            window = null;
            repaint(r);
            window = r;
            
            // continue window
            int x1 = normalize(x+dx);
            if (x1<0) x1=0;
            if (x1>=iWidth) x1=iWidth-1;
            int y1 = normalize(y+dy);
            if (y1<0) y1=0;
            if (y1>=iHeight) y1=iHeight-1;

            window.width = x1 - window.x;
            window.height = y1 - window.y;
            
            repaint();
            return true;
        }


        // pan screen image
        else if (clickMode.equals(CM_PAN)) {
            viewer.imageCanvasPanel.setCoords(px - x, py - y);
            return true;
        }
        return super.mouseDrag(evt, x, y);
    }


    public boolean mouseUp(Event evt, int x, int y) {

        if (image==null) return false;


        // NOTE the order of a click is 1. down, 2. up (and maybe drag inbetw).
        // Hence we have a window and can zoom into it if necessary
 
        if (window!=null)
            window = makeDrawable(window);

        // mouse is in link mode, handle anchors
        if (clickMode.equals(CM_FOLLOW_LINK)) {
            // get the current link 
            LinkRegion link = current;
            if (link == null) return false;
            return DoShowDocument(link.target);
        }

        // left mouse is in some zoom mode,
        if (clickMode.equals(CM_ZOOM_IN))
            DoZoomIn(x + dx, y + dy);
        else if (clickMode.equals(CM_ZOOM_REGION))
            DoZoomRegion(x + dx, y + dy);
        else if (clickMode.equals(CM_ZOOM_OUT))
            DoZoomOut(x + dx, y + dy);

        if (window!=null)   // still exists if onedownandup
        {
            window = null;
            repaint();
        }
        
        return true;
    }

    
    public Rectangle makeDrawable(Rectangle r)
    {
        int x1 = r.x;
        int y1 = r.y;
        int x2 = r.width;
        int y2 = r.height;
        if (x2<0) {x2=-x2;x1-=x2;}
        if (y2<0) {y2=-y2;y1-=y2;}
        return new Rectangle(x1,y1,x2,y2);
    }
    

    
    public boolean DoShowDocument(String target) {
        // check to see if the target begins with a "#", indicating an anchor
        viewer.printMessage("Looking for "+target);

        if (target.startsWith("#")) {
            anchor = null;
            String tname = target.substring(1);
            int pageNo;
            try
            {
                pageNo = Integer.parseInt(tname) - 1;
                if (pageNo<0) throw new NumberFormatException("Negative Number");
            }
            catch (NumberFormatException nfe)
            {
                // check if the anchor tname has been defined. If so, jump to it
                anchor = GetAnchor(tname);
                if (anchor == null) {
                    // anchor not defined for this applet
                    viewer.printMessage("Error: "+target + " not found.");
                    return false;
                    
                }
                pageNo = anchor.page;
            }
            
            synchronized(this)
            {
                if (pageNo!=curPageNo)
                {
                    viewer.commandBar.CheckNGetPage(pageNo);
                }
                else if (anchor!=null)
                {
                    // readjust scrollbars and draw anchor at topleft
                    renderThread.SetCurrentPage(curPageNo);
                    viewer.imageCanvasPanel.setCoords(anchor.x,anchor.y);
                    anchor = null;
                }
            }
                
            // clear status line
            viewer.printMessage("");
        }
        else
        {
            try {
                viewer.showDocument(new URL(target));
                viewer.printMessage("");
            } catch (MalformedURLException x) {
                viewer.printMessage("Error: "+target + " is not a valid url");
                return false;
            }
        }
        return true;
    }


    public Anchor GetAnchor(String tname)
    {
        Anchor anchor = (Anchor)anchors.get(tname);
        if (anchor!=null) return anchor;
    
        Vector pd = new Vector();
        for (int i=0;i<numOfPages;i++)
        {
            if (AnnotBuffer[i]!=null) continue;  // has been searched
            PageDescriptor page_descriptor = viewer.curFile.getPageDescriptor(i);
            pi_reader.ReadAnnotationHeader(page_descriptor, viewer.curFile);
            parseAnnotations(page_descriptor.annot_hdr, i);
            Enumeration ae = AnnotBuffer[i].getAnchors();
            while (ae.hasMoreElements())
            {
                Anchor an = (Anchor)ae.nextElement();
                if (an.name.equals(tname))
                {
                    viewer.setCursor(Frame.DEFAULT_CURSOR);
                    viewer.icon.animate();
                    return an;
                }
            }
            anchor = null;
        }
        return anchor;
    }


    public void DoZoomIn(int cx, int cy)
    {
        float newFactor = 2 * factor;
        if (newFactor>=MAX_FACTOR)
        {
            // switch the mouse mode to Zoom Out
            cClickMode.select(CM_ZOOM_OUT);
            clickMode = CM_ZOOM_OUT;

            newFactor = MAX_FACTOR;
        }

        // now adjust the position so that the point the user clicked at
        // ends up in the center of the screen.
        int x = cx - (int)((size().width*factor)/(2.0*newFactor));
        int y = cy - (int)((size().height*factor)/(2.0*newFactor));
        viewer.imageCanvasPanel.setCoords(x,y);
        setFactor(newFactor);

    }


    public void DoZoomOut(int mouseX, int mouseY)
    {
        float newFactor = 0.5f * factor;
        if (newFactor<0.05)
        {
            // switch the mouse mode to Zoom In
            cClickMode.select(CM_ZOOM_IN);
            clickMode = CM_ZOOM_IN;
        }

        // the position of the top left corner of the new image
        int x = mouseX - size().width;
        int y = mouseY - size().height;

        viewer.imageCanvasPanel.setCoords(x,y);
        setFactor(newFactor);
    }

    
    public void DoZoomRegion(int xPressed, int yPressed)
    {
        if (image==null) return;

        int h = size().height;              // the size of the visible window in the viewport
        int w = size().width;

        if (window==null || window.width+window.height<6) return;
            
        // the image coords are not necessarily a factor of those on the screen.
        // So we play it safe here: make sure that the user's region did not get
        // changed after whe multiply with the factor
        int x1 = scale(window.x);
        int y1 = scale(window.y);

        // pick the factor that fits the whole region on the screen
        float nf2 = ((float)w)/((float)window.width);
        float nf3 = ((float)h)/((float)window.height);
        float newFactor = nf2;
        if (nf3<newFactor) newFactor = nf3;

        // don't zoom in too much, keep the center in the middle if you must
        if (newFactor>MAX_FACTOR)
        {
            newFactor = MAX_FACTOR;
            int xmid = window.x + window.width/2;
            int ymid = window.y + window.height/2;
            xmid -= (int)(w/(2.0*newFactor));
            ymid -= (int)(h/(2.0*newFactor));
            x1 = scale(xmid);
            y1 = scale(ymid);
        }
        
        viewer.imageCanvasPanel.setCoords(x1,y1);
        setFactor(newFactor);
     }

    public boolean mouseMove(Event evt, int x, int y) {

        if (annotations==null)
            return super.mouseMove(evt, x, y);

        int mx = normalize(x + dx);
        int my = normalize(y + dy);

        if (current != null) {
            if (current.area.inside(mx, my)) 
                // still in the same link
                return true;

            viewer.setCursor(Frame.DEFAULT_CURSOR);
            Rectangle r = current.area;
            current = null;
            repaint(r);
            viewer.printMessage("");
        }
            
        // look for a hotspot under the mouse
        LinkRegion link = annotations.insideHL(mx, my);
        if (link != null) {
            current = link;
            repaint(link.area);
            viewer.printMessage(link.target.toString());
            viewer.setCursor(Frame.HAND_CURSOR);
        }

        return true;
    }

 public boolean handleViewEvent(Event evt) {

     if (evt.id==Event.ACTION_EVENT) {
         if (evt.target == bZoomIn)
             setFactor(2 * factor);
         else if (evt.target == bZoomOut)
             setFactor(0.5f * factor);
         else if (evt.target == zsPanel)
             setFactor(((Float)(evt.arg)).floatValue());
         else if (evt.target == cClickMode) {
             String tmpClickMode = clickMode;
             clickMode = (String)evt.arg;
             if (tmpClickMode.equals(CM_FOLLOW_LINK))
                 repaint();
         }
     }
     else
         return false;
     return true;
 }

    public float ZoomPageWidthFactor(){
        return ((float)size().width) / ((float)iWidth);
	}
    
    public float ZoomWholePageFactor(){
        float width = size().width;
        float height = size().height;
        float wFactor = width/iWidth;
        float hFactor = height/iHeight;
        return (wFactor>hFactor) ? hFactor : wFactor;
    }
 //----------------------------------------------------------------

 public void setFactor(float newFactor) {

        if (newFactor>=MAX_FACTOR) {
            newFactor = MAX_FACTOR;
            bZoomIn.disable();
        }
        else
            bZoomIn.enable();
        
        if (newFactor==factor) return;
        
        // adjust position
        dx = (int)(dx*newFactor/factor);
        dy = (int)(dy*newFactor/factor);
        
        // set new factor in current canvas
        factor = newFactor;
     
        // initiate the reloading of the image
        zooming = true;
        viewer.printMessage ("Scaling to " + 
                             (int)(newFactor*100.0+0.5) + "%.");
        viewer.icon.animate();

        renderThread.setFactor(newFactor);

        // sync. with ZoomSelectPanel
        zsPanel.postEvent(new Event(this,Event.ACTION_EVENT, new Float(newFactor)));
     }

    
    //---------------------------------------------------------------------------
    // drawing methods


    public void repaint(Rectangle r)
    {
        Rectangle r1 = makeDrawable(r);
        repaint(scale(r1.x-dx),scale(r1.y-dy),scale(r1.width)+1,scale(r1.height)+1);
    }

    
    public void update(Graphics g)
    {
        // Canvas does an ugly flicker-call of clear() here
        paint(g);
    }

    
    /** Draws the current page image. If the render thread holds a new image,
        the page info is updated instead.
        */
    public void drawImage(Graphics g)
    {
        if( renderThread!=null && renderThread.page_descriptor!=null &&
            renderThread.getImage()!=null )
        {
            if (renderThread.getImage()!=image)
            {
                newPage();
            }
            else
            {
                updateImageInfo(false);
                g.drawImage(image, 0, 0, imageWidth(), imageHeight(), this);
            } 
        }
   }

    
    /** Draw any extra elements (annotations, highlights, zoom region box)
        on top of the image. */
    public void drawNormal(Graphics g)
    {
        if (image!=null)
        {
            if (clickMode==CM_FOLLOW_LINK)
            {
                if (AnnotBuffer!=null && annotations==null)
                {
                    boolean avail = getAnnotations(curPageNo);
                    if (avail)
                        annotations.draw( g, factor );
                }
                else if (annotations!=null)
                    annotations.draw( g, factor );

                if (current!=null)
                    current.drawHighlight(g, factor);
            }
            else if (window!=null && clickMode==CM_ZOOM_REGION)
            {
                Rectangle r = makeDrawable(window);
                g.setColor(Color.red);
                g.drawRect(scale(r.x), scale(r.y), scale(r.width), scale(r.height));
            }
        }
    }

    
    /** @param g on top of which an offscreen image is drawn to prevent flicker
        @see java.awt.Canvas#update */
    public void paint(Graphics g)
    {
        // move here to prevent redraw scrollbars
        viewer.drag.setWorld(image, new Dimension(imageWidth(),
                                                  imageHeight()),size());
        viewer.drag.setCoords(dx,dy);

        Image offscreenImage = createImage(size().width, size().height);
   
        // get a graphics context from the image 
        Graphics offscreenGraphics = offscreenImage.getGraphics();

        offscreenGraphics.translate(-dx,-dy);

        // clear the offscreen image
        offscreenGraphics.setColor(getBackground());
        offscreenGraphics.fillRect(0, 0, size().width, size().height);
        
        drawImage(offscreenGraphics);

        drawNormal(offscreenGraphics);
        
        g.drawImage( offscreenImage, 0, 0, this );

        // reset interactive mode (defaultly set after zooming)
        if (zooming)
        {
            zooming = false;
            viewer.icon.normal();
            viewer.printMessage("");
        }
    }


}
