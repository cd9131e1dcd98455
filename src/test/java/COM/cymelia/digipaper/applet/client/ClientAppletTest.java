package COM.cymelia.digipaper.applet.client;

import static org.junit.Assert.*;

import org.junit.Test;
import stubs.AppletHost;

/* The applet start, through the stand-in host as its main joins them:
   fileLoc (relative to the document base) opens at PAGE, and the Print
   button hands the PRINT url to the host's showDocument; the browser's
   stop after Close, or after a fileLoc that failed, has nothing to flush. */

public class ClientAppletTest
{
	@Test
	public void opensFileLocAtPageAndHandsPrintToHost() throws Exception
	{
		Client c = new Client();
		AppletHost host = new AppletHost(c, new String[] {
			"fileLoc=samples/c_annot_extra.xif", "PAGE=2", "PRINT=http://example.com/print.html" });
		// PAGE counts from 1 and the canvas from 0, so PAGE=2 is page index 1.
		Viewer.page(c, 1);
		LimitedAccessCommandBar bar = c.commandBar;
		assertEquals(2, bar.numOfPages);
		Viewer.press(bar.bPrint, "Print");
		assertEquals("http://example.com/print.html xiff_link", host.shown);
		Viewer.press(bar.bClose, "Close");	// destroys the applet; leaving the page, the browser then stops it
		c.stop();
		Viewer.close(c);
		host.dispose();
	}

	@Test
	public void missingFileLocShowsFailureAndStops() throws Exception
	{
		Client c = new Client();
		AppletHost host = new AppletHost(c, new String[] { "fileLoc=samples/nosuch.xif" });
		// Nothing opens, so no page is waited for; the failure shows only in the message field.
		assertTrue(c.message.getText().startsWith("Could not open file"));
		c.stop();		// the browser leaves the page
		Viewer.close(c);
		host.dispose();
	}
}
