/*
 * Adds the JavaPOS 1.9 firmware members to the 1.8 service. Each capability reports its own
 * m_DeviceStatus bit, 0x80000 for compare and 0x100000 for update. Each operation throws
 * JPOS_E_ILLEGAL when its bit is clear and otherwise returns without touching the device or the
 * result array.
 */
package com.solvono.javapos.so;

import jpos.JposException;
import jpos.ScannerConst;
import jpos.services.ScannerService19;

/**
 * Title:        v1.9 Service Object Implementation for the Solvono Scanner
 * Description:  This is a skeletal impelementation for the scanner service for JavaPOS Version 1.9, which is implemented
 *                by the Solvono scanners.
 */


public class MetroScanFUSBv19 extends MetroScanFUSBv18 implements ScannerService19, ScannerConst
{
public MetroScanFUSBv19()
{
}
    public String getDeviceServiceDescription() throws JposException
    {return "Solvono JPOS Service Object v1.9, ?2007 Solvono Instruments";}

    /**
     * Delegates unchanged. Because the inherited code calls getDeviceServiceVersion and
     * getDeviceServiceDescription through dynamic dispatch, the Equipment section reports the 1.9
     * values defined here.
     */
    public void retrieveStatistics(String[] params) throws JposException 
    {
        super.retrieveStatistics(params);        
    }

    public int getDeviceServiceVersion() throws JposException
    {return Scanner_Version_v19;}

    public boolean getCapCompareFirmwareVersion() throws JposException 
    {
        return (m_DeviceStatus & 0x80000) != 0;
    }

    public boolean getCapUpdateFirmware() throws JposException 
    {
        return (m_DeviceStatus & 0x100000) != 0;
    }

    public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException 
    {
        if((m_DeviceStatus & 0x80000)==0)
             throw new JposException(JPOS_E_ILLEGAL, "Compare Firmware Version isn't allowed");         
    }

    public void updateFirmware(String firmwareFileName) throws JposException 
    {
        if((m_DeviceStatus & 0x100000)==0)
             throw new JposException(JPOS_E_ILLEGAL, "Update Firmware isn't allowed");   
    }
}
