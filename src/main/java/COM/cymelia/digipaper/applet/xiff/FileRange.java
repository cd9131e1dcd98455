package COM.cymelia.digipaper.applet.xiff;

/** generic class for objects associated with chunks of files */

public class FileRange { public int offset, length;
    /**
     * Both values are stored unchecked; negative lengths or an overflowing offset plus length pass
     * through.
     */
    public FileRange(int offset, int length) { this.offset = offset; this.length = length; }
}
