/*
 * Stand-in for the javax.comm API, which no registry serves; the serial work is done by jSerialComm.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import com.fazecast.jSerialComm.SerialPortDataListener;

public class SerialPort
{
	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_NONE = 0;

	private final com.fazecast.jSerialComm.SerialPort port;
	private SerialPortEventListener listener;
	private boolean notifyOnData;

	SerialPort(com.fazecast.jSerialComm.SerialPort port)
	{
		this.port = port;
		port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_NONBLOCKING, 0, 0);
	}

	public InputStream getInputStream() throws IOException
	{
		return port.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException
	{
		return port.getOutputStream();
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException
	{
		if (!port.setComPortParameters(baudRate, dataBits, stopBits, parity))
			throw new UnsupportedCommOperationException(port.getSystemPortName());
	}

	public void addEventListener(SerialPortEventListener l) throws TooManyListenersException
	{
		if (listener != null)
			throw new TooManyListenersException();
		listener = l;
		port.addDataListener(new SerialPortDataListener()
		{
			public int getListeningEvents()
			{
				return com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
			}

			// Only data-available events reach the listener in this stub; javax.comm can also
			// report line events such as CTS or break.
			public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent event)
			{
				if (notifyOnData)
					listener.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.DATA_AVAILABLE));
			}
		});
	}

	public void notifyOnDataAvailable(boolean enable)
	{
		notifyOnData = enable;
	}

	public void sendBreak(int millis)
	{
		port.setBreak();
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
		}
		port.clearBreak();
	}

	public void close()
	{
		port.removeDataListener();
		port.closePort();
		listener = null;
	}
}
