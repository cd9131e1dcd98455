package COM.cymelia.digipaper.applet.client;

import COM.cymelia.digipaper.util.DebugInfoPrinter;

import java.awt.Event;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.net.URL;

public class OpenURLDialog extends AccessDialog {
	//-----------------------------------
	// constants
	//-----------------------------------
	/** debugging */
	protected static DebugInfoPrinter dbg = 
			new DebugInfoPrinter(DebugInfoPrinter.DBUG_LEVEL);

	//-----------------------------------
	// fields
	//-----------------------------------
	/** fields */
	TextField tTarget;
	TextField tPage;

	//-----------------------------------------
	// constructors
	//-----------------------------------------
	/**
	 * Open a pop-up dialog box that permits the specification of an URL
	 * (network address) and a page for the document to be opened.
	 */
	public OpenURLDialog(AccessCommandBar access) {
		super ("Open URL...", access);

		Panel pTarget = new Panel();
		pTarget.add(new Label("URL: "));
		tTarget = new TextField("http://", 50);
		pTarget.add(tTarget);

		Panel pPage = new Panel();
		pPage.add(new Label("Page: "));
		tPage = new TextField("1", 3);
		pPage.add(tPage);

		add("West", pTarget);
		add("East", pPage);
		// pack must precede show so the window is sized to fit both panels.
		pack();
		show();
	}
	//-----------------------------------------
	// message handling
	//-----------------------------------------
	/**
	 * Listen to the incoming messages and react appropriately 
	 * to a change in 'state'. 
	 *
	 * @param e Event
	 * @param arg Object
	 * @return boolean
	 */
	public boolean action(Event e, Object arg) {

		// Pressing Enter in the URL field acts like the ok button.
		if (e.target == tTarget) {
			doOk();
			return false;
		}
		return super.action(e, arg);
	}
	//-----------------------------------------
	// button handlers
	//-----------------------------------------
	/**
	 * Attempts to open the document at the URL entered in tTarget.
	 * Called after being notified by the superclass that the "ok" 
	 * button has been pressed.
	 * PRE:  superclass has been notified that the "ok" button has been pressed
	 * POST: closes the dialog box and launches the document specified and 
	 *       available at target
	 *       or: leaves the dialog box open
	 */
	public void doOk() {
		URL url;
		String page = "1";

		// An empty page field falls back to "1". Any other text is passed on unparsed, so
		// non-numeric input reaches DoOpenURL as it stands.
		if (! tPage.getText().equals("")) {
			page = tPage.getText();
		}

		try {
			// Parsing the URL before CloseWindow means a malformed address throws here and the
			// dialog stays open for correction. An exception raised by DoOpenURL is also caught,
			// but only after the dialog has closed.
			url = new URL(tTarget.getText());
			CloseWindow();
			access.DoOpenURL(url, page);
		} catch (Exception e) {
			dbg.dprint(new StringBuffer(e.toString())
				.append("Error opening URL ").append(tTarget.getText())
				.toString(), DebugInfoPrinter.DBUG_ERROR);
		}
	}
}
