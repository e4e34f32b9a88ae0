package com.solvono.javapos.so;

import jpos.JposConst;
import jpos.JposException;
import jpos.ScannerConst;
import jpos.services.ScannerService19;

/**
 * UnifiedPOS 1.9 service. The firmware capabilities are bits of m_DeviceStatus read at call time,
 * so they follow whatever the status currently holds.
 */
public class MetroScanRS232v19 extends MetroScanRS232v18 implements ScannerService19, ScannerConst
{
    // ------------------------------------------------------------------------
    // DeviceService19
    // ------------------------------------------------------------------------
    
    // Returns the description of the Service Object.
    public String getDeviceServiceDescription() throws JposException { return SOInfo.Service_Description_v19; }

    // Defines a release version number of the Service Object.
    public int getDeviceServiceVersion() throws JposException { return SOInfo.Scanner_Version_v19; }

    // Whether the device can compare firmware versions (device status bit 0x80000).
    public boolean getCapCompareFirmwareVersion() throws JposException { return (m_DeviceStatus & 0x80000) != 0; } 

    // Whether the device can update firmware (device status bit 0x100000).
    public boolean getCapUpdateFirmware() throws JposException { return (m_DeviceStatus & 0x100000) != 0; } 

    // Only checks that comparing firmware is allowed; no comparison is done.
    public void compareFirmwareVersion(String path , int[] firmwareResult) throws JposException 
    {
    	// check capCompareFirmwareVersion
    	if ((m_DeviceStatus & 0x80000) == 0)
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Compare Firmware Version isn't allowed");
    }

    // Only checks that updating firmware is allowed; firmware is updated through directIO.
    public void updateFirmware(String path) throws JposException
    {
    	// check capUpdateFirmware
    	if ((m_DeviceStatus & 0x100000) == 0)
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Update Firmware here isn't allowed. Please use directIO to update firmware.");
    }


    /**
     * Plain delegate. The inherited report picks up the v1.9 description and version through the
     * overridden getters, e.g. 1009000 prints as "1.9".
     */
    public void retrieveStatistics(String[] statisticsBuffer) throws JposException
    {
        super.retrieveStatistics(statisticsBuffer);
    }

    
    
}
