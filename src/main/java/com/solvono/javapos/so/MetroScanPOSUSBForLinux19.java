/*
 * Exposes the USB-for-Linux scanner service through the JavaPOS 1.9 scanner interface, on top of
 * the 1.8 service it extends. Each firmware capability getter and its matching method test the
 * same bit of the inherited m_DeviceStatus word. So compareFirmwareVersion or updateFirmware
 * throws JPOS_E_ILLEGAL exactly when its getter reports false.
 */
package com.solvono.javapos.so;

import jpos.JposException;
import jpos.ScannerConst;
import jpos.services.ScannerService19;

public class MetroScanPOSUSBForLinux19 extends MetroScanPOSUSBForLinux18 implements ScannerService19, ScannerConst
{
	//
	// ScannerService19 Properties
	//
	public  String getDeviceServiceDescription() throws JposException
	{
		return "Solvono JPOS Service Object v1.9, ?2007 Solvono Instruments";
	}

	public  int getDeviceServiceVersion() throws JposException
	{
		return Scanner_Version_v19;
	}

	public  boolean getCapCompareFirmwareVersion() throws JposException
	{
		// Bit 0x00080000 of m_DeviceStatus backs this capability, and compareFirmwareVersion
		// checks the same bit before going on.
		return (m_DeviceStatus & 0x00080000) != 0;
	}

	public  boolean getCapUpdateFirmware() throws JposException
	{
		return (m_DeviceStatus & 0x00100000) != 0;
	}

	public  void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException
	{
		if ((m_DeviceStatus & 0x00080000) == 0)
		{
			throw new JposException(JPOS_E_ILLEGAL, "Compare Firmware Version isn't allowed");
		}
	}

	public  void updateFirmware(String firmwareFileName) throws JposException
	{
		if ((m_DeviceStatus & 0x00100000) == 0)
		{
			throw new JposException(JPOS_E_ILLEGAL, "Update Firmware isn't allowed");
		}
	}

	public  void retrieveStatistics(String[] statisticsBuffer) throws JposException
	{
		super.retrieveStatistics(statisticsBuffer);
	}
}
