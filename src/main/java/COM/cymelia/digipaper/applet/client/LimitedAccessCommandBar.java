package COM.cymelia.digipaper.applet.client;

import COM.cymelia.digipaper.applet.xiff.PageInfoReader;
import COM.cymelia.digipaper.applet.xiff.RenderThread;
import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.applet.xiff.caching.CacheSystemCreator;
import COM.cymelia.digipaper.applet.xiff.caching.RequestForDocument;
import COM.cymelia.digipaper.applet.xiff.thumbnails.Thumbnail;
import COM.cymelia.digipaper.util.CanGetObjects;
import COM.cymelia.digipaper.util.DebugInfoPrinter;
import COM.cymelia.digipaper.util.adt.SynchronousCaucus;
import COM.cymelia.digipaper.util.caching.CanPrefetchObjects;
import COM.cymelia.digipaper.util.caching.GenericCache;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/** Command buttons and message panel at the top of the screen.<p>
    This class contains all the information relating to the current document.
    @see ThumbnailPanel
*/
public class LimitedAccessCommandBar
    extends Panel
{
    final static int FILE_LOC_LEN = 20;
    final static int PAGE_JUMP = 5;

    /** source of messages **/
    protected static DebugInfoPrinter dbg =
	new DebugInfoPrinter (DebugInfoPrinter.DBUG_LEVEL);

    /** fetches XIFF files for documents **/
    protected static SynchronousCaucus xifffile_getter =
	CacheSystemCreator.create_xifffile_getter();

    /** entries of the thumbnail choice **/
    final static String TN_DEFAULT = "Thumbnails...";
    final static String TN_WINDOW = "in Window";
    final static String TN_VIEWER = "in Viewer";

    /** page info and image readers **/
    protected PageInfoReader pi_reader;

    /** pages should be retrieved with this object **/
    protected CanPrefetchObjects prefetcher;

    /** will retrieve pages and images **/
    protected CanGetObjects thumbnail_getter;

    protected GenericCache page_info_cache;
    protected GenericCache image_cache;
    protected GenericCache thumbnail_cache;

    /** the type of this document; a mime-encoding **/
    protected String docType;

    /* this contains these classes' parents **/
    protected Client viewer;

    /* the XIFF file containing the image **/
    protected XIFFFile curFile;

    /* current filename open in viewer */
    protected String curFilename;

    /* Number of pages in file **/
    protected int numOfPages = 1;
    /* Currently selected page in file **/
    protected int curPage;

    /* Thread that renders the pages **/
    protected RenderThread render;

    /* Authors add on **/
    protected Hashtable authors;

    /* Thumbnail support*/
    protected PreviewWindow pwThumb;
    protected ThumbnailPanel pThumb;

    /* Command buttons and Document Title **/
    protected Button docInfo;
    protected Choice preview;
    protected Button first;
    protected Button prevJump;
    protected Button prev;
    protected TextField pageNo;
    protected Button next;
    protected Button nextJump;
    protected Button last;
    protected Label location;
    protected Button bPrint, bClose;

    protected Panel pStandard;

    public LimitedAccessCommandBar (Client v, String docType)
    {
	viewer = v;
	this.docType = docType;
	init();
    }

    public void init()
    {
	setLayout (new GridLayout (0,1,0,0));

	String pages = Integer.toString(1);

	pageNo   = new TextField (pages,3);
	pageNo.setEditable (true);

	first    = new Button ("|<");
	prevJump = new Button ("<<");
	prev     = new Button ("<");
	next     = new Button (">");
	nextJump = new Button (">>");
	last     = new Button (">|");

	docInfo = new Button ("Info...");
	location = new Label ("No File Loaded.                         .");
	preview = new Choice();
	preview.addItem (TN_DEFAULT);
	preview.addItem (TN_VIEWER);
	preview.addItem (TN_WINDOW);
	preview.select (TN_DEFAULT);

	Font f = new Font ("Roman", Font.BOLD, 10);
	if(null != f)
	{
	    f = new Font(f.getName(), Font.BOLD, f.getSize());
	    next.setFont(f);
	    prev.setFont(f);
	    first.setFont(f);
	    last.setFont(f);
	    prevJump.setFont(f);
	    nextJump.setFont(f);
	}

	// Main command buttons and drag control
	Panel pPageButtons = new Panel();
	pPageButtons.setLayout ( new FlowLayout (FlowLayout.LEFT ));
	// AWT gives a component only one parent, so adding drag to pPan below moves it out of this
	// panel.
	pPageButtons.add (viewer.drag);
	pPageButtons.add(first);
	pPageButtons.add(prevJump);
	pPageButtons.add(prev);
	pPageButtons.add(pageNo);
	pPageButtons.add(next);
	pPageButtons.add(nextJump);
	pPageButtons.add(last);
	pPageButtons.add (docInfo);
	pPageButtons.add (preview);
	// bPrint and bClose stay null when not created, so action() never matches them.
	if (null != viewer.printLoc())
	{
	    bPrint = new Button ("Print");
	    pPageButtons.add (bPrint);
	}

	if (viewer.isApplet)
	{
	    bClose = new Button ("Close");
	    pPageButtons.add (bClose);
	}
	pPageButtons.add (location);

	// Message
	Panel pMessage = new Panel();
	pMessage.setLayout (new BorderLayout());

	pMessage.add("West", viewer.imageCanvas.pView);
	pMessage.add("Center", viewer.message);

	Panel pCommands = new Panel();
	pCommands.setLayout (new BorderLayout());
	pCommands.add("North", pPageButtons);
	pCommands.add("South", pMessage);

	// Status Indicator
	Panel pIcon = new Panel();
	pIcon.setLayout (new FlowLayout (FlowLayout.RIGHT));
	pIcon.add (viewer.icon);

	Panel pPan = new Panel();
	pPan.setLayout (new BorderLayout ());
	pPan.add ("North",new Label ("Pan:") );
	pPan.add ("Center",viewer.drag);

	Panel p1 = new Panel();
	p1.setLayout (new FlowLayout (FlowLayout.LEFT));
	p1.add (pPan);
	p1.add (pCommands);

	Panel pButtons = new Panel();
	pButtons.setLayout (new BorderLayout());
	pButtons.add("East", pIcon);


	pButtons.add("West", p1);
	pStandard = pButtons;
	add (pStandard);

	numOfPages = 1;
	UpdatePageNo (0);
	pageNo.disable();
	docInfo.disable();
	preview.disable();
    }

    public boolean action (Event evt, Object arg)
    {
	if( evt.target == pageNo )
	    DoNewPage();
	else
	if( evt.target == first )
	    DoFirstPage();
	else
	if( evt.target == prevJump )
	    DoPrevJump();
	else
	if( evt.target == prev )
	    DoPrevPage();
	else
	if( evt.target == next )
	    DoNextPage();
	else
	if( evt.target == nextJump )
	    DoNextJump();
	else
	if ( evt.target == last )
	    DoLastPage();
	else
	if (evt.target == docInfo)
	    DoDocInfo();
	else
	if (evt.target == preview)
	    DoPreviewChoice( (String) arg );
	else
      	if (evt.target == bClose ||
	    evt.id == Event.WINDOW_DESTROY)

	    viewer.kill();

	else
	if (evt.target == bPrint)
	    DoPrint();
	else
	if (evt.target == viewer.drag)
	{
	    // initialize the pointer to the mouse position
	    viewer.imageCanvasPanel.setCoords(viewer.drag.dx,viewer.drag.dy);
	}
	else
	if (evt.target instanceof Thumbnail)
	    DoThumbnail( (Thumbnail)evt.target);
	else
	    return viewer.imageCanvas.handleViewEvent(evt);

	return true;
    }

    /** disables the page surfing buttons **/
    public void disablePage()
    {
	first.disable();
	prevJump.disable();
	prev.disable();
	pageNo.disable();
	next.disable();
	nextJump.disable();
	last.disable();
    }

    /** re-enables the page surfing buttons **/
    public void enablePage()
    {
	first.enable();
	prevJump.enable();
	prev.enable();
	pageNo.enable();
	next.enable();
	nextJump.enable();
	last.enable();
    }

    public void DoPreviewChoice( String choice )
    {
	// Resetting to the default entry lets the same entry be chosen again and still fire.
	preview.select (TN_DEFAULT);
	if (choice.equals (TN_VIEWER))
	    DoPreview();
	else
	if (choice.equals (TN_WINDOW))
	    DoPreviewWindow();
    }

    /** prepare to do the preview window **/
    public void DoPreviewWindow()
    {
	// One ThumbnailPanel is shared by the inline and window previews. DoOpen() drops it so a new
	// file builds a fresh one.
	if (pThumb == null)
	    pThumb = new ThumbnailPanel(curFile,thumbnail_getter, location);
	if (pwThumb != null)
	    pwThumb.CloseWindow();

	pwThumb = new PreviewWindow (viewer, pThumb);
	pwThumb.show();
    }

    /** prepare to do the inline preview stuff **/
    public void DoPreview()
    {
	UpdateLocation ("                  ");

	if (pThumb == null)
	    pThumb = new ThumbnailPanel(curFile,thumbnail_getter, location);

	else
	    pThumb.setMessage (location);
	if (null != pwThumb)
	{
	    pwThumb.CloseWindow();
	    pwThumb = null;
	}

	// Swapping the centre component needs invalidate() and validate() to relayout the window.
	viewer.window.remove (viewer.imageCanvasPanel);
	viewer.window.add ("Center", pThumb);
	viewer.window.invalidate();
	viewer.window.validate();
	pThumb.repaint();
    
	// Page buttons stay disabled while thumbnails are shown; DoCanvas() re-enables them.
	disablePage();
	viewer.imageCanvas.disableView();
	preview.disable();
    }

    /** Undo DoPreview(). **/
    public void DoCanvas()
    {
	if (null == pThumb) return;
	viewer.window.remove (pThumb);
	viewer.window.add ("Center", viewer.imageCanvasPanel);
	viewer.window.invalidate();
	viewer.window.validate();

	enablePage();
	preview.enable();
	// curPage is zero-based, while the user sees one-based numbers.
	UpdateLocation ("Page " + (curPage+1) +
			" of " + numOfPages);
	viewer.imageCanvas.enableView();

    }

    /** Returns to the canvas and shows the desired page.
    */
    public void DoThumbnail(Thumbnail thumb)
    {
	DoCanvas();				// return to canvas window
	CheckNGetPage(thumb.getPageNum());	// view page
    }


    /** Opens a given file name for display.  If the given file is not
	an absolute URL, it is assumed to be relative to the
	applet's current URL.
    */
    public void DoOpenURL( String file , String anchor ) throws Exception
    {
	try {
	    dbg.dprint("Opening file "+file + ", anchor "+anchor ,
		       DebugInfoPrinter.DBUG_CONTROL );
	    URL file_url;
	    try {
		// try to treat arg as an absolute URL
		file_url = new URL (file);
	    } catch (MalformedURLException e) {
		//File , not URL
		if (viewer.url ==null) throw e;
		// failing that, treat as relative to current URL
		file = new URL(viewer.url, file).toString();
		file_url = new URL(file);
	    }
	    // Pass doctype
	    RequestForDocument document=new RequestForDocument(file_url,docType);
	    XIFFFile new_file = (XIFFFile)  xifffile_getter.getObject(document);

	    // A null result from the getter is turned into an exception, so the catch below reports
	    // it.
	    if (new_file == null) {
		throw new IOException ("Couldn't open file at url "+file_url);
		}
	    DoOpen (new_file, null, anchor);

	    return;
	} catch (Exception e) {
	    viewer.printMessage ("Could not open file "+file);
	    dbg.dprint("Could not open file "+file +"base="+viewer.url,
		       DebugInfoPrinter.DBUG_ERROR);
	    throw e;
	}
    }


    protected void DoOpen (XIFFFile file, String name, String anchor )
	throws Exception
    {
	// The reader and thumbnail getter currently shown are saved so the catch block can restore
	// them.
	PageInfoReader shown_reader = viewer.imageCanvas.pi_reader;
	CanGetObjects shown_thumbnails = thumbnail_getter;
	curFile = file;

	try
	{
	    int page = 0;

	    // check the anchor to see if it is a valid
	    // page number.....
	    if (anchor == null) page = 0;
	    else
	    {
		try {
		    // A numeric anchor is a one-based page and is consumed here. For example, "3" becomes
		    // page 2. "0", negative numbers and non-numbers give page 0 and stay as named anchors.
		    page = Integer.parseInt( anchor ) - 1;
		    if(page < 0)
			throw new NumberFormatException("Negative number");
		    anchor = null;
		} catch( NumberFormatException e ) {
		    page = 0;
		}
	    }

	    UpdateLocation ("File loading ("+curFile.RAFile.size()+" bytes)");
	    viewer.setCursor (Frame.WAIT_CURSOR);
	    viewer.icon.animate();

	    Object[] caches =
		CacheSystemCreator.create_caches(viewer.size_page_info_cache,
						 viewer.size_image_cache,
						 viewer.size_thumbnail_cache,
						 this,
						 curFile,
						 viewer.url);

	    // These indices must match the order in which create_caches fills the array.
	    prefetcher = (CanPrefetchObjects)caches[0];
	    pi_reader = (PageInfoReader)caches[1];
	    page_info_cache = (GenericCache)caches[2];
	    image_cache = (GenericCache)caches[3];
	    thumbnail_getter = (CanGetObjects)caches[4];
	    thumbnail_cache = (GenericCache)caches[5];

	    viewer.imageCanvas.setPageInfoReader( pi_reader );

	    docInfo.enable();
	    preview.enable();

	    // create new stuff:
	    if (0 == page)  {
		dbg.dprint("Creating Render Thread",
			   DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
		render = new RenderThread (curFile, 0,
					   viewer.imageCanvasPanel,
					   prefetcher, pi_reader);
		// use the name generator to get a unique thread name
		(new Thread( render,
			     render.getNameForNewRenderThread())).start();
	    }

	    dbg.dprint("Reading page table",
		       DebugInfoPrinter.DBUG_XIFF_VERBOSE);
	    curFile.ReadPageTable();
	    UpdateLocation ("File loading ("+curFile.getNumPages()+" pages)");

	    dbg.dprint ("Document has "
			+ curFile.getNumPages() + " pages",
			DebugInfoPrinter.DBUG_XIFF);

	    numOfPages = curFile.getNumPages();

	    if(page != 0)
	    {
		page = CheckPage(page);
		dbg.dprint ("Creating Render Thread",
			    DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
		render = new RenderThread (curFile,page,
					   viewer.imageCanvasPanel,
					   prefetcher,
					   pi_reader);
		(new Thread( render,
			     render.getNameForNewRenderThread() )).start();
	    }

	    getPage( page );
	    // let the imageCanvas know about us
	    viewer.imageCanvas.newFile(render, numOfPages);
	    viewer.imageCanvas.repaint();	// its first page may have come before newFile
	    viewer.curFile = curFile;

	    if( null != anchor )
		viewer.imageCanvas.DoShowDocument( "#"+anchor );
	    authors = null;

	    // Thumbnails built for the previous file are discarded.
	    if (pThumb != null) { pThumb.kill(); pThumb = null; }

	    pageNo.enable();
	    curFilename=name;
	}
	catch (Exception e) {
	    dbg.dprint (e.toString(), DebugInfoPrinter.DBUG_ERROR);
	    e.printStackTrace();
	    viewer.setCursor (Frame.DEFAULT_CURSOR);
	    viewer.icon.normal();
	    // On failure, state returns to the document already shown, or to none if nothing is shown.
	    curFile = viewer.curFile;
	    // back to the shown document's render thread and readers
	    if (render != viewer.imageCanvas.renderThread) {
		render.kill();
		render = viewer.imageCanvas.renderThread;
	    }
	    if (curFile != file) {
		viewer.imageCanvas.setPageInfoReader(shown_reader);
		thumbnail_getter = shown_thumbnails;
	    }
	    if (curFile != null) {
		numOfPages = curFile.getNumPages();
		pageNo.enable();
		UpdateLocation ("Page " + (curPage+1) +
		      " of " + numOfPages);
	    }
	    throw e;
	}
    }

    /** stops the render threads and flushes all caches **/
    public void flush_caches ()
    {
	dbg.dprint ("Stopping threads and flushing caches.",
		    DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
	// This requires a document opened through DoOpen(), because the caches and viewer.curFile are
	// used without null checks.
	if (render!=null) render.stop_everything();
	if ( pThumb != null ) pThumb.kill();

	dbg.dprint ("Flushing page info cache:",
		    DebugInfoPrinter.DBUG_CACHING);
	page_info_cache.flushAllObjects();
	dbg.dprint ("Flushing image cache:",
		    DebugInfoPrinter.DBUG_CACHING);
	image_cache.flushAllObjects();

	dbg.dprint ("Flushing thumbnails",
		    DebugInfoPrinter.DBUG_CACHING);
	thumbnail_cache.flushAllObjects();

	dbg.dprint ("Flushing token decoders",
		    DebugInfoPrinter.DBUG_CACHING);
	viewer.curFile.flushTokenDecoders();
    }

    /** Asks the render thread to display page. The page is returned when the
	thread has finished and is accessed again through the cache.<br>
	Also updates the page count.<br>
	@param pageNo The page number; 0 based.
        * Also displays the loading page in the message area
    */
    public void getPage( int pageNo )
    {
	if (curFile == null) {
	    dbg.dprint ("Attempting to get page when no file loaded",
			DebugInfoPrinter.DBUG_ERROR);
	    return;
	}

	dbg.dprint ("Retrieving page "+pageNo,
		    DebugInfoPrinter.DBUG_CONTROL_VERBOSE);

	// set the render thread
	render.SetCurrentPage( pageNo );
	curPage = pageNo;
	viewer.printMessage ("Loading Page " + (curPage+1));
	viewer.setCursor (Frame.WAIT_CURSOR);
	viewer.icon.animate();

	UpdatePageNo (curPage);
    }

    /** sets a string in the location Panel **/
    public void UpdateLocation( String location )
    {
	this.location.setText (location);
	this.location.invalidate();
	pStandard.validate();
    }

    /** update the page no. text and set up the select all **/
    protected void UpdatePageNo (int page)
    {
	String pages = Integer.toString (page + 1);
	pageNo.setText (pages);
	pageNo.selectAll();

	// With a single page, both the back buttons and the forward buttons are disabled.
	if( page <= 0 )		// disable the back buttons
	{
	    prev.disable();
	    prevJump.disable();
	    first.disable();
	}
	else
	{
	    prev.enable();
	    prevJump.enable();
	    first.enable();
	}

	if( page >= numOfPages-1)
	{
	    next.disable();
	    nextJump.disable();
	    last.disable();
	}
	else
	{
	    next.enable();
	    nextJump.enable();
	    last.enable();
	}
    }

    /** Called after the user enters a page number */
    protected void DoNewPage()
    {
	int page;

	try{
	    // Text that is not a positive number is shown as a named anchor, and the field reverts to
	    // the current page.
	    page = Integer.parseInt(pageNo.getText() ) - 1;
	    if(page < 0)
		throw new NumberFormatException("Negative number");
	}
	catch( NumberFormatException e )
	{
	    // not a valid number: treat the text as an anchor
	    viewer.imageCanvas.DoShowDocument( "#" + pageNo.getText() );
	    SetPageNo (curPage);
	    return;
	}

	CheckNGetPage (page);
    }

    /** The page indicated by <code>pageNo</code> is bounds-checked
        and getPage() is called if needed.
    * */
    public void CheckNGetPage (int pageNo)
    {
	// only fetch the page if the page is valid & different
	pageNo = CheckPage (pageNo);
	if (pageNo != curPage)
	    getPage (pageNo);
	else
	    SetPageNo (curPage);	// the field may hold a page past the end
    }

    /** ensures page bounds validity. <br>
	It keeps the page within the limits adjusting it to the nearest
	page otherwise.
	@return The fixed page.
    */
    protected int CheckPage (int pageNo)
    {
	// For example, with 10 pages, -3 becomes 0 and 12 becomes 9.
	if (pageNo <= 0) return (0);
	if (pageNo >= numOfPages)
	    return (numOfPages - 1);
	else return(pageNo);
    }

    /** Moves and updates the view to the first page */
    public void DoFirstPage()
    {
	// These compare against the canvas's page rather than curPage.
	if( viewer.imageCanvas.curPageNo != 0)
	    getPage(0);
    }

    /** Moves and updates the view to the last page */
    public void DoLastPage()
    {
	if( viewer.imageCanvas.curPageNo != numOfPages -1)
	    getPage(numOfPages - 1);
    }

    /** set the page number **/
    protected void SetPageNo (int page)
    {
	String pages = Integer.toString(page+1);
	pageNo.setText(pages);
	pageNo.selectAll();
    }

    /** jump back 5 pages **/
    public void DoPrevJump()
    {
	// only fetch the page if the page is valid & different
	CheckNGetPage (curPage-PAGE_JUMP);
    }

    /** jump forward five pages **/
    public void DoNextJump()
    {
	// only fetch the page if the page is valid & different
	CheckNGetPage (curPage+PAGE_JUMP);
    }

    /** fetch next page **/
    public void DoNextPage()
    {
	// only fetch the page if the page is valid & different
	CheckNGetPage (curPage+1);
    }

    /** fetch the previous page **/
    public void DoPrevPage()
    {
	// only fetch the page if the page is valid & different
	CheckNGetPage (curPage-1);
    }

    /** show the print location **/
    public void DoPrint()
    {
	viewer.showDocument (viewer.printLoc());
    }

    /** fetch the author add on **/
    public void DoDocInfo()
    {
	try {
	    // Authors are read once per file; DoOpen() clears the cached value.
	    if (authors == null) {
		authors = curFile.Authors();
	    }
	    DocInfoWindow w = new DocInfoWindow (authors);
	    w.init();
	    w.show();
	} catch (Exception e) {
	    dbg.dprint ("Error displaying the document information",
			DebugInfoPrinter.DBUG_ERROR);
	    dbg.dprint (e.toString(), DebugInfoPrinter.DBUG_ERROR);
	    e.printStackTrace();
	}
    }

    public int curPage () { return curPage ; }

    public void kill() {
	// Thumbnail
	if ( pThumb != null )
	    { pThumb.kill(); pThumb = null; }

	// After kill() the bar must not be used again, because its references are set to null.
	if ( render !=null )
	    render.kill();

	// mark for garbage collection by putting references to null
	    viewer                = null;
	    render                = null;
	    authors               = null;
	    curFile               = null;
	    curFilename           = null;
	    docInfo               = null;
	    preview               = null;
	    bClose                = null;
	    first                 = null;
	    prevJump              = null;
	    prev                  = null;
	    pageNo                = null;
	    next                  = null;
	    nextJump              = null;
	    last                  = null;
	    location              = null;
	    bPrint                = null;
	    pStandard             = null;
    }

}
