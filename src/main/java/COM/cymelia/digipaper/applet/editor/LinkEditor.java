/*
 * Builds and starts the link editing client on an AccessFrame. DoLayout puts a region-selection
 * canvas in a scrolling panel, adds a menu command bar and shows the frame; main and init both
 * pass that frame to setUp. main can then open a file named on the command line.
 */
package COM.cymelia.digipaper.applet.editor;

import COM.cymelia.digipaper.applet.client.ClientApp;
import COM.cymelia.digipaper.applet.client.DragSurface;
import COM.cymelia.digipaper.applet.client.Icon;
import COM.cymelia.digipaper.applet.client.ScrollClientCanvas;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Label;

/**
 * <code>LinkEditor</code> allows the creation and editing of links
 * for a document in an annotation table.
 */
public class LinkEditor extends ClientApp {

    public MenuAccessCommandBar commandBar;
    public ClientSelectRegionCanvas imageCanvas;
    public AccessFrame frame;
    public LinkEditor() {}

    public void DoLayout(Container container) {
        imageCanvas = new ClientSelectRegionCanvas(this);
        // Assigned to both this field and the inherited one so inherited ClientApp code uses the
        // same canvas.
        super.imageCanvas = imageCanvas;
        imageCanvasPanel = new ScrollClientCanvas(imageCanvas);	    

        message = new Label("Welcome to DigiPaper!");
        drag = new DragSurface();
	icon = new Icon(null);

	// The container must be an AccessFrame, or this cast throws ClassCastException.
	frame = (AccessFrame)container;
	frame.resize(640,480);
	window = frame;
	    
	createCommandbar();
		
	window.setLayout(new BorderLayout());
	window.add("North",commandBar);
	window.add("Center",imageCanvasPanel);
	frame.show();
    }

    public void createCommandbar() {
	commandBar = new MenuAccessCommandBar(this);
	super.commandBar = commandBar;
	frame.setCommandBar(commandBar);
    }

    public static void main(String[] args) {
	LinkEditor l = new LinkEditor();
	l.setUp(new AccessFrame(l));

	try{
	    // With one argument "1" is passed as the second value; with two both are passed; any other
	    // count opens nothing.
	    if(args.length == 1){
		l.commandBar.DoOpenFile(args[0],"1");
		return;
	    }
	    if(args.length != 2) return;
	    l.commandBar.DoOpenFile(args[0],args[1]);
	}catch(Exception e) {System.out.println("Error opening file specified in command line"); }
    }
    
    public void init() {
	setUp(new AccessFrame(this));
    }
}
