/*
 * Runs the viewer as a standalone application: main builds the client inside a ClientFrame, gets
 * the full AccessCommandBar through the overridden createCommandbar, and opens the file named on
 * the command line.
 */
package COM.cymelia.digipaper.applet.client;

/**
   An application version of the DigiPaper Client
   */

public class ClientApp extends Client
{
    public static void main(String[] argv) {

	if (argv.length == 0) {
	    System.err.println("Missing file arguments: try java ClientApp filename [pageno]\n");
	    System.exit(1);
	}
      
	Client c = new ClientApp();

	ClientFrame tmpframe = new ClientFrame(c,"DigiPaper Viewer");
	tmpframe.resize(FRAME_X_DIMENSION, FRAME_Y_DIMENSION);
	c.setUp(tmpframe);  // set up the Frame's Layout, etc..
      
	try {
	    // With one argument the page defaults to "1"; with three or more, nothing is opened.
	    if (argv.length == 1) 
		((AccessCommandBar) c.commandBar).DoOpenFile(argv[0], "1");
	    else if (argv.length == 2) 
		((AccessCommandBar) c.commandBar).DoOpenFile(argv[0], argv[1]);
	} catch (Exception e) {
	    System.out.println("Error opening file specified in command line");
	}

	return;
    }
  
    public void createCommandbar() {
	System.out.println("Creating Commandbar");
	// setUp calls this override, so main can safely cast commandBar to AccessCommandBar.
	commandBar = new AccessCommandBar(this);
    }

    public void init() {
	super.init();
    }  

}
