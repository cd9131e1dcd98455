package COM.cymelia.digipaper.applet.client;

import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.awt.FileDialog;
import java.awt.Frame;

/** See superclass */
public class OpenFileDialog extends FileDialog {

	/* debugging handle */
	protected static DebugInfoPrinter dbg =
			new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

	AccessCommandBar access;

	/**
	 * Construction shows the dialog and opens the chosen file at once; GetFile's result is dropped
	 * here.
	 */
	public OpenFileDialog (AccessCommandBar access, Frame parent) {
		super (parent, "Open File...", FileDialog.LOAD);
		this.access = access;
		GetFile();
   }

	/**
	 * Display a simple 'file open' dialog that will allow the client 
	 * to select and open a file located on the local file system.
	 * @return true if the file was opened, false if not
	 */
   public boolean GetFile () {
		String fname;
		// Every file opened here is passed this same anchor.
		String anchor="1";

		// A FileDialog is modal, so show() returns only after it is closed.
		show();

		// A null file means the dialog was cancelled.
		if (getFile()==null) {
			return false;

		}

		if (getDirectory()==null)
				fname=getFile();
		else 
			fname=getDirectory() + getFile();

		
		// Any failure while opening is logged and reported as false.
		try {
			access.DoOpenFile(fname, anchor);
			return true;
		} catch (Exception e) {
			dbg.dprint("Error opening selected file!", DebugInfoPrinter.DBUG_ERROR);
			dbg.dprint(e.toString(), DebugInfoPrinter.DBUG_ERROR);
			e.printStackTrace();
		}
		return false;
   }
}
