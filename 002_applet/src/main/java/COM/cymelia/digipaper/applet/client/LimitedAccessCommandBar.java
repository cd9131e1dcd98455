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

/** Class that handles command bar options, plus PreviewWindow and DocInfoWindow

    One LimitedAccessCommandBar per Client.
 */
public class LimitedAccessCommandBar extends Panel {
	//---------------------------------------------
	// constants
	//---------------------------------------------
	static final int FILE_LOC_LEN = 20;
	/** number of pages skipped by the jump buttons */
	static final int PAGE_JUMP = 5;

	/** debugging */
	protected static DebugInfoPrinter dbg = new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

	/** used to retrieve an XIFFFile */
	protected static SynchronousCaucus xifffile_getter = CacheSystemCreator.create_xifffile_getter();


	//---------------------------------------------
	// per-instance data
	//---------------------------------------------
	/** used to retrieve information on pages (page dims, features, etc.) */
	protected PageInfoReader pi_reader;

	/** used to prefetch objects  */
	protected CanPrefetchObjects prefetcher;
	/** used to retrieve thumbnails */
	protected CanGetObjects thumbnail_getter;
	/** the various caches that will be used */
	protected GenericCache page_info_cache;
	protected GenericCache image_cache;
	protected GenericCache thumbnail_cache;

	/** constants for determining internal doc type */
	protected String docType;

	protected Client viewer;

	/** the name of and handle for the file currently being viewed */
	protected XIFFFile curFile;
	protected String curFilename;

	/** Number of pages in current document */
	protected int numOfPages    = 1;
	
	/** current page number (zero-based) */
	protected int curPage;

	/** handle for the main render thread */
	protected RenderThread render;

	/** list of the document's authors */
	protected Hashtable authors;

	/** handle for the thumbnail window and panel */
	protected PreviewWindow pwThumb;
	protected ThumbnailPanel pThumb;

	/** Buttons */
	protected Button docInfo;
	protected Button preview;
	protected Button first;
	protected Button prevJump;
	protected Button prev;
	protected TextField pageNo;
	protected Button next;
	protected Button nextJump;
	protected Button last;
	protected Label location;
	protected Button bPrint;
	protected Button bClose;

	/** for later messing-with */
	protected Panel pStandard;


	public LimitedAccessCommandBar(Client viewer, String docType) {
		this.viewer = viewer;
		this.docType = docType;
		init();
	}

	/**
	 * Initialize the command bar; the Print and Close buttons are only
	 * added when they are available.
	 */
	public void init() {
		Panel pLayout, pLeft, pRight, pNav, pPan;
		Font font;

		setLayout(new GridLayout(0, 1, 0, 0));

		pageNo = new TextField(Integer.toString(1), 3);
		pageNo.setEditable(true);

		first    = new Button("|<");
		prevJump = new Button("<<");
		prev     = new Button("<");
		next     = new Button(">");
		nextJump = new Button(">>");
		last     = new Button(">|");
		docInfo  = new Button("Info...");
		preview  = new Button("Thumbnails...");

		location = new Label("No File Loaded.                         .");

		// Set up a nice font at the program startup.

		font = new Font("Roman", Font.BOLD, 10);
		if (font != null) {
			font = new Font(font.getName(), Font.BOLD, font.getSize());
			next.setFont(font);
			prev.setFont(font);
			first.setFont(font);
			last.setFont(font);
			prevJump.setFont(font);
			nextJump.setFont(font);
		}

		pLeft = new Panel();
		pLeft.setLayout(new FlowLayout(FlowLayout.LEFT));
		pLeft.add(viewer.drag);
		pLeft.add(first);
		pLeft.add(prevJump);
		pLeft.add(prev);
		pLeft.add(pageNo);
		pLeft.add(next);
		pLeft.add(nextJump);
		pLeft.add(last);	
		pLeft.add(docInfo);	
		pLeft.add(preview);	
		
		if (viewer.printLoc() != null) {
			// add Print button, if present
			bPrint = new Button("Print");
			pLeft.add(bPrint);
		}
		if (viewer.isApplet) {
			// add Close button, if present
			bClose = new Button("Close");
			pLeft.add(bClose);
		}
		
		pLeft.add(location);

		pRight = new Panel();
		pRight.setLayout(new BorderLayout());
		pRight.add("West", ((Client)viewer).imageCanvas.pView);
		pRight.add("Center", viewer.message);

		pNav = new Panel();
		pNav.setLayout(new BorderLayout());
		pNav.add("North", pLeft);
		pNav.add("South", pRight);

		pRight = new Panel();
		pRight.setLayout(new FlowLayout(FlowLayout.RIGHT));
		pRight.add(viewer.icon);

		pPan = new Panel();
		pPan.setLayout(new BorderLayout());
		pPan.add("North", new Label("Pan:"));
		pPan.add("Center", viewer.drag);
		
		pLeft = new Panel();
		pLeft.setLayout(new FlowLayout(FlowLayout.LEFT));
		pLeft.add(pPan);
		pLeft.add(pNav);
		
		pLayout = new Panel();
		pLayout.setLayout(new BorderLayout());
		pLayout.add("East", pRight);
		pLayout.add("West", pLeft);

		pStandard = pLayout;
		add(pStandard);

		numOfPages=1;
		UpdatePageNo(0);

		// Don't enable controls

		pageNo.disable();
		docInfo.disable();
		preview.disable();
	}

