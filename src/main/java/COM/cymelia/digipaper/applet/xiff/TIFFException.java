/*
 * Checked exception for TIFF parsing errors; _unknown_type builds one with the public TypeUnknown
 * flag set.
 */
package COM.cymelia.digipaper.applet.xiff;

public class TIFFException extends Exception
{
    public boolean TypeUnknown = false;

    static TIFFException _unknown_type()
    {
	TIFFException e = new TIFFException();
	e.TypeUnknown = true;
	return e;
    }

    public TIFFException()
    {
	super();
    }

    public TIFFException(String s)
    {
	super(s);
    }
}
