/*
 * XIFF format error, caught by any handler for TIFFException.
 */
package COM.cymelia.digipaper.applet.xiff;

public class XIFFException extends TIFFException
{
    public XIFFException()
    {
	super();
    }

    public XIFFException(String s)
    {
	super(s);
    }
}