	/**
	 * Handle all messages coming from the various navigational elements 
	 * present in the command bar.
	 *
	 * @param event Event
	 * @param arg Object
	 */
	public boolean action(Event event, Object arg) {

		if (event.target == pageNo) {
			DoNewPage();
			return true;
		} else if (event.target == first) {
			DoFirstPage();
			return true;
		} else if (event.target == prevJump) {
			DoPrevJump();
			return true;
		} else if (event.target == prev) {
			DoPrevPage();
			return true;
		} else if (event.target == next) {
			DoNextPage();
			return true;
		} else if (event.target == nextJump) {
			DoNextJump();
			return true;
		} else if (event.target == last) {
			DoLastPage();
			return true;
		} else if (event.target == docInfo) {
			DoDocInfo();
			return true;
		} else if (event.target == preview) {
			DoPreviewWindow();
			return true;
		} else if (event.target == bClose || event.id == Event.WINDOW_DESTROY) {
			viewer.kill();	
			return true;
		} else if (event.target == bPrint) {
			DoPrint();
			return true;
		} else if (event.target == viewer.drag) {
			viewer.imageCanvasPanel.setCoords (event.x, event.y);
			return true;
		} else if (event.target instanceof Thumbnail) {
			DoThumbnail ((Thumbnail)event.target);
			return true;
		} else {
			return ((Client)viewer).imageCanvas.handleViewEvent(event);
		}
	}

	/**
	 * Disable all the menu buttons available to the client for page navigation.
	 */
	public void disablePage() {
		first.disable();
		prevJump.disable();
		prev.disable();
		pageNo.disable();
		next.disable();
		nextJump.disable();
		last.disable();
	}

	/**
	 * Enable all the menu buttons available to the client for page navigation.
	 */
	public void enablePage() {
		first.enable();
		prevJump.enable();
		prev.enable();
		pageNo.enable();
		next.enable();
		nextJump.enable();
		last.enable();
	}

	/**
	 * Open and display a pop-up window with the thumbnails of the pages
	 * of the currently opened document. It also disables the 'Thumbnails'
	 * button.
	 */
	public void DoPreviewWindow() {
		if (pThumb == null) {
			pThumb = new ThumbnailPanel(curFile, thumbnail_getter, location);
		}
		pwThumb = new PreviewWindow(viewer, pThumb);
		preview.disable();
		pwThumb.show();
	}

