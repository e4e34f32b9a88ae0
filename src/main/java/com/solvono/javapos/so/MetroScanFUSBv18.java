/*
 * Extends the 1.7 scanner service with the JavaPOS 1.8 statistics members. retrieveStatistics
 * writes a UPOSStat XML document back into params[0], taking Equipment data from
 * getCommonStatistics and optional named parameters from retrieveInfo. Both helpers fetch device
 * values through the inherited directIO with command numbers 12 to 17 and 21, so their cost is set
 * by directIO's fixed waits. The reset and update calls only gate on bit 0x40000 of
 * m_DeviceStatus.
 */
package com.solvono.javapos.so;

import jpos.JposException;
import jpos.ScannerConst;
import jpos.services.ScannerService18;

/**
 * Title:         v1.8 Service Object Implementation for the Solvono Scanner
 * Description:   This is a skeletal impelementation for the scanner service for JavaPOS Version 1.8, which is implemented
 *                by the Solvono scanners.
 */


public class MetroScanFUSBv18 extends MetroScanFUSBv17 implements ScannerService18, ScannerConst
{
    public MetroScanFUSBv18()
    {
    }
    public String getDeviceServiceDescription() throws JposException
    {return "Solvono JPOS Service Object v1.8, ?2007 Solvono Instruments";}

    public int getDeviceServiceVersion() throws JposException
    {return Scanner_Version_v18;}    
    /**
     * Both statistics capabilities report true whatever m_DeviceStatus holds, while
     * resetStatistics and updateStatistics throw unless bit 0x40000 is set.
     */
    public boolean getCapStatisticsReporting() throws JposException
    {
        return true;
    }

    public boolean getCapUpdateStatistics() throws JposException
    {
        return true;
    }

    /**
     * When bit 0x40000 is set, the call returns without doing anything further.
     */
    public void resetStatistics(String statisticsCategory) throws JposException 
    {        
        if((m_DeviceStatus & 0x40000)==0)
             throw new JposException(JPOS_E_ILLEGAL, "Reset Statistics isn't allowed");
    }

    /**
     * params[0] must be non-null. An empty string, "U_" and "M_" each give the full document with
     * no Event section. Any other value is read as a comma-separated list of names, each rendered
     * by retrieveInfo inside one Event element placed before Equipment. Building Equipment runs
     * seven directIO commands, so one call blocks for at least 15.4 seconds (7 × 2.2 s).
     */
    public void retrieveStatistics(String[] params) throws JposException 
    {    
        // The header is fixed text, and every accepted request reuses the same Equipment text
        // built below.
        String strHead = "<?xml version=\"1.0\"?> <UPOSStat version=\"1.10.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.nrf-arts.org/IXRetail/namespace/\" xsi:schemaLocation=\"http://www.nrf-arts.org/IXRetail/namespace/ UPOSStat.xsd\">";
        // getCommonStatistics runs inside this chain before params[0] is examined. The version is
        // split as value/1000000 for the major part and (value-1000000)/1000 for the minor part,
        // so 1008000 gives "1.8".
        String strEquipMinimum = new StringBuffer("<Equipment>").append("\t<UnifiedPOSVersion>").append(getDeviceServiceVersion()/1000000).append(".").append((getDeviceServiceVersion()-1000000)/1000).append("</UnifiedPOSVersion>").append("\t<UnifiedPOSDescription>").append(getDeviceServiceDescription()).append("</UnifiedPOSDescription>").append("\t<DeviceCategory UPOS=\"Scanner\"/>").append(getCommonStatistics()).toString();
        // m_InstallationDate is appended as it is, so a null field becomes the text "null".
        strEquipMinimum =new StringBuffer(strEquipMinimum).append("\t<Interface>").append("IBM OEM USB").append("</Interface>").append("\t<InstallationDate>").append(m_InstallationDate).append("</InstallationDate></Equipment>").toString();
        // The empty-string branch returns early, while the U_ and M_ branches build the same text
        // and reach the end of the method.
        if (params[0].equals(""))
        {
            params[0] = new StringBuffer(strHead).append(strEquipMinimum).append("</UPOSStat>").toString();
            return;
        } 
        else if (params[0].equals("U_"))
        {
            params[0] = new StringBuffer(strHead).append(strEquipMinimum).append("</UPOSStat>").toString();
        } 
        else if (params[0].equals("M_"))
        {
            params[0] = new StringBuffer(strHead).append(strEquipMinimum).append("</UPOSStat>").toString();
        }
        else
        {
            // Names are split on commas without trimming, so "ModelName, SerialNumber" passes "
            // SerialNumber" with a leading space, which matches no case and yields an empty Value.
            // An empty name between two commas adds nothing. Each name backed by the device costs
            // one more directIO call of at least 2.2 seconds.
            String[] arrParams = params[0].split(",");
            String strEvent = "<Event>";
            for (int i = 0; i < arrParams.length; i++)
            {
                strEvent = new StringBuffer(strEvent).append(retrieveInfo(arrParams[i])).toString();
            }
            strEvent =new StringBuffer(strEvent).append("</Event>").toString();

            params[0] = new StringBuffer(strHead).append(strEvent).append(strEquipMinimum).append("</UPOSStat>").toString();
        }           
    }

