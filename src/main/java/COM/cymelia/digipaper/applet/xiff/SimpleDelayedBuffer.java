/*
 * Wraps a byte array already in memory; GetData returns that same array.
 */
package COM.cymelia.digipaper.applet.xiff;

public class SimpleDelayedBuffer implements DelayedBuffer {
    byte[] buffer;

    SimpleDelayedBuffer(byte [] buf) 
    {
	buffer = buf;
    }

    public byte[] GetData()
    {
	return buffer;
    }
}
