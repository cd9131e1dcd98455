package COM.cymelia.digipaper.applet.xiff.thumbnails;

/** A class which wraps an int, so that it can be used in a
 * Hashtable.
 */
public class TInteger {
  
protected int value;
  
    public TInteger(int value) {
	this.value = value;
    }
  
    public TInteger(Integer Value) {
	this(Value.intValue());
    }
  
    /**
     * The hash is the wrapped value itself, so equal TIntegers always hash alike.
     */
    public int hashCode() {
	return intValue();
    }
  
    public int intValue() {
	return value;
    }

    public boolean equals(Object x) {
	if (x == null)
	    return false;
      
	TInteger z = (TInteger)x;
      
	// Equality depends only on the wrapped value.
	if (intValue() != z.intValue())
	    return false;
      
	return true;
    }
  
    public String toString() {
	return Integer.toString(this.value);
    }
}