	/**
	 * Displays the same thumbnail window that is normally displayed 
	 * in a pop-up, inside the main application window replacing the
	 * document canvas.
	 */
	public void DoPreview() {
		UpdateLocation ("                  ");
		if (pThumb == null) {
			pThumb = new ThumbnailPanel(curFile, thumbnail_getter, location);
		} else {
			pThumb.setMessage(location);
		}

		if (pwThumb != null) {
			pwThumb.CloseWindow();
			pwThumb = null;
		}

		viewer.window.remove (viewer.imageCanvasPanel);
		viewer.window.add ("Center", pThumb);
		viewer.window.invalidate();
		viewer.window.validate();

		pThumb.repaint();
		preview.disable();
		disablePage();
		((Client)viewer).imageCanvas.disableView();
	}
	/**
	 * Return to viewing the document canvas in the main window when
	 * thumbnails were diplayed in it.
	 */
	public void DoCanvas() {
		if (pThumb == null) {
			return;
		}
		viewer.window.remove (pThumb);
		viewer.window.add ("Center", viewer.imageCanvasPanel);
		viewer.window.invalidate();
		viewer.window.validate();
		enablePage();
		preview.enable();
		UpdateLocation("Page " + (curPage + 1) +
				" of " + numOfPages);
		((Client)viewer).imageCanvas.enableView();
	}

	/**
	 * Called when a thumbnail is clicked: returns to the document canvas
	 * and shows the page represented by the thumbnail.
	 * @param thumb the thumbnail clicked
	 */
	public void DoThumbnail(Thumbnail thumb) {
		DoCanvas();
		CheckNGetPage(thumb.getPageNum());
	}

	//-----------------------------------------------
	// used for opening URL's
	//-----------------------------------------------
	public void DoOpenURL (String fileName, String anchor) throws Exception {
		try {
			URL DocURL;
			RequestForDocument docRequest;
			XIFFFile xiff;

			dbg.dprint(new StringBuffer("Opening file ")
					.append(fileName).append(", anchor ")
					.append(anchor).toString(),
					DebugInfoPrinter.DBUG_CONTROL);
			
			try {
				DocURL = new URL(fileName);
			} catch (MalformedURLException e) {
				if (viewer.url == null) {
					throw e;
				}
				fileName = new StringBuffer(viewer.url.toString())
						.append("/../").append(fileName).toString();
				DocURL = new URL(fileName);
			}
			docRequest = new RequestForDocument(DocURL, docType);
			xiff       = (XIFFFile) xifffile_getter.getObject(docRequest);
			if (xiff == null) {
				throw new IOException(new StringBuffer("Couldn't open file at url ")
					.append(DocURL).toString());
			}
			
			DoOpen(xiff, null, anchor);
		} catch (Exception e) {
			viewer.printMessage(new StringBuffer("Could not open file ")
					.append(fileName).toString());
			dbg.dprint(new StringBuffer("Could not open file ").append(fileName)
					.append("base=").append(viewer.url).toString(),
					DebugInfoPrinter.DBUG_ERROR);
			throw e;
		}
	}

