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

/**
 * Responsible for loading and rendering TIFF files.
 */
// +------------------------------------------------------------------------+
// | Java Classes:                                                          |
// +------------------------------------------------------------------------+
public class ClientCanvas extends Canvas
{

/**
 * setFactor clamps every zoom to this value.
 */
public  static float  MAX_FACTOR = 4.0f;
public  static String CM_FOLLOW_LINK    = "Hyperlinks";
public  static String CM_PAN            = "Pan";
public  static String CM_ZOOM_REGION    = "Zoom Region";
public  static String CM_ZOOM_IN        = "Zoom In";
public  static String CM_ZOOM_OUT       = "Zoom Out";
public  static String CM_THUMBNAIL      = "Thumbnails";

protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

protected Client    viewer;
public  Image image;             // image being viewed
public  AnnotMgr      annotations;             // annotations being viewed
/**
 * -1 means no page has been shown yet.
 */
public  int         curPageNo = -1;

public Anchor       anchor;         // the anchor to display

// -- current link highlight region
public LinkRegion   current;

public Panel         pView;
public Button        bZoomIn;
public Button        bZoomOut;
public ZoomSelectPanel zsPanel;
public Choice        cClickMode;

public  String      clickMode = CM_FOLLOW_LINK;

protected float     factor = 1.0f;       // scaling factor (e.g. 0.5, 1.0, 2.0)
/**
 * Scroll offset in scaled pixels: normalize(mouse + dx) is the point in unscaled image
 * coordinates.
 */
protected int       dx, dy;      // current offset of image from window
protected int       px, py;      // location of last drag when in pan mode
protected int       numOfPages;                  // number of pages in this file
protected RenderThread  renderThread;        // a thread which renders the TIFF
protected AnnotMgr[]      AnnotBuffer;                // cached annotation list
protected Hashtable anchors;                   // hashtable of anchors found so far.
/**
 * Unscaled image size, read when a page is shown.
 */
protected int             iHeight, iWidth;             // size of image
protected PageInfoReader pi_reader;         // for reading ifds in an overlay
/**
 * Zoom region in unscaled image coordinates; width and height go negative while dragging up or
 * left.
 */
protected Rectangle window;                    // current window drawn
/**
 * Set by setFactor and cleared by the first paint after it.
 */
protected boolean          zooming = false;        // true, if scaling is going on
// +------------------------------------------------------------------------+
// | Public Methods:                                                        |
// +------------------------------------------------------------------------+

public int imageHeight() { return (int)(iHeight*factor);}
public int imageWidth() { return (int)(iWidth*factor);}

/**
 * Stops rendering and drops references so the page data can be reclaimed.
 */
public void kill(){
	if(renderThread != null)
		renderThread.kill();
	image = null;
	annotations = null;
	current = null;
	renderThread = null;
	AnnotBuffer = null;
}

/**
 * Constructor: Creates a new ClientCanvas to be used with viewer.
 */
public ClientCanvas(Client viewer)
{
	this.viewer = viewer;

	cClickMode = new Choice();
	cClickMode.addItem(CM_FOLLOW_LINK);
	cClickMode.addItem(CM_PAN);
	cClickMode.addItem(CM_THUMBNAIL);
	cClickMode.addItem(CM_ZOOM_REGION);
	cClickMode.addItem(CM_ZOOM_IN);
	cClickMode.addItem(CM_ZOOM_OUT);

	zsPanel = new ZoomSelectPanel(this);

	bZoomOut = new Button("(-)");
	bZoomIn = new Button("(+)");

	Font f = new Font("Courier", Font.BOLD, 10);
	Font f2;

	if (f != null) {
	  f2 = new Font(f.getName(), Font.BOLD, f.getSize());
	  bZoomIn.setFont(f2);
	  bZoomOut.setFont(f2);
	}
	pView = new Panel();

	pView.add(new Label("Mouse:"));
	pView.add(cClickMode);
	pView.add(new Label("   "));
	pView.add(bZoomIn);
	pView.add(bZoomOut);
	pView.add(zsPanel);
}

public void disableView()
{
	bZoomOut.disable();
	bZoomIn.disable();
	zsPanel.disable();
}

public void enableView()
{
	zsPanel.enable();
	bZoomIn.enable();
	bZoomOut.enable();

	// Thumbnail mode is left when the view is enabled again.
	if (clickMode == CM_THUMBNAIL)
	{
		clickMode = CM_FOLLOW_LINK;
		cClickMode.select(clickMode);
	}
}

public void setPageInfoReader(PageInfoReader pi_reader)
{
	this.pi_reader = pi_reader;
}

public void newFile(RenderThread renderThread, int numOfPages)
{
	// One slot per page, filled on first use.
	AnnotBuffer = new AnnotMgr[numOfPages];
	anchors = new Hashtable();
	annotations = null;

	this.renderThread = renderThread;
	this.numOfPages = numOfPages;
	anchor = null;
	image = null;
	factor = 1.0f;
	// Tells the zoom panel the factor is back at 100%.
	zsPanel.postEvent(new Event(this, Event.ACTION_EVENT, new Float(factor)));
}

public void newPage()
{
	// The outgoing page's annotations are stored before updateImageInfo changes curPageNo.
	if (annotations != null)
		AnnotBuffer[curPageNo] = annotations;

	updateImageInfo(true);
}

public boolean getAnnotations(int pageNo)
{
	// Only the current page is loaded here; the return value reports whether curPageNo has a
	// manager.
	if (pageNo == curPageNo)
	{
		if(AnnotBuffer[curPageNo] == null){
			// With no header the slot stays null, so a later call tries again.
			if(renderThread.page_descriptor.annot_hdr == null){
				annotations = null;
				return false;
			}

			parseAnnotations(renderThread.page_descriptor.annot_hdr, curPageNo);
			annotations = AnnotBuffer[curPageNo];
		}else
			annotations = AnnotBuffer[curPageNo];
	}

	if(AnnotBuffer[curPageNo] == null)
		return false;

	return true;
}

protected void parseAnnotations(AnnotationTableHeader a_hdr, int pageNo)
{
	// - Lock the table and
	// - if the annotations are new, parse them, and add to the table
	// - get all of the anchors defined by this page
	synchronized(a_hdr)
	{
		// Checked under the header's lock so a page is parsed once, whether reached by painting or
		// by GetAnchor.
		if(AnnotBuffer[pageNo] == null){
			AnnotBuffer[pageNo] = newMgr(a_hdr, pageNo);
			for(Enumeration anchors = AnnotBuffer[pageNo].getAnchors(); anchors.hasMoreElements(); )
			{
				Anchor anchor = (Anchor)anchors.nextElement();
				// An anchor name seen again replaces the earlier entry.
				this.anchors.put(anchor.name, anchor);
			}
		}
	}
}

protected AnnotMgr newMgr(AnnotationTableHeader header, int pageNo){
		return new AnnotMgr(header, pageNo);
}

// +------------------------------------------------------------------------+
// | Utility Methods:                                                       |
// +------------------------------------------------------------------------+

// -- update image info
protected void updateImageInfo(boolean loadPage)
{
	// Without a page load, only the cursor and icon are reset.
	if (!loadPage){
		viewer.setCursor(java.awt.Frame.DEFAULT_CURSOR);
		viewer.icon.normal();
		return;
	}

	PageDescriptor page_descriptor = renderThread.page_descriptor;

	image = renderThread.getImage();

	synchronized(this)
	{
		curPageNo = page_descriptor.getPageNumber();
		viewer.commandBar.UpdateLocation("Page " + (curPageNo+1) + " of " + numOfPages);

		viewer.setCursor(java.awt.Frame.DEFAULT_CURSOR);
		viewer.icon.normal();

		// AWT returns -1 while the size is still unknown.
		iHeight = image.getHeight(viewer.window);
		iWidth = image.getWidth(viewer.window);

		// -- tell drag surface about image information
		viewer.drag.setWorld(image, new Dimension(imageWidth(), imageHeight()), size());

		// -- prepare the image to show on screen
		prepareImage(image, imageWidth(), imageHeight(), this);

		// A pending anchor on this page places the view there and is used once; otherwise the view
		// starts at the top-left.
		if (anchor != null && anchor.page == curPageNo)
		{
			viewer.imageCanvasPanel.setCoords(anchor.x, anchor.y);
			viewer.drag.setCoords(anchor.x, anchor.y);
			anchor = null;
		}
		else
			viewer.imageCanvasPanel.setCoords(0, 0);
	}

	viewer.printMessage("Page " + (curPageNo + 1) + " loading annotations");
	// Annotations load after the image is shown, bracketed by status messages.
	getAnnotations(curPageNo);
	viewer.printMessage("Page " + (curPageNo + 1) + " loaded successfully");
}

// -- transform a value back from world coordinates (scaling by factor)
public int normalize(int x)
{ return (int)(x / factor); }

/**
 * Inverse of normalize: factor 2 maps 150 to 300 and back; both truncate toward zero.
 */
public int scale(int x)
{ return (int)(x * factor); }

// +------------------------------------------------------------------------+
// | Event Dispatch Methods:                                                |
// +------------------------------------------------------------------------+

public boolean mouseDown(Event evt, int x, int y)
{
	// -- if we have an image and a trigger button:
	if (image != null && clickMode.equals(CM_ZOOM_REGION))
	{
		// -- blt old region, if currently exists
		if (window != null)
		{
			// -- delete the window (do not delete the window region, incase of non-contiguous memory in GC)
			window = null;
			// -- repaint the image
			repaint();
		}

		// -- normalize the action start point
		int nx = normalize(x + dx);
		// The start may sit on the far edge, iWidth, while mouseDrag limits the end to iWidth-1.
		if (nx < 0) nx = 0;
		if (nx > iWidth) nx = iWidth;

		int ny = normalize(y + dy);
		if (ny < 0) ny = 0;
		if (ny > iHeight) ny = iHeight;
		// -- create a new window
		window = new Rectangle(nx, ny, 1, 1);
		return true;
	}
	else if (clickMode.equals(CM_PAN))
	{
		// Remembers the scrolled point under the press; the drag keeps that point under the
		// cursor.
		px = dx + x;
		py = dy + y;
		return true;
	}
	else
		return super.mouseDown(evt, x, y);
}

public boolean mouseDrag(Event evt, int x, int y)
{
	// -- only drag a zoom region if a window exists
	if (image != null && clickMode.equals(CM_ZOOM_REGION) && window != null)
	{
		// -- save a copy of window
		Rectangle rc2 = window;

		// -- clear region to null
		window = null;

		// -- reset zoom region on screen
		repaint(rc2);

		// -- set window back
		window = rc2;

		// -- normalize the x and y
		int nx = normalize(x + dx);
		// The end is held inside the image.
		if (nx < 0) nx = 0;
		if (nx >= iWidth) nx = iWidth-1;
		int ny = normalize(y + dy);
		if (ny < 0) ny = 0;
		if (ny >= iHeight) ny = iHeight-1;
		// Width and height may go negative here; makeDrawable sorts the corners later.
		window.width = nx-window.x;
		window.height = ny-window.y;
		repaint();
		return true;
	}
	else if (clickMode.equals(CM_PAN)){
		// px - x keeps the pressed point under the cursor.
		viewer.imageCanvasPanel.setCoords(px-x, py-y);
		return true;
	}
	else
		return super.mouseDrag(evt, x, y);
}

public boolean mouseUp(Event evt, int x, int y)
{
	// -- if there is a current action, determine which one it is.
	if (image == null)
		return false;

	// -- insure the zoom region is made drawable (x+width >= 0, y+height >= 0)
	if ( window != null)
	{
		// Corners are sorted before any zoom reads the region.
		window = makeDrawable(window);
	}

	// -- if an anchor is selected
	if (clickMode.equals(CM_FOLLOW_LINK))
	{
		// -- jump to new document
		if (current == null)
			return false;
		// The target string goes to DoShowDocument, which handles both "#" anchors and full URLs.
		return DoShowDocument(current.target);
	}

	// -- if a zoom near action
	else if (clickMode.equals(CM_ZOOM_IN))
	{
		// Coordinates are passed in scaled pixels.
		DoZoomIn(x + dx, y + dy);
	}
	// -- a zoom region action
	else if (clickMode.equals(CM_ZOOM_REGION))
	{
		DoZoomRegion(x + dx, y + dy);
	}
	// -- a zoom out action
	else if (clickMode.equals(CM_ZOOM_OUT))
	{
		DoZoomOut(x + dx, y + dy);
	}
	// -- undisplay the zoom region
	if (window != null)
	{
		window = null;
		repaint();
	}
	return true;
}

/**
 * Returns a new rectangle with the corners sorted; (10,10,-4,3) gives (6,10,4,3). The argument is
 * unchanged.
 */
public Rectangle makeDrawable(Rectangle rc)
{
  int x = rc.x;
  int y = rc.y;
  int w = rc.width;
  int h = rc.height;

  if (w < 0)
  {
  w = -w;
  x = x - w;
  }
  if (h < 0)
  {
  h = -h;
  y = y - h;
  }
  return(new Rectangle(x,y,w,h));
}
// +------------------------------------------------------------------------+
// | Do Action Methods:                                                     |
// +------------------------------------------------------------------------+

public boolean DoShowDocument(String url)
{
	// -- display a status message
	viewer.printMessage("Looking for " + url);

  // -- if it is a name anchor
	if (url.startsWith("#"))
	{
		int pageNo;

		// -- try to interpret it as a page number jump
		anchor = null;
		// The text after "#" is tried as a 1-based page number first.
		String name = url.substring(1);
		try
		{
			// "#3" gives page 2; "#0" and non-numbers fall through to the anchor lookup.
			pageNo = Integer.parseInt(name)-1;
			if (pageNo < 0)
				throw new NumberFormatException("Negative Number");
		}
		catch (NumberFormatException e)
		{
			// --  get the specified anchor
			if ((anchor = GetAnchor(name)) == null)
			{
				viewer.printMessage("Error: " + url + " not found.");
				return false;
			}
			pageNo = anchor.page;
		}
		// -- lock to interupts
		synchronized(this)
		{
			// -- if the anchor is on a different page
			if (pageNo != curPageNo)
			{
				// anchor stays set, so updateImageInfo positions the view once that page loads.
				viewer.commandBar.CheckNGetPage(pageNo);
			}
			// -- if same page and anchor exists, position at anchor
			else if (anchor != null)
			{
				// Same page: the view jumps to the anchor without a reload.
				renderThread.SetCurrentPage(curPageNo);
				viewer.imageCanvasPanel.setCoords(anchor.x, anchor.y);
				anchor = null;
			}
		}
		viewer.printMessage("");
	}
	// -- else jumping to a new url
	else
	{
		try
		{
			// Does nothing outside a browser.
			viewer.showDocument(new URL(url));
			viewer.printMessage("");
		}
		catch (MalformedURLException e)
		{
			viewer.printMessage("Error: " + url + " is not a valid url");
			return false;
		}
	}
	return true;
}

// -- find an annotation with the given name, load and search images
// -- if necc. to find the anchor, else return null
public Anchor GetAnchor(String annotName)
{
	// -- try to get the anchor from the hashtable
	Anchor anchor = (Anchor)anchors.get(annotName);

	// -- if it is not found
	if (anchor == null)
	{
		Vector names = new Vector();

		// -- check every page whose annotations have not been loaded yet
		for (int pageNo = 0; pageNo < numOfPages; pageNo++)
		{
			// -- if the annotations have not been checked for the anchor
			if (AnnotBuffer[pageNo] == null)
			{
		  	// -- get the page descriptor
				PageDescriptor pd = viewer.curFile.getPageDescriptor(pageNo);

				// -- read the annotation header
				pi_reader.ReadAnnotationHeader(pd, viewer.curFile);
				// -- its IFD could not be read: no annotations to search
				if (pd.annot_hdr == null)
					continue;

				// - Parse the annotations
				parseAnnotations(pd.annot_hdr, pageNo);

				// -- get all of the anchors defined by this page
				for(Enumeration anchors = AnnotBuffer[pageNo].getAnchors(); anchors.hasMoreElements(); )
				{
					 // Returns the first match from the first page not loaded before; pages
					 // already loaded have their anchors in the table.
					 anchor = (Anchor)anchors.nextElement();
					 if (anchor.name.equals(annotName))
					 {
	 				 		// -- turn the cursor back on
	 				 		viewer.setCursor(Frame.DEFAULT_CURSOR);
	 				 		// -- cycle animated flow diagram down
	 				 		viewer.icon.normal();
					 		return anchor;
					 }
				}
	      // Reset so the method returns null when no page matched.
	      anchor = null;
			}
		}
	}
	return anchor;
}
// -- zoom in a certain level near point x, y
public void DoZoomIn(int x, int y)
{
	// Each step doubles; from 2 the result reaches 4, which clamps and switches the mode to zoom
	// out.
	float new_factor = 2.0f * factor;

	// -- if the new factor reaches MAX_FACTOR
	if (new_factor >= MAX_FACTOR)
	{
		cClickMode.select(CM_ZOOM_OUT);
		clickMode = CM_ZOOM_OUT;
		new_factor =  MAX_FACTOR;
	}
	// -- set to a double zoom, centered around the named point
	int imageDestX = x - (int) (size().width * factor / (2.0 * new_factor));
	int imageDestY = y - (int) (size().height * factor / (2.0 * new_factor));
	// Centres the point: on a 600-wide canvas, going from factor 1 to 2 moves left by 600 * 1 / 4
	// = 150.
	viewer.imageCanvasPanel.setCoords(imageDestX, imageDestY);
	setFactor(new_factor);
}

// -- x and y coordinates of where point was zoomed
public void DoZoomOut(int x, int y)
{
	float new_factor = 0.5f * factor;

	// Below 0.05 only the click mode changes; the halved factor is still applied.
	if (new_factor < 0.05)
	{
		cClickMode.select(CM_ZOOM_IN);
		clickMode = CM_ZOOM_IN;
	}
	// -- set to 1/2 zoom
	int imageDestX = x - size().width;
	int imageDestY = y - size().height;
	// The view shifts back by a full canvas size.
	viewer.imageCanvasPanel.setCoords(imageDestX, imageDestY);
	setFactor(new_factor);
}

// -- zoom to the given zoom region.  Reduce the factor if
// -- necc. so as to keep the factor reasonable
public void DoZoomRegion(int x, int y)
{
	// -- be sure an image exists
	if (image == null)
	 	return;

	int cw = size().width;
	int ch = size().height;

 	// -- be sure the user selected an area of at least 3 pixels
	if (window == null || window.width+window.height < 6)
		return;

	int imageDestX = scale(window.x);
	int imageDestY = scale(window.y);

	float new_factor;
	// The smaller ratio fits the whole region: canvas 600 x 400 and region 300 x 100 give min(2,
	// 4) = 2.
	new_factor = (float) cw / window.width;
	if ((float)ch / window.height < new_factor)
		new_factor = (float)ch / window.height;
	// Over the cap, the view recentres on the region's centre at MAX_FACTOR.
	if (new_factor > MAX_FACTOR)
	{
		new_factor = MAX_FACTOR;
		int xc = window.x + (window.width/2);
		int yc = window.y + (window.height/2);

		int left = xc - (int) (cw / (2.0 * new_factor));
		int top = yc - (int) (ch / (2.0 * new_factor));
		imageDestX = scale(left);
		imageDestY = scale(top);
	}
	viewer.imageCanvasPanel.setCoords(imageDestX, imageDestY);
	setFactor(new_factor);
}

public boolean mouseMove(Event evt, int x, int y)
{
	// -- if no current anchor
	if (annotations == null)
		return super.mouseMove(evt, x, y);

	// -- normalize the x and y coordinates
	x = normalize(x+dx);
	// Links are tested in unscaled image coordinates.
	y = normalize(y+dy);
	if (current != null)
	{
		// -- if the point is still inside the region, return
		if (!current.area.inside(x, y))
		{
			// -- else reset cursor to normal
			viewer.setCursor(Frame.DEFAULT_CURSOR);
		}
		else
			return true;

		// -- back drop the old region
		Rectangle oldrect = current.area;
		// current is cleared before the repaint so the old highlight is not drawn again.
		current = null;
		repaint(oldrect);

		// -- remove the target text
		viewer.printMessage("");
	}
	// -- if the point is inside another region.
	current = annotations.insideHL(x, y);
	// A point outside every link leaves current null and the cursor normal.
	if (current != null)
	{
		// -- draw the border
		repaint(current.area);
		// -- show target text
		viewer.printMessage(current.target.toString());
		// -- shift cursor to finger
		viewer.setCursor(Frame.HAND_CURSOR);
	}
	return true;
}

public boolean handleViewEvent(Event evt)
{
	if (evt.id == Event.ACTION_EVENT)
	{
  	// -- if the panel was an button
		if (evt.target == bZoomIn)
			setFactor(2.0f*factor);
		else if (evt.target == bZoomOut)
			setFactor((0.5f*factor));
		else if (evt.target == zsPanel)
		{
			// The zoom panel's event argument is a Float.
			setFactor(((Float)evt.arg).floatValue());
		}
		else if (evt.target == cClickMode)
		{
			String oldMode = clickMode;
			clickMode = (String)evt.arg;

			// Leaving thumbnails goes back to the canvas; leaving link mode repaints to remove the
			// link boxes.
			if ( oldMode.equals(CM_THUMBNAIL) )
			{
				viewer.commandBar.DoCanvas();	
			}

			if ( oldMode.equals(CM_FOLLOW_LINK) )
				repaint();

			if ( clickMode.equals(CM_THUMBNAIL) )
			{
				viewer.commandBar.DoPreview();
			}
		}
		return true;
	}
	return false;
}

/**
 * Page-width fit: canvas 800 and image 1600 give 0.5.
 */
public float ZoomPageWidthFactor()
{ return (float)size().width / iWidth; }

/**
 * Whole-page fit takes the smaller of the width and height ratios.
 */
public float ZoomWholePageFactor()
{
	float cw = size().width;
	float ch = size().height;
	float f = cw / iWidth;
	float g = ch / iHeight;

	if (f > g)
		f = g;

	return f;
}

public void setFactor(float new_factor)
{
	// Zoom-in is disabled at the cap and enabled again below it.
	if (new_factor >= MAX_FACTOR)
	{
		new_factor = MAX_FACTOR;
		bZoomIn.disable();
	}
	else
		bZoomIn.enable();

	// An unchanged factor starts no rendering.
	if (new_factor == factor) return;

	// -- adjust dx and dy such that the new image has the
	// -- same % offset from its borders.
	dx = (int)((float)dx * new_factor / factor);
	dy = (int)((float)dy * new_factor / factor);

	// -- set new factor
	factor = new_factor;
	zooming = true;
	viewer.printMessage("Scaling to " + (int)(new_factor * 100.0 + 0.5) + "%.");
	viewer.icon.animate();
	// -- tell the render thread to a new image.
	// -- (the image will be scaled to the new factor)
	renderThread.setFactor(factor);
	// Keeps the zoom panel showing the factor now in use.
	zsPanel.postEvent(new Event(this, Event.ACTION_EVENT, new Float(factor)));
}

public void repaint(Rectangle r)
{
	Rectangle rc = makeDrawable(r);
	// drawRect covers one pixel past width and height, so one pixel is added to each.
	repaint( scale(rc.x)-dx, scale(rc.y)-dy, scale(rc.width)+1, scale(rc.height)+1 );
}

// +------------------------------------------------------------------------+
// | Paint Methods:                                                         |
// +------------------------------------------------------------------------+

public void update(Graphics g)
{
	// The background is not cleared here; paint fills its own buffer.
	paint(g);
}

// -- draw the image
public void drawImage(Graphics g)
{
	if (renderThread == null || renderThread.page_descriptor == null || renderThread.getImage() == null)
		return;

	// A new image from the render thread means a new page; this pass draws nothing.
	if(renderThread.getImage() != image){
		newPage();
		return;
	}else
		updateImageInfo(false);

	g.drawImage(image, 0, 0, imageWidth(), imageHeight(), this);
}

// -- draw anchors
public void drawNormal(Graphics g)
{
	// -- if the image does not exist and the annotations either,
	if (image == null)
		return;

	if (clickMode == CM_FOLLOW_LINK)
	{
		// -- parse any annotations, if necc.
		if (AnnotBuffer == null || annotations != null)
		{
			// -- if the annotations for the current image have been loaded
			if (annotations != null)
				annotations.draw(g, factor);
		}
		else
		{
			// -- try to get the annotations
			if (getAnnotations(curPageNo))
				annotations.draw(g, factor);
		}
		// -- draw current active link
		if (current != null)
			current.drawHighlight(g, factor);
	}
	else if (window != null && clickMode == CM_ZOOM_REGION)
	{
		Rectangle rc = makeDrawable(window);
		g.setColor(Color.red);
		// The region is drawn in scaled pixels.
		g.drawRect(scale(rc.x), scale(rc.y), scale(rc.width), scale(rc.height));
	}
}

public void paint(Graphics g)
{
	// -- set world coordinates of drag surface (this needs
	// -- to be done on every re-paint, because of zooming)
	viewer.drag.setWorld(image, new Dimension(imageWidth(),imageHeight()), size());
	viewer.drag.setCoords(dx,dy);

	// -- create an image to draw into (then blt to screen)
	Image vBuffer = createImage(size().width, size().height);
	Graphics vg = vBuffer.getGraphics();

	// -- move into viewable window
	vg.translate(-dx,-dy);

	vg.setColor(getBackground());
	vg.fillRect(0,0,size().width,size().height);

	// The image goes first so links and the zoom region are drawn over it.
	drawImage(vg);
	drawNormal(vg);
	vg.dispose();

	g.drawImage(vBuffer, 0, 0, this);

	// -- if the image is were just scaled, cancel animated floow diagram
	if (zooming)
	{
		zooming = false;
		viewer.icon.normal();
		viewer.printMessage("");
	}
}

}
