package COM.cymelia.digipaper.applet.client;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Panel;

/** Abstract base class for Ok/Cancel dialogs.
    Simplifies management of windows that have to be responsive
    to the standard <code>handleEvent</code> and <code>action</code> events.
*/
public abstract class OkCancelDialog
    extends Frame
{
    public OkCancelDialog (String title)
    {
	super (title);
	// Field initializers have already run after super(title), so both buttons exist here.
	Panel buttons = new Panel();
	buttons.setLayout (new BorderLayout(MARGIN, MARGIN));
	buttons.add ("West", bOk);
	buttons.add ("East", bCancel);

	setLayout (new BorderLayout(MARGIN, MARGIN));
	add ("South", buttons);
    }

    // Elements ///////////////////////////////////////////

    protected Button bOk     = new Button ("  Ok  ");
    protected Button bCancel = new Button ("Cancel");
    public    boolean      isOk  = false;

    /* Distance factors **/
    public static int   MARGIN = 5;

    // Event Handling /////////////////////////////////////

    public boolean handleEvent (Event evt)
    {
	if (evt.id == Event.WINDOW_DESTROY)
	    doCancel();
	return super.handleEvent (evt);
    }


    public boolean action (Event evt, Object what)
    {
	if (evt.target == bOk)
	    doOk();
	else if (evt.target == bCancel || evt.id == Event.WINDOW_DESTROY)
	    doCancel();
	else
	    return false;
	// Returning true marks the event handled, so it is not passed to the enclosing container.
	return true;
    }

    // Helpers ///////////////////////////////////////////

    /** Called before closing the window after clicking OK **/
    protected abstract void doOk();

    /** Called before closing the window after clicking Cancel **/
    protected void doCancel()
    {
	// Overrides must close the window themselves or call this.
	CloseWindow();
    }

    public void CloseWindow()
    {
	// After this, events from the old buttons no longer match in action, which then returns false
	// for them.
	bOk = null;
	bCancel = null;
	dispose();
	hide();
    }

}
