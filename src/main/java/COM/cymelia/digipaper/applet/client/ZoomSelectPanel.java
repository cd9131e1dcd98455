package COM.cymelia.digipaper.applet.client;

import java.awt.Choice;
import java.awt.Event;
import java.awt.Label;
import java.awt.Panel;

/**
   Zoom selector beside the (+)/(-) buttons: picking an entry sends
   an ACTION_EVENT with a Float factor up to the canvas; the canvas
   posts its current factor back here to be shown.
 */

public class ZoomSelectPanel extends Panel
{
	final static String PAGE_WIDTH = "Page Width";
	final static String WHOLE_PAGE = "Whole Page";
	final static int PERCENTS[] = { 25, 50, 75, 100, 150, 200, 300, 400 };

	ClientCanvas canvas;
	Choice zoom = new Choice();
	Label shown = new Label("100%");

	public ZoomSelectPanel(ClientCanvas canvas)
	{
		this.canvas = canvas;
		// PERCENTS is ascending, so the loop stops at the first step above ClientCanvas.MAX_FACTOR
		// * 100 and offers only the steps below it.
		for (int i = 0; i < PERCENTS.length && PERCENTS[i] <= ClientCanvas.MAX_FACTOR * 100; i++)
			zoom.addItem(PERCENTS[i] + "%");
		zoom.addItem(PAGE_WIDTH);
		zoom.addItem(WHOLE_PAGE);
		zoom.select("100%");
		add(zoom);
		add(shown);
	}

	public void enable()
	{
		zoom.enable();
	}

	public void disable()
	{
		zoom.disable();
	}

	public boolean action(Event evt, Object arg)
	{
		if (evt.target == canvas)
		{
			// The factor reported by the canvas is rounded to the nearest percent, so 1.234 shows
			// as 123%. The list follows only when that text is one of its entries.
			shown.setText((int)(((Float)arg).floatValue() * 100 + 0.5f) + "%");
			zoom.select(shown.getText());
			return true;
		}
		if (evt.target != zoom)
			return false;
		float f;
		// Page Width and Whole Page ask the canvas for a factor. Any other entry is a percentage
		// with its trailing % cut off, so "150%" gives 1.5.
		if (PAGE_WIDTH.equals(arg))
			f = canvas.ZoomPageWidthFactor();
		else if (WHOLE_PAGE.equals(arg))
			f = canvas.ZoomWholePageFactor();
		else
			f = Integer.parseInt(((String)arg).substring(0, ((String)arg).length() - 1)) / 100.0f;
		// The request goes to the parent as an ACTION_EVENT with a Float, not straight to the
		// canvas.
		getParent().postEvent(new Event(this, Event.ACTION_EVENT, new Float(f)));
		return true;
	}
}
