/*
 * Stand-in for the javax.comm API, which no registry serves; the serial work is done by jSerialComm.
 */
package javax.comm;

public class NoSuchPortException extends Exception
{
	public NoSuchPortException(String message)
	{
		super(message);
	}
}
