package COM.cymelia.digipaper.applet.client;

import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.net.URL;

/**
   The main class for the DigiPaper Client.
   Uses a file access class (XIFFFile) to oversee the XIFF document
   description as well as a paintable object (ClientCanvas) to display
   that file, under interaction of Client's command bar.
 */

public class Client extends Applet 
{

    /** Debugging structure */
    protected static DebugInfoPrinter dbg = 
    new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

    /** Process name (visible in threads listing) */
    protected static String APPLET_THREAD_NAME = "Applet(main)";

    /** Default sizes for caches */
    protected static int DEFAULT_SIZE_OF_PAGE_INFO_CACHE = 25;
    protected static int DEFAULT_SIZE_OF_IMAGE_CACHE = 3;
    protected static int DEFAULT_SIZE_OF_THUMBNAIL_CACHE = 30;
    public static int DEFAULT_SIZE_OF_TOKEN_DECODER_CACHE = 7;
  

    public boolean isApplet = false;

    /** Cache sizes in use */
    public int size_page_info_cache;
    public int size_image_cache;
    public int size_thumbnail_cache;

    /** The Component to display XIFF Files */
    public ClientCanvas imageCanvas;

    /** The Command Bar and its buttons */
    public LimitedAccessCommandBar commandBar;

    /** The Scroller panel */
    public ScrollClientCanvas imageCanvasPanel;

    /** The main Frame window */
    public Container window;
    public Label message;
    public Icon icon;

    public DragSurface drag;

    /** XIFFFile data structure */
    public XIFFFile curFile;

    /** Base URL of the document */
    public URL url;

    // size of window
    public static final int FRAME_X_DIMENSION = 640;
    public static final int FRAME_Y_DIMENSION = 480;


    /**
       Initializes the applet: reads the parameters, builds the interface
       (optionally in its own Frame) and opens the requested document.
       */

    public void init()
    {
	// Must be set before setUp, since DoLayout loads the icon only for applets.
	isApplet = true;
	// A base URL is in place before DoLayout, which supplies one only when it is null.
	url = getDocumentBase();
	super.init();

	String filename = getParameter("fileLoc");
	String filepageno = getParameter("PAGE");
	getParameter("NOFRAME");
	String frameparam = getParameter("FRAME");
	String anchor = getParameter("ANCHOR");

	// Any FRAME value, even an empty one, opens a separate Frame.
	if(frameparam != null){ // if we should open ourself in our own Frame
      
	    int fwidth;
	    int fheight;

	    try{
		// A missing or non-numeric value falls back to 640 x 480.
		fwidth = Integer.parseInt(getParameter("F_WIDTH"));
	    }catch(Exception e){
		fwidth = FRAME_X_DIMENSION;
	    }
	    try{
		fheight = Integer.parseInt(getParameter("F_HEIGHT"));
	    }catch(Exception e){
		fheight = FRAME_Y_DIMENSION;
	    }

	    ClientFrame tmpframe = new ClientFrame(this,"DigiPaper Viewer");
	    tmpframe.resize(fwidth, fheight);
	    setUp(tmpframe); // set up the Frame's Layout, etc..
      
	}else{
	    setUp(this);
	}
      
	String actualPage;
      
	if (anchor != null) {
	    // Drops the first character, so "#3" gives "3"; a non-null ANCHOR must not be empty.
	    actualPage = anchor.substring(1, anchor.length());
	} else
	    actualPage = filepageno;
	  
	  
	try {
	    // The file name goes through the URL path first; a null page leaves the choice to the
	    // command bar.
	    commandBar.DoOpenURL(filename, actualPage);
	} catch (Exception e) {
	    dbg.dprint(filename + " could not be opened. Exiting.",
		       DebugInfoPrinter.DBUG_ERROR);
	    dbg.dprint(e.toString(), DebugInfoPrinter.DBUG_ERROR);
	    e.printStackTrace();
	    // On failure the applet shows a label instead of the viewer.
	    add(new Label("file access failure, please notify author."), "Center", 0);    
	    return;
	}
	return;
    }

    public void showDocument(URL _url) {
	// Outside a browser, link targets are ignored.
	if (isApplet) {
	    // All links reuse one named browser window.
	    getAppletContext().showDocument(_url, "xiff_link");		
	} 
    }

    public void setCursor(int _cursor) {
	if (window instanceof Frame)
	    ((Frame)window).setCursor(_cursor);
    }

    public URL printLoc() {
	try {
	    // Throws without an applet context, and a missing PRINT parameter fails in the URL
	    // constructor; both give null.
	    this.getAppletContext();
	    return new URL(getParameter("PRINT"));
	} catch (Exception e) {
	    return null;
	}
    }

    public void kill() {
	
	// Standalone runs release their resources and end the VM; an applet only tears down its parts.
	if (isApplet) {
	    destroy();
	} else {
	    ((Frame)window).dispose();
	    commandBar.kill();
	    imageCanvas.kill();
	    System.exit(0);
	}
	return;
    }
	