    /**
     * After the fixed manufacturer name, each device value is wrapped in its own element from
     * element 0 of the reply array. The array is reset to empty strings before each command, so a
     * command that writes nothing yields an empty element rather than the previous reply, and a
     * JposException is only printed.
     */
    protected String getCommonStatistics()
    {
        String strReturn = "";
        String[] strResult = new String[2];
        String strManufacture = "<ManufacturerName>Solvono Instruments Inc.</ManufacturerName>";
        strReturn = new StringBuffer(strReturn).append(strManufacture).toString();

        //Model Name
        strResult[0] = "";
        strResult[1] = "";
        try
        {
            this.directIO(12, null, strResult);
        } catch (JposException e)
        {
            e.printStackTrace();
        }
        String strModelNumber = new StringBuffer("<ModelName>").append(strResult[0]).append("</ModelName>").toString();
        strReturn = new StringBuffer(strReturn).append(strModelNumber).toString();

        //SerialNumber
        strResult[0] = "";
        strResult[1] = "";
        try
        {
            this.directIO(13, null, strResult);
        } catch (JposException e)
        {
            e.printStackTrace();
        }
        String strSerialNumber = new StringBuffer("<SerialNumber>").append(strResult[0]).append("</SerialNumber>").toString();
        strReturn = new StringBuffer(strReturn).append(strSerialNumber).toString();

        //FirmwareVersion
        strResult[0] = "";
        strResult[1] = "";
        try
        {
            this.directIO(14, null, strResult);
        } catch (JposException e)
        {
            e.printStackTrace();
        }
        String strFirmwareRevision = new StringBuffer("<FirmwareRevision>").append(strResult[0]).append("</FirmwareRevision>").toString();
        strReturn = new StringBuffer(strReturn).append(strFirmwareRevision).toString();

        //mainPCPorardNumber
        strResult[0] = "";
        strResult[1] = "";
        try
        {
            this.directIO(15, null, strResult);
        } catch (JposException e)
        {
            e.printStackTrace();
        }
        String strMainPCBoardNumber = new StringBuffer("<MainPCBoardNumber>").append(strResult[0]).append("</MainPCBoardNumber>").toString();
        strReturn = new StringBuffer(strReturn).append(strMainPCBoardNumber).toString();

        //Scanner status, not added to the output
        strResult[0] = "";
        strResult[1] = "";
        try
        {
            // This call still costs its directIO wait even though the reply is discarded.
            this.directIO(16, null, strResult);
        } catch (JposException e)
        {
            e.printStackTrace();
        }

        //Scanner Identification
        strResult[0] = "";
        strResult[1] = "";
        try
        {
            this.directIO(17, null, strResult);
        } catch (JposException e)
        {
            e.printStackTrace();
        }
        String strScannerIdentification = new StringBuffer("<ScannerIdentification>").append(strResult[0]).append("</ScannerIdentification>").toString();
        strReturn = new StringBuffer(strReturn).append(strScannerIdentification).toString();


        //Device Information
        strResult[0] = "";
        strResult[1] = "";
        try
        {
            this.directIO(21, null, strResult);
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
     * When bit 0x40000 is set, the call returns without doing anything further.
     */
    public void updateStatistics(String statisticsCategory) throws JposException 
    {
        if((m_DeviceStatus & 0x40000)==0)
             throw new JposException(JPOS_E_ILLEGAL, "Update Statistics isn't allowed");        
    }

    
    /**
     * Matches the name without regard to case and returns one Parameter element holding Name and
     * Value. UnifiedPOSVersion gives the raw integer, such as 1008000, not the "1.8" form used in
     * Equipment. Names backed by the device use the same directIO commands as getCommonStatistics,
     * and only here does ScannerStatus report command 16. An unknown name, or a version or
     * description lookup that throws, falls through to an empty Value; an empty name returns an
     * empty string.
     */
    private String retrieveInfo(String name)
    {
        if (!name.equals(""))
        {
            // rs holds the opening tags up to <Value>, and each branch appends its value and the
            // closing tags.
            String rs = new StringBuffer("<Parameter>").append("<Name>").append(name).append("</Name>").append("<Value>").toString(); //create header of string
            if (name.equalsIgnoreCase("UnifiedPOSVersion"))
            {
                try
                {
                    rs = new StringBuffer(rs).append(getDeviceServiceVersion()).append("</Value></Parameter>").toString();                    
                    return rs;
                } catch (JposException e)
                {
                    e.printStackTrace();
                }
            } 
            else if (name.equalsIgnoreCase("UnifiedPOSDescription"))
            {
                try
                {
                    rs = new StringBuffer(rs).append(getDeviceServiceDescription()).append("</Value></Parameter>").toString();
                    return rs;
                } catch (JposException e)
                {
                    e.printStackTrace();
                }
            } 
            else if (name.equalsIgnoreCase("DeviceCategory"))
            {
                rs = new StringBuffer(rs).append("Scanner</Value></Parameter>").toString();
                return rs;
            } 
            else if (name.equalsIgnoreCase("ManufacturerName"))
            {
                rs = new StringBuffer(rs).append("Solvono Instruments Inc.</Value></Parameter>").toString();
                return rs;
            } 
            else if (name.equalsIgnoreCase("ModelName"))
            {
                String[] strModelName = { "", "" };
                try
                {
                    this.directIO(12, null, strModelName);
                } catch (JposException e)
                {
                    e.printStackTrace();
                }
                rs = new StringBuffer(rs).append(strModelName[0]).append("</Value></Parameter>").toString();
                return rs;
            } 
            else if (name.equalsIgnoreCase("SerialNumber"))
            {
                String[] strSerialNum = { "", "" };
                try
                {
                    this.directIO(13, null, strSerialNum);
                } catch (JposException e)
                {
                    e.printStackTrace();
                }
                rs = new StringBuffer(rs).append(strSerialNum[0]).append("</Value></Parameter>").toString();
                return rs;
            } 
            else if (name.equalsIgnoreCase("FirmwareNumber") || name.equalsIgnoreCase("FirmwareRevision"))
            {
                // FirmwareNumber and FirmwareRevision both map to command 14.
                String[] strResult = { "", "" };
                try
                {
                    this.directIO(14, null, strResult);
                } catch (JposException e)
                {
                    e.printStackTrace();
                }
                rs = new StringBuffer(rs).append(strResult[0]).append("</Value></Parameter>").toString();
                return rs;
            } 
            else if (name.equalsIgnoreCase("MainPCBoardNumber"))
            {
                String[] strResult = { "", "" };
                try
                {
                    this.directIO(15, null, strResult);
                } catch (JposException e)
                {
                    e.printStackTrace();
                }
                rs = new StringBuffer(rs).append(strResult[0]).append("</Value></Parameter>").toString();
                return rs;
            }
            else if (name.equalsIgnoreCase("ScannerStatus"))
            {
                String[] strResult = { "", "" };
                try
                {
                    this.directIO(16, null, strResult);
                } catch (JposException e)
                {
                    e.printStackTrace();
                }
                rs = new StringBuffer(rs).append(strResult[0]).append("</Value></Parameter>").toString();
                return rs;
            }
            else if (name.equalsIgnoreCase("ScannerIdentification"))
            {
                String[] strResult = { "", "" };
                try
                {
                    this.directIO(17, null, strResult);
                } catch (JposException e)
                {
                    e.printStackTrace();
                }
                rs = new StringBuffer(rs).append(strResult[0]).append("</Value></Parameter>").toString();
                return rs;
            }
            else if (name.equalsIgnoreCase("DeviceInformation"))
            {
                String[] strResult = { "", "" };
                try
                {
                    this.directIO(21, null, strResult);
                } catch (JposException e)
                {
                    e.printStackTrace();
                }
                rs = new StringBuffer(rs).append(strResult[0]).append("</Value></Parameter>").toString();
                return rs;
            } 
            else if (name.equalsIgnoreCase("Interface"))
            {
                rs = new StringBuffer(rs).append("IBM OEM USB</Value></Parameter>").toString();
                return rs;
            } 
            else if (name.equalsIgnoreCase("InstallationDate"))
            {
                rs = new StringBuffer(rs).append(this.m_InstallationDate).append("</Value></Parameter>").toString();
                return rs;
            } 
            else if (name.equalsIgnoreCase("HasScale"))
            {
                // Bit 0x10000 of m_DeviceStatus is reported as the text True or False.
                rs = new StringBuffer(rs).append((m_DeviceStatus & 0x10000) != 0 ? "True" : "False").append("</Value></Parameter>").toString();
                return rs;
            }
            return new StringBuffer(rs).append("</Value></Parameter>").toString();
        }
        return "";
    }
}
