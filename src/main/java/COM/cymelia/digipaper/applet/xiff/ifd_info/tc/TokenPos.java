/*
 * Holds a token index placed at x, y, with color index zero.
 */
package COM.cymelia.digipaper.applet.xiff.ifd_info.tc;

public class TokenPos {
    int x, y, tok, colorindex;
    boolean samp_image;

    TokenPos(int x, int y, int tok) {
	this.x = x;
	this.y = y;
	this.tok = tok;
	colorindex = 0;		
    }
}
