/*
 * Stand-in for the javax.comm API, which no registry serves; the serial work is done by jSerialComm.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception
{
	public UnsupportedCommOperationException(String message)
	{
		super(message);
	}
}
