/*
 * Shares serial ports by name. Each opened port gets a MetroSerialPort whose incoming bytes go to
 * that port's PortInfo, and devices register on the PortInfo by start and stop character.
 * OpenSerial must succeed before writes or registrations, which throw ComArbiterException
 * otherwise. The Remm pair closes and reopens only the physical port and keeps both map entries,
 * while CloseSerialPort drops them.
 */
package com.solvono.javapos.so;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one MetroSerialPort per port name, whose data target is that port's PortInfo.
 */
public class ComArbiter
{
	private final Map m_Ports = new HashMap();
	private final Map m_PortInfos = new HashMap();

	/**
	 * Also rejects a known port that is closed, so writes fail between CloseSerialPortForRemm and
	 * OpenSerialForRemm.
	 */
	private synchronized MetroSerialPort GetOpenPort(String port) throws ComArbiterException
	{
		MetroSerialPort serialPort = (MetroSerialPort)m_Ports.get(port);
		if (serialPort == null || !serialPort.IsOpened())
			throw new ComArbiterException("Port " + port + " is not open.");
		return serialPort;
	}

	/**
	 * Checks only the map, so devices can still be added or removed while the port is closed for
	 * remote management.
	 */
	private synchronized PortInfo GetPortInfo(String port) throws ComArbiterException
	{
		PortInfo portInfo = (PortInfo)m_PortInfos.get(port);
		if (portInfo == null)
			throw new ComArbiterException("Port " + port + " is not open.");
		return portInfo;
	}

	public synchronized boolean OpenSerial(String port)
	{
		MetroSerialPort serialPort = (MetroSerialPort)m_Ports.get(port);
		// Opening an open port again keeps its existing PortInfo and registrations.
		if (serialPort != null && serialPort.IsOpened())
			return true;
		PortInfo portInfo = new PortInfo();
		serialPort = new MetroSerialPort(port, portInfo);
		// Entries are stored only after Open succeeds, so a failed open leaves both maps
		// unchanged.
		if (!serialPort.Open())
			return false;
		m_Ports.put(port, serialPort);
		m_PortInfos.put(port, portInfo);
		return true;
	}

	public synchronized void CloseSerialPort(String port)
	{
		// Both entries go even when the port is already closed.
		MetroSerialPort serialPort = (MetroSerialPort)m_Ports.remove(port);
		m_PortInfos.remove(port);
		if (serialPort != null && serialPort.IsOpened())
			serialPort.ClosePort();
	}

	public void WriteData(String port, byte[] data) throws ComArbiterException
	{
		// Only the lookup holds the lock; the write runs outside it.
		GetOpenPort(port).WriteData(data);
	}

	public void AddSerialDevice(String port, int startChar, int stopChar, IDataEvent target) throws ComArbiterException
	{
		GetPortInfo(port).AddDevice(startChar, stopChar, target);
	}

	public void RemoveSerialDevice(String port, int startChar, int stopChar) throws ComArbiterException
	{
		GetPortInfo(port).RemoveDevice(startChar, stopChar);
	}

	public void SetDirectIOTarget(String port, IDataEvent target)
	{
		// An unknown port is ignored, and a closed but known port still takes the target.
		MetroSerialPort serialPort = (MetroSerialPort)m_Ports.get(port);
		if (serialPort != null)
			serialPort.SetDirectIOTarget(target);
	}

	// Lets go of the physical port for remote management; the registrations stay.
	public synchronized void CloseSerialPortForRemm(String port)
	{
		MetroSerialPort serialPort = (MetroSerialPort)m_Ports.get(port);
		if (serialPort != null && serialPort.IsOpened())
			serialPort.ClosePort();
	}

	// Opens the port again with the registrations it had.
	public synchronized boolean OpenSerialForRemm(String port)
	{
		MetroSerialPort serialPort = (MetroSerialPort)m_Ports.get(port);
		// False for a name never opened through OpenSerial or already removed.
		return serialPort != null && (serialPort.IsOpened() || serialPort.Open());
	}
}
