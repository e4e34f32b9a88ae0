/*
 * Adds UnifiedPOS 1.8 statistics to the scanner service. The capabilities for reporting and
 * updating statistics come from status bits 0x20000 and 0x40000, and reset and update only check
 * the update bit, throwing when it is clear. retrieveStatistics builds a UPOSStat XML document.
 * Its Equipment part comes from getCommonStatistics and its optional Event part from retrieveInfo,
 * both querying the device through directIO with numeric codes and reading slot 0 of a two-slot
 * result array. Each directIO call sleeps 300 ms, so the seven queries in getCommonStatistics
 * alone take at least 2.1 seconds.
 */
package com.solvono.javapos.so;

import jpos.JposException;
import jpos.ScannerConst;
import jpos.services.ScannerService18;

public class MetroScanPOSUSBForLinux18 extends MetroScanPOSUSBForLinux17
implements ScannerService18, ScannerConst {
	/**
	 * This text also fills the UnifiedPOSDescription element and statistic.
	 */
	public String getDeviceServiceDescription() throws JposException {
		return "Solvono JPOS Service Object v1.8, ?2007 Solvono Instruments";
	}

	public int getDeviceServiceVersion() throws JposException {
		// This value also feeds the UnifiedPOSVersion element and statistic.
		return Scanner_Version_v18;
	}
	
    public boolean getCapStatisticsReporting()
    throws JposException
	{
	    return (m_DeviceStatus & 0x20000) != 0;
	
	}
	public boolean getCapUpdateStatistics()
    throws JposException
	{
	    return (m_DeviceStatus & 0x40000) != 0;
	}
	/**
	 * Does nothing beyond the capability check; with the bit set, any name is accepted and nothing
	 * is reset.
	 */
	public void resetStatistics(String strStatistics)
    throws JposException
	{
	    if ((m_DeviceStatus & 0x40000) == 0)
	    {
	        throw new JposException(JPOS_E_ILLEGAL, "Reset Statistics isn't allowed");
	    }
	}
	/**
	 * Works in place on slot 0, which holds the request and is replaced by the XML. Empty, U_ and
	 * M_ all return only the Equipment part. Any other text is read as a comma-separated list of
	 * names, each turned into a Parameter inside an Event element placed before Equipment.
	 */
	public void retrieveStatistics(String[] pStatisticsBuffer)
    throws JposException	
	{
		
		String strHead = "<?xml version=\"1.0\"?> <UPOSStat version=\"1.10.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace/\" xsi:schemaLocation=\"http://www.nrf-arts.org/IXRetail/namespace/ UPOSStat.xsd\">";
		// The major version is value/1000000 and the minor is (value-1000000)/1000, so a value of
		// 1008000 prints 1.8.
		String strEquipMinimum = new StringBuffer("<Equipment>").append("\t<UnifiedPOSVersion>").append(
				this.getDeviceServiceVersion() / 1000000).append(".").append(
				(this.getDeviceServiceVersion() - 1000000) / 1000).append(
				"</UnifiedPOSVersion>").append(
				"\t<UnifiedPOSDescription>").append(
				this.getDeviceServiceDescription()).append(
				"</UnifiedPOSDescription>").append(
				"\t<DeviceCategory UPOS=\"Scanner\"/>").append(
				// the following are common for all of our devices						
				this.getCommonStatistics())
			.toString();
		// Interface and InstallationDate come from fields, and open sets m_Interface to POS USB.
		strEquipMinimum = new StringBuffer(strEquipMinimum).append(
				"\t<Interface>").append(
				m_Interface).append(
				"</Interface>").append(
				"\t<InstallationDate>").append(
				m_InstallationDate).append(
				"</InstallationDate>").append(
				"</Equipment>").toString();
		if (pStatisticsBuffer[0].equals("")) {
			pStatisticsBuffer[0] = new StringBuffer(strHead).append(
					strEquipMinimum).append("</UPOSStat>").toString();
		} else if (pStatisticsBuffer[0].equals("U_")) {
			pStatisticsBuffer[0] = new StringBuffer(strHead).append(
					strEquipMinimum).append("</UPOSStat>").toString();
		} else if (pStatisticsBuffer[0].equals("M_")) {
			pStatisticsBuffer[0] = new StringBuffer(strHead).append(
					strEquipMinimum).append("</UPOSStat>").toString();
		} else {
			// For example, ModelName,HasScale yields two Parameter entries. Names are not trimmed,
			// so a space after a comma becomes part of the name, and the result falls to the
			// empty-value case.
			String[] arrParams = pStatisticsBuffer[0].split(",");
			String strEvent = "<Event>";
			for (int i = 0; i < arrParams.length; i++) {
				strEvent = new StringBuffer(strEvent).append(retrieveInfo(
						arrParams[i])).toString();
			}
			strEvent = new StringBuffer(strEvent).append("</Event>")
					.toString();
			pStatisticsBuffer[0] = new StringBuffer(strHead).append(strEvent)
					.append(strEquipMinimum).append("</UPOSStat>").toString();
		}
	}

	/**
	 * get the common statistics for the device
	 * 
	 * @return String
	 */
	 protected  String getCommonStatistics()
	{
	    // Builds the fixed manufacturer element, then queries model, serial number, firmware,
	    // board number, status, identification and device information in that order. It reuses one
	    // result array that is reset before each call, so a failed call leaves its element empty.
	    // The code 16 status reply is fetched but not added to the output.
	    String strReturn = "";	    
	    String[] strResult = new String[2];
	    
	    // manufacture
	    String strManufacture = "<ManufacturerName>Solvono Instruments Inc.</ManufacturerName>";
	    strReturn = new StringBuffer(strReturn).append(strManufacture).toString();
	    
	    
	    // model name
	    strResult[0] = "";
	    strResult[1] = "";
	    try
	    {
	        // Codes used here: 12 model name, 13 serial number, 14 firmware, 15 main board number,
	        // 17 identification, 21 device information. retrieveInfo uses the same codes.
	        this.directIO(12, null, strResult);
	    }	        
	    catch (JposException e)
	    {
	        e.printStackTrace();
	    }
	    // Slot 0 holds the answer; slot 1 is reset but never read here.
	    String strModelNumber = new StringBuffer("<ModelName>").append(strResult[0]).append("</ModelName>").toString();
	    strReturn = new StringBuffer(strReturn).append(strModelNumber).toString();
	    
	    // serial number
	    strResult[0] = "";
	    strResult[1] = "";
	    try
	    {
	        this.directIO(13, null, strResult);
	    }	        
	    catch (JposException e)
	    {
	        e.printStackTrace();
	    }
	    String strSerialNumber = new StringBuffer("<SerialNumber>").append(strResult[0]).append("</SerialNumber>").toString();
	    strReturn = new StringBuffer(strReturn).append(strSerialNumber).toString();
	    
	    // firmware revision number
	    strResult[0] = "";
	    strResult[1] = "";
	    try
	    {
	        this.directIO(14, null, strResult);
	    }	        
	    catch (JposException e)
	    {
	        e.printStackTrace();
	    }
	    String strFirmwareRevision = new StringBuffer("<FirmwareRevision>").append(strResult[0]).append("</FirmwareRevision>").toString();
	    strReturn = new StringBuffer(strReturn).append(strFirmwareRevision).toString();
	    
	    // main pc board number
	    strResult[0] = "";
	    strResult[1] = "";
	    try
	    {
	        this.directIO(15, null, strResult);
	    }	        
	    catch (JposException e)
	    {
	        e.printStackTrace();
	    }
	    String strMainPCBoardNumber = new StringBuffer("<MainPCBoardNumber>").append(strResult[0]).append("</MainPCBoardNumber>").toString();
	    strReturn = new StringBuffer(strReturn).append(strMainPCBoardNumber).toString();
	    

	    // scanner status
	    strResult[0] = "";
	    strResult[1] = "";
	    try
	    {
	        this.directIO(16, null, strResult);
	    }	        
	    catch (JposException e)
	    {
	        e.printStackTrace();
	    }
	    
	    // scanner identification
	    strResult[0] = "";
	    strResult[1] = "";
	    try
	    {
	        this.directIO(17, null, strResult); // 17 for scanner identification
	    }	        
	    catch (JposException e)
	    {
	        e.printStackTrace();
	    }
	    String strScannerIdentification = new StringBuffer("<ScannerIdentification>").append(strResult[0]).append("</ScannerIdentification>").toString();
	    strReturn = new StringBuffer(strReturn).append(strScannerIdentification).toString();
	    
	    // device information
	    strResult[0] = "";
	    strResult[1] = "";
	    try
	    {
	        this.directIO(21, null, strResult); // 21 for device information
	    }	        
	    catch (JposException e)
	    {
	        e.printStackTrace();
	    }
	    String strDeviceInformation = new StringBuffer("<DeviceInformation>").append(strResult[0]).append("</DeviceInformation>").toString();
	    strReturn = new StringBuffer(strReturn).append(strDeviceInformation).toString();
	    
	    return strReturn;
	}
	
	/**
	 * Like resetStatistics, this only checks the update capability bit and never reads the buffer.
	 */
	public void updateStatistics(String pStatisticsBuffer)
	    throws JposException
	{
	    if ((m_DeviceStatus & 0x40000) == 0)
	    {
	        throw new JposException(JPOS_E_ILLEGAL, "Update Statistics isn't allowed");
	    }
	}
	
	/**
	 * Turns one statistic name into a Parameter element, matching names case-insensitively. Values
	 * held by the device come from directIO with the same codes as getCommonStatistics, and other
	 * names return constants or fields. An unknown name gives an empty Value, and an empty name
	 * returns an empty string, so it adds nothing to the Event.
	 */
	private String retrieveInfo(String strStatistics) {
		if (!strStatistics.equals("")) {
			String rs = new StringBuffer("<Parameter>").append("<Name>").append(
					strStatistics).append("</Name>").append("<Value>")
					.toString();
			if (strStatistics.equalsIgnoreCase("UnifiedPOSVersion")) {

				// If the getter throws, control falls through to the generic close below, giving
				// an empty Value.
				try {
					rs = new StringBuffer(rs).append(this.getDeviceServiceVersion())
							.append("</Value>").append("</Parameter>").toString();
					return rs;
				} catch (JposException e1) {

					e1.printStackTrace();
				}
			} else if (strStatistics
					.equalsIgnoreCase("UnifiedPOSDescription")) {
				try {
					rs = new StringBuffer(rs).append(this
							.getDeviceServiceDescription())
							.append("</Value>").append("</Parameter>").toString();
					return rs;
				} catch (JposException e1) {

					e1.printStackTrace();
				}
			} else if (strStatistics.equalsIgnoreCase("DeviceCategory")) {
				rs = new StringBuffer(rs).append("Scanner").append(
						"</Value>").append("</Parameter>").toString();
				return rs;
			} else if (strStatistics.equalsIgnoreCase("ManufacturerName")) {
				rs = new StringBuffer(rs).append("Solvono Instruments Inc.")
						.append("</Value>").append("</Parameter>").toString();
				return rs;
			} else if (strStatistics.equalsIgnoreCase("ModelName")) {
				String[] strModelName = { "", "" };
				try {
					// Both slots start empty, so if directIO leaves slot 0 unset, the Value is empty.
					this.directIO(12, null, strModelName);
				} catch (JposException e) {
					e.printStackTrace();
				}
				rs = new StringBuffer(rs).append(strModelName[0]).append(
						"</Value>").append("</Parameter>").toString();
				return rs;
			} else if (strStatistics.equalsIgnoreCase("SerialNumber")) {
				String[] strSerialNum = { "", "" };
				try {
					this.directIO(13, null, strSerialNum);
				} catch (JposException e) {
					e.printStackTrace();
				}
				rs = new StringBuffer(rs).append(strSerialNum[0]).append(
						"</Value>").append("</Parameter>").toString();
				return rs;
			} else if (strStatistics.equalsIgnoreCase("FirmwareNumber") || strStatistics.equalsIgnoreCase("FirmwareRevision")) {
				String[] strResult = { "", "" };
				try {
					this.directIO(14, null, strResult);
				} catch (JposException e) {
					e.printStackTrace();
				}
				rs = new StringBuffer(rs).append(strResult[0]).append(
						"</Value>").append("</Parameter>").toString();
				return rs;
			} else if (strStatistics.equalsIgnoreCase("MainPCBoardNumber")) {
				String[] strResult = { "", "" };
				try {
					this.directIO(15, null, strResult);
				} catch (JposException e) {
					e.printStackTrace();
				}
				rs = new StringBuffer(rs).append(strResult[0]).append(
						"</Value>").append("</Parameter>").toString();
				return rs;
			} else if (strStatistics.equalsIgnoreCase("ScannerStatus")) {
				String[] strResult = { "", "" };
				try {
					this.directIO(16, null, strResult);
				} catch (JposException e) {
					e.printStackTrace();
				}
				rs = new StringBuffer(rs).append(strResult[0]).append(
						"</Value>").append("</Parameter>").toString();
				return rs;
			} else if (strStatistics.equalsIgnoreCase("ScannerIdentification")) {
				String[] strResult = { "", "" };
				try {
					this.directIO(17, null, strResult);
				} catch (JposException e) {
					e.printStackTrace();
				}
				rs = new StringBuffer(rs).append(strResult[0]).append(
						"</Value>").append("</Parameter>").toString();
				return rs;
			} else if (strStatistics.equalsIgnoreCase("DeviceInformation")) {
				String[] strResult = { "", "" };
				try {
					this.directIO(21, null, strResult);
				} catch (JposException e) {
					e.printStackTrace();
				}
				rs = new StringBuffer(rs).append(strResult[0]).append(
						"</Value>").append("</Parameter>").toString();
				return rs;
			} else if (strStatistics.equalsIgnoreCase("Interface")) {
				// Writes the fixed text POS USB rather than reading m_Interface.
				rs = new StringBuffer(rs).append(
						"POS USB").append(
						"</Value>").append("</Parameter>").toString();
				return rs;
			} else if (strStatistics.equalsIgnoreCase("InstallationDate")) {
				rs = new StringBuffer(rs).append(
						m_InstallationDate).append(
						"</Value>").append("</Parameter>").toString();
				return rs;
			} else if (strStatistics.equalsIgnoreCase("HasScale")) {
				// Status bit 0x10000 gives "True"; otherwise the text is "False".
				rs = new StringBuffer(rs).append(
						((this.m_DeviceStatus & 0x10000) != 0 ? "True"
								: "False")).append(
						"</Value>").append("</Parameter>").toString();
				return rs;
			}
			// Reached for unknown names and for the version or description cases whose getter
			// threw.
			rs = new StringBuffer(rs).append("</Value>")
					.append("</Parameter>").toString();
			return rs;
		}
		return "";
	}
}