    public void stop() {
	// Caches are flushed only while a document is open.
	if (curFile != null)	// else nothing open, or destroyed by Close
	    commandBar.flush_caches();
	System.gc();
    }

    public void destroy() {
	// A Frame is closed only when the viewer owns one; an applet's own panel is left.
	if (window instanceof Frame) {
	    ((Frame)window).dispose();
	    ((Frame)window).hide();
	}
	if (commandBar != null) 
	    commandBar.kill();
	if (imageCanvas != null)
	    imageCanvas.kill();

	// A null commandBar marks the applet as destroyed, which mouseDown checks to rebuild it.
	commandBar = null;
	imageCanvas = null;
	imageCanvasPanel = null;
	message = null;
	window = null;
	curFile = null;
	url = null;

	removeAll();	
	invalidate();
	validate();

	super.destroy();
    }
  
    public boolean mouseDown(Event evt, int x, int y) {
	// Re-initialize an applet that has been destroyed
	if (isApplet && commandBar ==null) {
	    // Builds the interface and reopens the document from the page parameters.
	    init();
	}
	return super.mouseDown(evt, x,y);
    }
  

    /** Handle some XIFF-related events  */
    public boolean handleEvent(Event evt) {
	// Closing the window ends the viewer.
	if (evt.id == Event.WINDOW_DESTROY) 
	    kill();
      
	if (evt.id == Event.ACTION_EVENT) {
	    // Actions reach the command bar, then still pass to the superclass.
	    commandBar.action(evt, evt.target);
        }
      
	return super.handleEvent(evt);
    }

    /**
       Handles setting up all of the needed values.
       This will properly position and place the scroller and its components
       */

    public void setUp(Container _container) {
	// Renames whichever thread runs setUp.
	Thread.currentThread().setName(APPLET_THREAD_NAME);
      
	//  Set up cache size information
	size_page_info_cache = DEFAULT_SIZE_OF_PAGE_INFO_CACHE;
	size_image_cache = DEFAULT_SIZE_OF_IMAGE_CACHE;
	size_thumbnail_cache = DEFAULT_SIZE_OF_THUMBNAIL_CACHE;
      
	dbg.dprint("Properties of this version of the Digipaper client:"+
		   "\n   -- built Wed Jun 17 22:09:56 EDT 1998" +
		   "\n   -- size of image cache is "+size_image_cache +
		   "\n"+
		   "   -- size of page info cache is "+size_page_info_cache+
		   "\n"+
		   "   -- size of thumbnail cache is "+size_thumbnail_cache+"\n"+
		   "   -- size of token decoder cache is "+DEFAULT_SIZE_OF_TOKEN_DECODER_CACHE+"\n"+
		   "   -- is a debug version? YES\n"
		   , DebugInfoPrinter.DBUG_CLIENT_CONTROL);
      
	dbg.dprint("Client Initialized.. opening file.", 
		   DebugInfoPrinter.DBUG_CLIENT_CONTROL);
      
	// Create and add the components
	DoLayout(_container);

    } 

    public void DoLayout(Container _window) {
	window = _window;
	try {
	    // A placeholder URL is used when no document base exists.
	    if (url == null) 
		url = new URL("http://");
	} catch (Exception e) {
	}
      
	// Set default layout manager
	_window.setLayout(new BorderLayout());
      
      
	dbg.dprint("Creating ClientCanvas",DebugInfoPrinter.DBUG_GRAPHICS);
      
	imageCanvasPanel = new ScrollClientCanvas(this);
	imageCanvas = imageCanvasPanel.canvas;
	message = new Label("Welcome to DigiPaper");

	drag = new DragSurface();

      
	if (isApplet)
	    icon = new Icon(getImage(getCodeBase(), "dpx.gif"));
      
	// Without an applet image, the icon has a null image.
	if (icon == null) 
	    icon = new Icon(null);
      
	createCommandbar();
      
	dbg.dprint("Adding components",DebugInfoPrinter.DBUG_GRAPHICS);
      
	_window.add("North", commandBar);
	_window.add("Center", imageCanvasPanel);

	_window.invalidate();
	_window.validate();
      
	dbg.dprint("Calling show() on container", DebugInfoPrinter.DBUG_GRAPHICS);
	_window.show();
      
	dbg.dprint("Set up complete", DebugInfoPrinter.DBUG_GRAPHICS);
    }

    public void createCommandbar() {
	dbg.dprint("Creating Commandbar",DebugInfoPrinter.DBUG_GRAPHICS);
	// Read here, so outside a browser getParameter has no applet stub to use.
	commandBar = new LimitedAccessCommandBar(this, getParameter("docType"));
    }

    public void printMessage(String _msg) {
	message.setText(_msg);
	message.invalidate();
	// Validating the command bar relays out the bar holding the message label.
	commandBar.validate();
    }
}
