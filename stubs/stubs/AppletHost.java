package stubs;

import COM.cymelia.digipaper.applet.client.Client;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/* A stand-in for the browser's applet host (no browser here runs applets).
   It puts a Client in a Frame and plays the browser for it: the parameters
   are the name=value pairs of the command line, the document base is the
   current folder, the code base is stubs/ (where the logo dpx.gif is), both
   as file: URLs; getImage loads the image; each showDocument(url, target) is
   printed; closing the window calls stop() and destroy().
   Run from the project root:
   java -cp target/digipaper-1.0.jar stubs.AppletHost fileLoc=samples/c_annot.xif PAGE=2 */

public class AppletHost extends Frame implements AppletStub, AppletContext
{
	Applet applet;
	Hashtable params = new Hashtable();
	URL docBase, codeBase;

	/* the last showDocument, as printed */
	public String shown;

	public AppletHost(Applet applet, String[] args) throws Exception
	{
		super("Applet host");
		this.applet = applet;
		for (int i = 0; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			params.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
		}
		docBase = new File(".").getCanonicalFile().toURI().toURL();
		codeBase = new File("stubs").getCanonicalFile().toURI().toURL();
		applet.setStub(this);
		add("Center", applet);
		resize(760, 640);
		show();
		applet.init();
		validate();
		applet.start();
	}

	public static void main(String[] args) throws Exception
	{
		new AppletHost(new Client(), args);
	}

	public boolean handleEvent(Event evt)
	{
		if (evt.id == Event.WINDOW_DESTROY)
		{
			try
			{
				applet.stop();
			}
			catch (RuntimeException e)
			{
				e.printStackTrace(); // as a browser does, and goes on
			}
			applet.destroy();
			dispose();
			System.exit(0);
		}
		return super.handleEvent(evt);
	}

	/* AppletStub */
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return docBase; }
	public URL getCodeBase() { return codeBase; }
	public String getParameter(String name) { return (String) params.get(name.toLowerCase()); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { applet.resize(width, height); }

	/* AppletContext */
	public Image getImage(URL url)
	{
		// Waits for the image to load, unlike a browser, whose getImage returns at once.
		Image img = getToolkit().getImage(url);
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(img, 0);
		try
		{
			mt.waitForID(0);
		}
		catch (InterruptedException e)
		{
		}
		return img;
	}

	public void showDocument(URL url, String target)
	{
		shown = url + " " + target;
		System.out.println("showDocument: " + shown);
	}

	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showStatus(String status) { System.out.println("status: " + status); }
	public AudioClip getAudioClip(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration getApplets() { return new Vector().elements(); }
	/**
	 * Drops the stream, so getStream gives null, unlike a browser, which keeps it.
	 */
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator getStreamKeys() { return new Vector().iterator(); }
}
