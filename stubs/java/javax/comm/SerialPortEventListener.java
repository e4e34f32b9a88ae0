/*
 * Stand-in for the javax.comm API, which no registry serves; the serial work is done by jSerialComm.
 */
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener
{
	public void serialEvent(SerialPortEvent event);
}
