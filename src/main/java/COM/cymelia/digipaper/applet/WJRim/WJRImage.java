package COM.cymelia.digipaper.applet.WJRim;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/*
    WJRImage is an abstract base class for images.
    It simply contains a width, height, and offset.
 */

public abstract class WJRImage implements Cloneable {
    public int width;
    public int height;
    protected int xbase; // x offset
    protected int ybase; // y offset
    
    abstract public void save(File f) throws IOException;
    abstract public void save(OutputStream out) throws IOException;

    /**
     * The offset moves only xbase through ymax; width and height stay as they are.
     */
    public void setOffset(int x_off, int y_off) {xbase = x_off; ybase = y_off; }

    public int width() { return width; }
    public int height() { return height; }

    public int xbase() { return xbase; }
    public int ybase() { return ybase; }
    /**
     * Last column in offset coordinates: width 10 at xbase 5 gives 14.
     */
    public int xmax() { return xbase + width - 1; }
    public int ymax() { return ybase + height - 1; }
}
