package COM.cymelia.digipaper.applet.xiff.page_info;

import COM.cymelia.digipaper.applet.xiff.IFD;

/** A pair of an IFD and a boolean.  If the boolean is true, the pair
 * holds an IFD which is in the front of the page.  Otherwise, the
 * pair holds an IFD which is supposed to be in the MTBC, i.e. part of
 * the background layer.
 */
public class Pair_IFD_boolean {

    /** The IFD.                                                  */
    public IFD i;

    /** Whether it is in the front of the page (true) or back (false). */
    public boolean b;
    
    Pair_IFD_boolean(IFD i, boolean b) {
	this.i = i;
	this.b = b;
    }

    /** A function which returns the computed coordinate used for
     * sorting on the stack: the top edge for the front, the bottom
     * edge for the back.
     */
    public int getYCoordinate() {
        // Front IFDs sort by their top edge, back IFDs by their bottom edge. With YPosition 100
        // and ImageLength 50 this gives 100 for front and 150 for back.
        if (b == true)
            return i.YPosition();
        else
            return i.YPosition() + i.ImageLength;
    }
}
