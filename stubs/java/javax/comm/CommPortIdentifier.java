/*
 * Stand-in for the javax.comm API, which no registry serves; the serial work is done by jSerialComm.
 * A name that is not a path is looked up under /dev on Linux, so COM1 is /dev/COM1.
 */
package javax.comm;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier
{
	public static final int PORT_SERIAL = 1;

	private final com.fazecast.jSerialComm.SerialPort port;
	private final String name;

	private CommPortIdentifier(com.fazecast.jSerialComm.SerialPort port, String name)
	{
		this.port = port;
		this.name = name;
	}

	public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException
	{
		com.fazecast.jSerialComm.SerialPort port;
		try
		{
			port = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
		}
		catch (RuntimeException e)
		{
			throw new NoSuchPortException(name);
		}
		if (File.separatorChar == '/' && !new File(port.getSystemPortPath()).exists())
			throw new NoSuchPortException(name);
		return new CommPortIdentifier(port, name);
	}

	public static Enumeration getPortIdentifiers()
	{
		Vector ids = new Vector();
		for (com.fazecast.jSerialComm.SerialPort port : com.fazecast.jSerialComm.SerialPort.getCommPorts())
			ids.add(new CommPortIdentifier(port, port.getSystemPortName()));
		return ids.elements();
	}

	public String getName()
	{
		return name;
	}

	public int getPortType()
	{
		return PORT_SERIAL;
	}

	public SerialPort open(String appName, int timeout) throws PortInUseException
	{
		long end = System.currentTimeMillis() + timeout;
		while (!port.openPort())
		{
			if (System.currentTimeMillis() >= end)
				throw new PortInUseException(name);
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				throw new PortInUseException(name);
			}
		}
		return new SerialPort(port);
	}
}