	/**
	 * Open an already retrieved file and show the page given by the anchor,
	 * or show the anchor itself if it is not a page number.
	 */
	protected void DoOpen(XIFFFile curFile, String curFilename, String anchor)
			throws Exception {
		this.curFile = curFile;
		try { 
			int page=0;
			if (anchor == null) {
				page=0;
			} else {
				try {
					page=Integer.parseInt(anchor);
					page--;
					if (page<0)
						throw new NumberFormatException("Negative number");
					anchor=null;
				} catch (NumberFormatException e) {
					page=0;
				}
			}

			UpdateLocation(new StringBuffer("File loading (")
					.append(curFile.RAFile.size()).append(" bytes)").toString());
			viewer.setCursor(Frame.WAIT_CURSOR);
			viewer.icon.animate();

			// get handles for and create the caching system for this file
			Object[] cache_infos = CacheSystemCreator.create_caches(
					viewer.size_page_info_cache, viewer.size_image_cache,
					viewer.size_thumbnail_cache, this, this.curFile,
					viewer.url);
			this.prefetcher = (CanPrefetchObjects) cache_infos[0];
			this.pi_reader = (PageInfoReader) cache_infos[1];
			this.page_info_cache = (GenericCache) cache_infos[2];
			this.image_cache = (GenericCache) cache_infos[3];
			this.thumbnail_getter = (CanGetObjects) cache_infos[4];
			this.thumbnail_cache = (GenericCache) cache_infos[5];
			// update the imageCanvas to use the correct pageinfo reader
			((Client)viewer).imageCanvas.setPageInfoReader(this.pi_reader);

			docInfo.enable();
			preview.enable();

			if (page == 0) {
				dbg.dprint("Creating Render Thread", DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
				render = new RenderThread(this.curFile, 0, viewer.imageCanvasPanel, this.prefetcher, this.pi_reader);
				new Thread(render, render.getNameForNewRenderThread()).start();
			}

			dbg.dprint("Reading page table", DebugInfoPrinter.DBUG_XIFF_VERBOSE);
			this.curFile.ReadPageTable();
			UpdateLocation(new StringBuffer("File loading (").append(curFile.getNumPages()).append(" pages)").toString());
			dbg.dprint(new StringBuffer("Document has ").append(curFile.getNumPages())
					.append(" pages").toString(), DebugInfoPrinter.DBUG_XIFF);
			numOfPages = this.curFile.getNumPages();

			if (page != 0) {
				page = CheckPage(page);
				dbg.dprint("Creating Render Thread", DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
				render = new RenderThread(this.curFile, page, ((Client)viewer).imageCanvas, this.prefetcher, this.pi_reader);
				new Thread(render, render.getNameForNewRenderThread()).start();
			}

			getPage(page);
			((Client)viewer).imageCanvas.newFile(render, numOfPages);
			viewer.curFile = this.curFile;

			if (anchor != null) {
				((Client)viewer).imageCanvas.DoShowDocument(new StringBuffer("#").append(anchor).toString());
			}

			if (authors != null) {
				authors = null;
			}

			if (pThumb != null) {
				pThumb.kill();
				pThumb = null;
			}

			pageNo.enable();
			this.curFilename = curFilename;
		} catch (Exception e) {
			dbg.dprint(e.toString(), DebugInfoPrinter.DBUG_ERROR);
			e.printStackTrace();
			viewer.setCursor(Frame.DEFAULT_CURSOR);
			viewer.icon.normal();
			// fall back to the previously viewed file, if any
			this.curFile = viewer.curFile;
			if (this.curFile != null) {
				numOfPages = this.curFile.getNumPages();
				pageNo.enable();
				UpdateLocation("Page " + (curPage + 1) +
						" of " + numOfPages);
			}
			throw e;
		}
	}
	/**
	 * Stop the rendering threads and flush all caches of the current file.
	 */
	public void flush_caches () {
		dbg.dprint("Stopping threads and flushing caches.", DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
		if (render != null) {
			render.stop_everything();
		}
		if (pThumb != null) {
			pThumb.kill();
		}
		dbg.dprint("Flushing page info cache:", DebugInfoPrinter.DBUG_CACHING);
		page_info_cache.flushAllObjects();
		dbg.dprint("Flushing image cache:", DebugInfoPrinter.DBUG_CACHING);
		image_cache.flushAllObjects();
		dbg.dprint("Flushing thumbnails", DebugInfoPrinter.DBUG_CACHING);
		thumbnail_cache.flushAllObjects();
		dbg.dprint("Flushing token decoders", DebugInfoPrinter.DBUG_CACHING);
		viewer.curFile.flushTokenDecoders();
	}
	/**
	 * Retrieve a specificed page
	 */
	public void getPage(int page) {
		if (curFile==null) {
			dbg.dprint("Attempting to get page when no file loaded", DebugInfoPrinter.DBUG_ERROR);
			return;
		}

		dbg.dprint("Retrieving page " + page, DebugInfoPrinter.DBUG_CONTROL_VERBOSE);
		render.SetCurrentPage(page);
		curPage = page;
		viewer.printMessage("Loading Page " + (curPage + 1));
		viewer.setCursor(Frame.WAIT_CURSOR);
		viewer.icon.animate();
		UpdatePageNo(curPage);
	}
	
	/**
	 * Update the text message that shows the current status 
	 * of the document and viewing application.
	 * @param message the new message to be displayed
	 */
	public void UpdateLocation(String message) {
		location.setText (message);
		location.invalidate();
		pStandard.validate();
	}

	/**
	 * Update the page number field and enable or disable the navigation
	 * buttons accordingly.
	 */
	protected void UpdatePageNo(int page) {
		pageNo.setText(Integer.toString(page + 1));
		pageNo.selectAll();

		if (page <= 0) {
			prev.disable();
			prevJump.disable();
			first.disable();
		} else {
			prev.enable();
			prevJump.enable();
			first.enable();
		}

		if (page >= numOfPages - 1) {
			next.disable();
			nextJump.disable();
			last.disable();
		} else {
			next.enable();
			nextJump.enable();
			last.enable();
		}

	}

	/**
	 * Used when the number of a new page is entered. If the text is not a
	 * valid page number, it is shown as an anchor in the document and the
	 * old page number is put back.
	 */
	protected void DoNewPage() {
		int page;

		try {
			page = Integer.parseInt(pageNo.getText());
			page--;
			if (page<0)
				throw new NumberFormatException("Negative number");
		} catch (NumberFormatException e) {
			((Client)viewer).imageCanvas.DoShowDocument(new StringBuffer("#").append(pageNo.getText()).toString());
			SetPageNo(curPage);
			return;
		}
		CheckNGetPage(page);
	}

	public void CheckNGetPage(int page) {
		page = CheckPage(page);
		if (page != curPage) {
			getPage(page);
		}
	}

	/**
	 * Invoked to verify that a page is within correct boundary
	 */
	protected int CheckPage(int page) {
		if (page <=0) {
			page=0;
		} else if (page >= numOfPages) {
			page=numOfPages-1;
		}
		return page;
	}

	/**
	 * Go to the first page of the document
	 */
	public void DoFirstPage() {
		if (((Client)viewer).imageCanvas.curPageNo != 0) {
			getPage(0);
		}
	}

	/**
	 * Go to the last page of the document
	 */
	public void DoLastPage() {
		if (((Client)viewer).imageCanvas.curPageNo != numOfPages-1) {
			getPage(numOfPages - 1);
		}
	}

	/**
	 * Set the page number shown in the page number field.
	 * @param page zero-based number of the page
	 */

	protected void SetPageNo(int page) {
		pageNo.setText(Integer.toString(page + 1));
		pageNo.selectAll();
	}

	/**
	 * Move backwards by PAGE_JUMP pages
	 */
	public void DoPrevJump() {
		CheckNGetPage (curPage - PAGE_JUMP);
	}

	/**
	 * Move forwards by PAGE_JUMP pages
	 */
	public void DoNextJump() {
		CheckNGetPage(curPage + PAGE_JUMP);
	}

	/**
	 * Move to next page in the doc
	 */
	public void DoNextPage() {
		CheckNGetPage(curPage + 1);
	}

	/**
	 * Move to a previous page in the doc
	 */
	public void DoPrevPage() {
		CheckNGetPage(curPage - 1);
	}

	/**
	 * Show the document at the viewer's print location
	 */
	public void DoPrint() {
		viewer.showDocument(viewer.printLoc());
	}

	/**
	 * Create and display a document information window displaying
	 * a list of all the authors that participate in the editing of 
	 * the document.
	 */
	public void DoDocInfo() {
		DocInfoWindow dco;

		try {
			if (authors==null) {
				authors=curFile.Authors();
			}
			dco=new DocInfoWindow(authors);
			dco.init();
			dco.show();
		} catch (Exception e) {
			dbg.dprint("Error displaying the document information", DebugInfoPrinter.DBUG_ERROR);
			dbg.dprint(e.toString(), DebugInfoPrinter.DBUG_ERROR);
			e.printStackTrace();
		}
	}

	/**
	 * Return the current page number
	 * @return current page number
	 */
	public int curPage() {
		return curPage;
	}
	/**
	 * Clean the room, empty up the garbage, free up the memory.
	 */
	public void kill() {
		if (pThumb != null) {
			pThumb.kill();
			pThumb = null;
		}
		if (render != null) {
			render.kill();
		}
		
		viewer = null;
		render = null;
		authors = null;
		curFile = null;
		curFilename = null;
		docInfo = null;
		preview = null;
		bClose = null;
		first = null;
		prevJump = null;
		prev = null;
		pageNo = null;
		next = null;
		nextJump = null;
		last = null;
		location = null;
		bPrint = null;
		pStandard = null;
	}
}
