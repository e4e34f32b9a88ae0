/*
 * Stand-in for the javax.comm API, which no registry serves; the serial work is done by jSerialComm.
 */
package javax.comm;

public class PortInUseException extends Exception
{
	public PortInUseException(String message)
	{
		super(message);
	}
}
