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

public class Client extends Applet {
    
    protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);
    protected static String APPLET_THREAD_NAME = "Applet(main)";
    protected static int DEFAULT_SIZE_OF_PAGE_INFO_CACHE = 25;
    protected static int DEFAULT_SIZE_OF_IMAGE_CACHE = 3;
    protected static int DEFAULT_SIZE_OF_THUMBNAIL_CACHE = 30;
    public static int DEFAULT_SIZE_OF_TOKEN_DECODER_CACHE = 7;

    public int size_page_info_cache;
    public int size_image_cache;
    public int size_thumbnail_cache;
    
    // This flag determines whether or not we can talk to the enclosing APPLET
    public boolean isApplet = false;
    
    public ClientCanvas               imageCanvas;          

    public LimitedAccessCommandBar    commandBar;           

    // the scroll panel holding the canvas
    public ScrollClientCanvas	      imageCanvasPanel;     

    public Container                  window;               
    public Label		      message;              
    public Icon			      icon;                 
    public DragSurface		      drag;                 
    public XIFFFile                   curFile;              
    public URL			      url;                  

    // The applet init() method
    public void init() {
	isApplet = true;
	url = getDocumentBase();
	super.init();

	String paramPath = getParameter("fileLoc");
	String pageIndex = getParameter("PAGE");
	getParameter("NOFRAME");
	String framed = getParameter("FRAME");
	String anchorName = getParameter("ANCHOR");
	
	if (framed != null) {
	    String params;
	    // Open the viewer in a separate frame
	    int framex, framey;
    
	    params = getParameter("F_WIDTH");
	    try {
		framex = Integer.parseInt(params);
	    } catch (Exception e) {
		framex = FRAME_X_DIMENSION;
	    }
	    params = getParameter("F_HEIGHT");
	    try {
		framey = Integer.parseInt(params);
	    } catch (Exception e) {
		framey = FRAME_Y_DIMENSION;
	    }

	    // Create the window and its size
	    ClientFrame window = new ClientFrame(this, "DigiPaper Viewer");

	    window.resize(framex,framey);
	    	    
	    setUp(window);
	} else {
	    setUp(this);
	}

	// an anchor name (without its leading character) takes the place of the page
	String page = pageIndex;
	if ( anchorName != null ) { 
	    String name = anchorName.substring(1,anchorName.length());
	    page = name;
	}

	try {
	    commandBar.DoOpenURL(paramPath, page);
	} catch (Exception oops) {
	    dbg.dprint(paramPath + " could not be opened. Exiting.", DebugInfoPrinter.DBUG_ERROR);
	    dbg.dprint(oops.toString(), DebugInfoPrinter.DBUG_ERROR);
	    oops.printStackTrace();
	    add( "Center", new Label("file access failure, please notify author.") );
	}
    }


    // These methods allow all of the rest of the code to run uniformly, 
    // regardless of whether it's calling in from the applet or the  
    // application.

    public void showDocument( URL newDocUrl ) {
	if ( isApplet ) 
	    getAppletContext().showDocument( newDocUrl, "xiff_link");
    }

    public void setCursor( int c ) {
	if ( window instanceof Frame)
	    ((Frame)window).setCursor(c);
    }

    public URL printLoc() {
	String paramPath;

	try {
	    getAppletContext();
	    paramPath = getParameter("PRINT");
	    return new URL(paramPath);
	} catch (Exception e) {
	    return null;
	}	
    }

    public void kill() {
	if (isApplet ) {
	    destroy();
	} else {
	    ((Frame)window).dispose();

	    // get rid of all of the caches, etc. from the commandbar   
	    commandBar.kill();
	    
	    // Get rid of the Canvas after the commandbar
	    imageCanvas.kill();

	    System.exit(0);
	}
    }    


    // Applet methods, etc...

    // Flush the caches and release memory when the applet is stopped
    public void stop() {
	commandBar.flush_caches();
        System.gc();
    }
    
    
    public void destroy() {
	if (window instanceof Frame) {
	    ((Frame)window).dispose();
	    ((Frame)window).hide();
	}
	
	if (commandBar != null)
	    commandBar.kill();
	
	if (imageCanvas != null)
	    imageCanvas.kill();

	imageCanvas = null ;
	imageCanvasPanel = null;
	commandBar = null ;
	message = null ;
	window = null ;
	curFile = null ;
	url = null ;

	removeAll();
	invalidate();
	validate();

	super.destroy();
    }


    public boolean mouseDown(Event e, int x, int y) {
	if (isApplet && commandBar == null) {// re-initialize after the applet was destroyed
	    this.init();
	}

	return super.mouseDown(e,x,y);
    }

    public boolean handleEvent(Event event) {
	if (event.id == Event.WINDOW_DESTROY) {
	    kill();
	}

	// propagate the ACTION_EVENT back to the commandbar
	if (event.id == Event.ACTION_EVENT) {
	    commandBar.action(event, event.target);
	}
	    
	return super.handleEvent(event);
    }

    public void setUp(Container frame) {
	Thread.currentThread().setName(APPLET_THREAD_NAME);
	
	// set the caches to their defaults
	size_page_info_cache = DEFAULT_SIZE_OF_PAGE_INFO_CACHE ;
	size_image_cache = DEFAULT_SIZE_OF_IMAGE_CACHE ;
	size_thumbnail_cache = DEFAULT_SIZE_OF_THUMBNAIL_CACHE ;
	
	dbg.dprint(("Properties of this version of the Digipaper client:\n"+
		    "   -- built Wed Jun 24 14:06:13 EDT 1998\n" + 
		    "   -- size of image cache is " + size_image_cache + "\n" +
		    "   -- size of page info cache is " + 
		    size_page_info_cache + "\n" +
		    "   -- size of thumbnail cache is " + size_thumbnail_cache +
		    "\n" + 
		    "   -- size of token decoder cache is " + 
		    DEFAULT_SIZE_OF_TOKEN_DECODER_CACHE + 
		    "\n" +
		    "   -- is a debug version? NO\n"),
		   DebugInfoPrinter.DBUG_CLIENT_CONTROL);

	
	dbg.dprint("Client Initialized.. opening file.", DebugInfoPrinter.DBUG_CLIENT_CONTROL);
	
	DoLayout(frame);
    }
    
    public void DoLayout(Container frame) {
 	window = frame;

	try {
	    if (url == null)
		url = new URL("http://");
	} catch (Exception e) {}
	frame.setLayout(new BorderLayout());
	
	dbg.dprint("Creating ClientCanvas", DebugInfoPrinter.DBUG_GRAPHICS);
	imageCanvasPanel = new ScrollClientCanvas(this);
	imageCanvas = imageCanvasPanel.canvas;
	message = new Label("Welcome to DigiPaper");

	drag = new DragSurface();

	if ( isApplet ) {
	    icon = new Icon(getImage(getCodeBase(),"dpx.gif"));
	}

	/* fall back to an empty Icon */
	if (icon == null)  {
	    icon = new Icon(null);
	}	
	
	createCommandbar();

	dbg.dprint("Adding components", DebugInfoPrinter.DBUG_GRAPHICS);
        frame.add("North", commandBar);
	frame.add("Center", imageCanvasPanel);

	frame.invalidate();
	frame.validate();
	
	dbg.dprint("Calling show() on container", DebugInfoPrinter.DBUG_GRAPHICS);
	frame.show();
	
	dbg.dprint("Set up complete", DebugInfoPrinter.DBUG_GRAPHICS);
    }

    public void createCommandbar() {
	dbg.dprint("Creating Commandbar", DebugInfoPrinter.DBUG_GRAPHICS);
	commandBar = new LimitedAccessCommandBar(this, getParameter("docType"));
    }

    public void printMessage(String theMessage) {
	message.setText(theMessage);
	message.invalidate();
	commandBar.validate();
    }

    public static final int FRAME_X_DIMENSION = 640;
    public static final int FRAME_Y_DIMENSION = 480;
}
