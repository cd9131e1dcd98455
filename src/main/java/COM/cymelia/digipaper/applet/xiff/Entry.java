package COM.cymelia.digipaper.applet.xiff;

/** small container class used to
  * hold TIFF IFD entries, possibly including Value */

public class Entry { public int Tag, Type, Count, Offset; public Object Value; }
