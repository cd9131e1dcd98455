/*
 * Declares a paired protocol in which a CanBeNotified party starts and later stops getting the
 * object named by a data id. Start returns a boolean.
 */
package COM.cymelia.digipaper.util;

// **************************************************************************
// ************************  INTERFACE  *************************************
// **************************************************************************

public interface CanGetObjects {

	public boolean startGettingObject(CanBeNotified other, Object data_id);
	public void    stopGettingObject(CanBeNotified other, Object data_id);

}

// **************************************************************************
