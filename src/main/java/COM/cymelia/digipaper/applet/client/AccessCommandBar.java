/*
 * Extends the limited command bar with a File panel of four buttons for opening a local file,
 * opening a URL, help, and closing the viewer. action routes clicks on these buttons to dialogs or
 * viewer calls and hands every other event to the superclass. Opening a file first builds an
 * XIFFFile from the path, and on any failure it logs the error and retries the same string as a
 * URL. URL opening fetches the document through xifffile_getter, shows a failure in the location
 * label and rethrows.
 */
package COM.cymelia.digipaper.applet.client;

import COM.cymelia.digipaper.applet.xiff.XIFFFile;
import COM.cymelia.digipaper.applet.xiff.caching.RequestForDocument;
import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Panel;
import java.io.IOException;
import java.net.URL;

public class AccessCommandBar extends LimitedAccessCommandBar
{

    protected static DebugInfoPrinter dbg = 
	new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

    protected Button bOpenFile;
    protected Button bOpenURL;
    protected Button bHelp;
    protected Button bExit;

    public Panel pFile;

    public AccessCommandBar(Client viewer) {
	// Passes null as the second argument, where Client's own bar receives the docType parameter.
	super(viewer, null);
    }

    public void init()
    {
	// Runs the inherited setup first, so pFile is added after the superclass's components.
	super.init();
	
	pFile = new Panel();

	bOpenFile = new Button("Open File...");
	bOpenURL = new Button("Open URL...");
	bHelp = new Button("Help");
	bExit = new Button("Close");
	
	pFile.add(bOpenFile);
	pFile.add(bOpenURL);
	pFile.add(bHelp);
	pFile.add(bExit);
	this.add(pFile);
        return;
    }

    /**
     * Returns true for the four File buttons; any other event goes to the superclass, and its
     * result is returned.
     */
    public boolean action(Event event, Object arg) {
	if(event.target == bOpenFile) {
	    DoOpenFileWindow();
	}
	else if(event.target == bOpenURL) {
	    DoOpenURLWindow();
	}
	else if(event.target == bHelp) {
	    DoHelp();
	}
	else if(event.target == bExit) {
	    // Client.kill destroys an applet, or otherwise disposes the frame and exits the process.
	    viewer.kill();
	}
	else 
	    return super.action(event, arg);
	return true;
    }

    public void DoOpenFile(String _file, String _pnum)
    throws Exception 
    {
	/*
	 *  If this fails, try opening as URL
         */
	try {
	    // Any exception from building the XIFFFile or from DoOpen falls through to the URL retry
	    // with the same string and page.
	    DoOpen(new XIFFFile( _file ), _file, _pnum);
	}
	catch (Exception e) {
	    dbg.dprint("File Open failed, trying URL ---------------\n",
		       DebugInfoPrinter.DBUG_ERROR);
	    dbg.dprint(e.toString(), DebugInfoPrinter.DBUG_ERROR);
	    e.printStackTrace();
	    // Exceptions from this retry propagate to the caller.
	    DoOpenURL(_file, _pnum);
	}
    }

    public void DoOpenURL(URL _url, String _pno) throws Exception
    {
	try {
	    RequestForDocument req = new RequestForDocument(_url,docType);
	    XIFFFile tmp = (XIFFFile) xifffile_getter.getObject(req);
	    
	    // A null result from the getter becomes an IOException, so it takes the same failure path.
	    if (tmp==null) throw new IOException("Couldn't open file at url "+_url);
	    DoOpen(tmp, null, _pno);
	} catch (Exception e) {
	    location.setText("Could not find file");
	    
	    dbg.dprint("URL Open failed -----------------",
		       DebugInfoPrinter.DBUG_ERROR);
	    dbg.dprint(e.toString(), DebugInfoPrinter.DBUG_ERROR);
	    e.printStackTrace();
	    throw e;
	}
    }
    protected void DoOpenFileWindow() {
	// The cast requires viewer.window to be a Frame; otherwise it throws ClassCastException.
	new OpenFileDialog(this, (Frame)viewer.window);
    }

    protected void DoOpenURLWindow() {
	new OpenURLDialog(this);
    }

    protected void DoHelp() {
	viewer.printMessage("No Help currently available. help@viewer.example");
    }

    protected void DoAbout() {
	viewer.printMessage("DigiPaper XIFF Viewer, help@viewer.example");
    }

}
