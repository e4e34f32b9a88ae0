/*
 * Stand-in for the javax.comm API, which no registry serves; the serial work is done by jSerialComm.
 */
package javax.comm;

public interface CommDriver
{
	public void initialize();
}
