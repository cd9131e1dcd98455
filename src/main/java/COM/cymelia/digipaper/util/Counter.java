/*
 * Holds an int that threads change or read under the instance lock, so each step and the value it
 * returns are atomic.
 */
package COM.cymelia.digipaper.util;

// **************************************************************************
// *************************  LOCAL CLASS  **********************************
// **************************************************************************

/**
 *   Multi-thread safe integer counter.
 */
public
class Counter
{	protected int counter;

	public Counter() { this(0); }

	public Counter(int init) { counter = init; }

	/**
	 * Pre-increment returns the new value. From 0 the first call gives 1, and past
	 * Integer.MAX_VALUE it wraps to MIN_VALUE.
	 */
	public synchronized int increment() { return ++counter; }
	public synchronized int decrement() { return --counter; }
	public synchronized int intValue () { return   counter; }

}
