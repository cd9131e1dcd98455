package COM.cymelia.digipaper.applet.client;

/**
 * Dialog that disables its command bar while open and re-enables it on close.
 */
public abstract class AccessDialog extends OkCancelDialog
{
    AccessCommandBar access;

    public AccessDialog(String _name, AccessCommandBar _access) {
	super(_name);
	access = _access;
	access.disable();
    }

    public void CloseWindow() {
	access.enable();
	super.CloseWindow();
    }

}
