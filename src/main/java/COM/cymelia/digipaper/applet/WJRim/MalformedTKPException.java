package COM.cymelia.digipaper.applet.WJRim;

import java.io.IOException;

/* Thrown when compressed image data (G4 or token data) cannot be decoded. */

public class MalformedTKPException extends IOException {
	/**
	 * Being an IOException, it is caught by any handler written for IOException.
	 */
	public MalformedTKPException() { super(); }
	public MalformedTKPException(String s) { super(s); }
}
