package COM.cymelia.digipaper.applet.MMR;

/* A run of black pixels on a row, from Left to Right inclusive. */

public class Run32 {
	/**
	 * Both ends are pixel columns, so a one-pixel run has Left equal to Right.
	 */
	public int Left;
	public int Right;
}
