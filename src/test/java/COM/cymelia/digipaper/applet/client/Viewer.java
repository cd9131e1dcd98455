package COM.cymelia.digipaper.applet.client;

import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.TextComponent;
import java.awt.image.PixelGrabber;

/* Test helper: starts a ClientApp on a sample as ClientApp.main does,
   waits for pages, and reads the rendered page's pixels. */

public class Viewer
{
	public static ClientApp open(String sample, String page) throws Exception
	{
		ClientApp c = new ClientApp();
		ClientFrame frame = new ClientFrame(c, "DigiPaper Viewer");
		frame.resize(Client.FRAME_X_DIMENSION, Client.FRAME_Y_DIMENSION);
		c.setUp(frame);
		((AccessCommandBar) c.commandBar).DoOpenFile("samples/" + sample, page);
		return c;
	}

	/* Waits until page (0-based) is shown, and returns its image. */
	public static Image page(Client c, int page) throws InterruptedException
	{
		// Polls every 50 ms for up to 15 s.
		for (int i = 0; i < 300; i++)
		{
			if (c.imageCanvas.curPageNo == page && c.imageCanvas.image != null)
				return c.imageCanvas.image;
			Thread.sleep(50);
		}
		throw new AssertionError("page " + (page + 1) + " not shown, at " + c.imageCanvas.curPageNo);
	}

	public static int[] pixels(Image img) throws InterruptedException
	{
		// Width and height -1 grab the whole image, and forcing RGB gives one default-RGB int per
		// pixel, row after row.
		PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, true);
		pg.grabPixels();
		return (int[]) pg.getPixels();
	}

	/* Sends target's ACTION_EVENT on the event thread, as a click does. */
	public static void press(final Component target, final Object arg) throws Exception
	{
		EventQueue.invokeAndWait(new Runnable() {
			public void run() { target.postEvent(new Event(target, Event.ACTION_EVENT, arg)); }
		});
	}

	/* Types s into a text field on the event thread, as a user does
	   (setText from another thread can deadlock with the XAWT text peer). */
	public static void set(final TextComponent f, final String s) throws Exception
	{
		EventQueue.invokeAndWait(new Runnable() {
			public void run() { f.setText(s); }
		});
	}

	/* The page's row shown at the canvas' top. */
	public static int top(ClientCanvas cv)
	{
		return cv.dy;
	}

	public static void close(Client c)
	{
		c.destroy();
	}
}
