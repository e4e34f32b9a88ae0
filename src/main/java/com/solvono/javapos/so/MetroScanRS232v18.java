/*
 * Scanner service for UnifiedPOS 1.8 that adds statistics reporting to the 1.7 serial service. It
 * reports itself as statistics-capable and answers retrieveStatistics with a UPOSStat XML
 * document. Resetting and updating statistics do nothing. Every retrieveStatistics call builds an
 * Equipment block from the version, the description, getCommonStatistics and the m_Interface and
 * m_InstallationDate fields. For a list of parameter names it also adds an Event block filled by
 * retrieveInfo. Device-specific values come from directIO commands on this same object, each read
 * from element 0 of a two-element result array.
 */
package com.solvono.javapos.so;

import jpos.JposException;
import jpos.ScannerConst;
import jpos.services.ScannerService18;

/**
 * The statistics code calls the version and description getters through dynamic dispatch, so a
 * subclass that overrides them reports its own values in the XML.
 */
public class MetroScanRS232v18 extends MetroScanRS232v17 implements ScannerService18, ScannerConst
{
    // ------------------------------------------------------------------------
    // DeviceService18
    // ------------------------------------------------------------------------
    
    // Returns the description of the Service Object.
    public String getDeviceServiceDescription() throws JposException { return SOInfo.Service_Description_v18; }

    // Defines a release version number of the Service Object.
    public int getDeviceServiceVersion() throws JposException { return SOInfo.Scanner_Version_v18; }
    
    // Defines whether or not a service supports statistics reporting.
    public boolean getCapStatisticsReporting() throws JposException { return true; }

    // Defines whether or not the service supports updating the device's statistics.
    public boolean getCapUpdateStatistics() throws JposException { return true; }

    // Resetting statistics does nothing.
    public void resetStatistics(String statisticsBuffer) throws JposException
    {
    }
 
    // Retrieves the current values of the specified statistic(s).
    // This method shall not reset any statistics.
    // The resulting XML is saved to the buffer parameter.
    public void retrieveStatistics(String[] statisticsBuffer) throws JposException
    {
    	// Shared header for every reply; the UPOSStat root is left open here and each branch
    	// closes it after its content.
    	String strHead = "<?xml version=\"1.0\"?> " +
    					 "<UPOSStat version=\"1.10.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
    					 "xmlns=\"http://www.nrf-arts.org/IXRetail/namespace/\" " +
    					 "xsi:schemaLocation=\"http://www.nrf-arts.org/IXRetail/namespace/ UPOSStat.xsd\">";
    	// The version is split into major = v/1000000 and minor = (v-1000000)/1000, so 1008000
    	// gives 1 and 8, written "1.8", and a 1.9 subclass returning 1009000 gives "1.9". Integer
    	// division drops the build part.
    	String strEquipMinimum = 
    		new StringBuffer( "<Equipment>" +
    							"\t<UnifiedPOSVersion>").append(this.getDeviceServiceVersion()/1000000 ).append(".").append( (this.getDeviceServiceVersion()-1000000)/1000).append("</UnifiedPOSVersion>").append(
    		  					"\t<UnifiedPOSDescription>").append( this.getDeviceServiceDescription()).append("</UnifiedPOSDescription>").append(
    		  					"\t<DeviceCategory UPOS=\"Scanner\"/>").append(
    							getCommonStatistics()).toString();

    	// Interface and installation date come after the common device fields, and this step
    	// closes the Equipment element.
    	strEquipMinimum = (new StringBuffer( strEquipMinimum )).append( "\t<Interface>").append( m_Interface).append("</Interface>").append(
    		  					"\t<InstallationDate>").append( m_InstallationDate).append("</InstallationDate>" +
    							"</Equipment>" ).toString();

    	// An empty string and the "U_" and "M_" requests all get only the Equipment block. equals
    	// is called on element 0, so that element must not be null.
    	if( statisticsBuffer[0].equals("")) 
    	{
    		statisticsBuffer[0] = new StringBuffer( strHead).append(strEquipMinimum).append("</UPOSStat>").toString();
    		return;
    	}
    	if( statisticsBuffer[0].equals("U_"))
    	{
    		statisticsBuffer[0] = new StringBuffer( strHead).append(strEquipMinimum).append("</UPOSStat>").toString();
    		return;
    	}
    	if( statisticsBuffer[0].equals("M_"))
    	{
    		statisticsBuffer[0] = new StringBuffer( strHead).append(strEquipMinimum).append("</UPOSStat>").toString();
    		return;
    	}

       	// Any other value is split on commas and the names are not trimmed, so "SerialNumber,
       	// HasScale" yields " HasScale", which matches no branch in retrieveInfo and gets an empty
       	// Value.
       	String[] arrParams = statisticsBuffer[0].split(",");
       	String strEvent = "<Event>";
        // Each name yields one Parameter element in request order, and a repeated name is reported
        // again.
        for ( int i=0; i<arrParams.length;i++)
        {
        	strEvent = (new StringBuffer( strEvent )).append(retrieveInfo( arrParams[i] )).toString();
        }
        strEvent = (new StringBuffer( strEvent )).append("</Event>").toString();
        // The Event element is placed before Equipment inside UPOSStat.
        statisticsBuffer[0] = new StringBuffer( strHead).append(strEvent).append(strEquipMinimum).append("</UPOSStat>").toString();
        
    }


    /**
     * Builds the device-specific part of the Equipment block: a fixed manufacturer element, then
     * one element per directIO query. Each failed query is printed and swallowed, so the report is
     * still produced with that element empty.
     */
    protected String getCommonStatistics()
    {
    	String strReturn ="";
    	// One result array is reused for every query, and only element 0 is ever read.
    	String[] strResult = new String[2];

        String strManufacture = 	"<ManufacturerName>Scanco Devices Corp.</ManufacturerName>";
    	strReturn = (new StringBuffer( strReturn )).append(strManufacture).toString();

        // Both slots are cleared before each call, so a failed or silent command leaves an empty
        // element instead of the previous command's value.
        strResult[0] = "";
        strResult[1] = "";
        try{ this.directIO(12, null, strResult);}catch(JposException e){e.printStackTrace();}
        String strModelNumber = 	new StringBuffer( "<ModelName>").append(strResult[0]).append("</ModelName>").toString();
    	strReturn = (new StringBuffer( strReturn )).append(strModelNumber).toString();

        strResult[0] = "";
        strResult[1] = "";
        // The same pattern follows: command 13 fills SerialNumber, 14 fills FirmwareRevision and
        // 15 fills MainPCBoardNumber.
        try{ this.directIO(13, null, strResult);}catch(JposException e){e.printStackTrace();}
        String strSerialNumber = 	new StringBuffer( "<SerialNumber>").append(strResult[0]).append("</SerialNumber>").toString();
        strReturn = (new StringBuffer( strReturn )).append(strSerialNumber).toString();
        
        strResult[0] = "";
        strResult[1] = "";
        try{ this.directIO(14, null, strResult);}catch(JposException e){e.printStackTrace();}
        String strFirmwareRevision = 	new StringBuffer( "<FirmwareRevision>").append(strResult[0]).append("</FirmwareRevision>").toString();
        strReturn = (new StringBuffer( strReturn )).append(strFirmwareRevision).toString();

        strResult[0] = "";
        strResult[1] = "";
        try{ this.directIO(15, null, strResult);}catch(JposException e){e.printStackTrace();}
        String strMainPCBoardNumber = new StringBuffer( "<MainPCBoardNumber>").append(strResult[0]).append("</MainPCBoardNumber>").toString();
        strReturn = (new StringBuffer( strReturn )).append(strMainPCBoardNumber).toString();

        // Scanner status is queried but not added to the report
        strResult[0] = "";
        strResult[1] = "";
        try{ this.directIO(16, null, strResult);}catch(JposException e){e.printStackTrace();}

        strResult[0] = "";
        strResult[1] = "";
        // Command 17 fills ScannerIdentification and command 21 fills DeviceInformation. The order
        // of the calls fixes the element order in the XML.
        try{ this.directIO(17, null, strResult);}catch(JposException e){e.printStackTrace();}
        String strScannerIdentification = new StringBuffer( "<ScannerIdentification>").append(strResult[0]).append("</ScannerIdentification>").toString();
        strReturn = (new StringBuffer( strReturn )).append(strScannerIdentification).toString();

        strResult[0] = "";
        strResult[1] = "";
        try{ this.directIO(21, null, strResult);}catch(JposException e){e.printStackTrace();}
        String strDeviceInformation = new StringBuffer( "<DeviceInformation>").append(strResult[0]).append("</DeviceInformation>").toString();
        strReturn = (new StringBuffer( strReturn )).append(strDeviceInformation).toString();

        // The elements are joined with no separators, and the caller inserts the result right
        // after DeviceCategory.
        return strReturn;
    }


    // Updating statistics does nothing.
    public void updateStatistics(String statisticsBuffer) throws JposException
    {
    }

    /**
     * Returns one Parameter element for a statistic name, matched case-insensitively. Values come
     * from the service getters, fixed text, directIO queries or m_DeviceStatus bits, and an
     * unknown name gets an empty Value.
     */
    private String retrieveInfo( String parameterName )
    {
        // The opening tags up to Value are built once; each branch appends its value and then
        // closes Value and Parameter.
        String rs = new StringBuffer( "<Parameter><Name>").append(parameterName).append("</Name>").append("<Value>").toString();

        if( parameterName.equalsIgnoreCase("UnifiedPOSVersion"))
        {
        	// Writes the raw version number, such as 1008000, rather than the dotted form used in
        	// the Equipment block. If the getter throws, control leaves the chain and reaches the
        	// final return with an empty Value.
        	try{
				rs = new StringBuffer( rs ).append( getDeviceServiceVersion()).append("</Value></Parameter>").toString();
	        	return rs; 	
			} catch (JposException e) { e.printStackTrace(); }
        }

        else if( parameterName.equalsIgnoreCase("UnifiedPOSDescription"))
        {
        	try 
        	{
				rs = new StringBuffer( rs ).append( getDeviceServiceDescription()).append("</Value></Parameter>").toString();
	        	return rs; 	
			} catch (JposException e) { e.printStackTrace(); }
        }

        else if( parameterName.equalsIgnoreCase("DeviceCategory"))
        {
        	rs = new StringBuffer( rs ).append( "Scanner</Value></Parameter>").toString();
        	return rs; 	
        }

        else if( parameterName.equalsIgnoreCase("ManufacturerName"))
        {
        	rs = new StringBuffer( rs ).append( "Scanco Corp</Value></Parameter>").toString();
        	return rs; 	
        }

        else if( parameterName.equalsIgnoreCase("ModelName"))
        {
            // Each directIO branch uses a fresh two-slot array that starts empty, so a failed call
            // yields an empty Value.
            String[] strModelName = { "", "" };
            try	{ this.directIO( 12, null, strModelName);} catch( JposException e) { e.printStackTrace(); }
        	rs = new StringBuffer( rs ).append( strModelName[0] ).append("</Value></Parameter>").toString();
        	return rs; 	
        }

        else if( parameterName.equalsIgnoreCase("SerialNumber"))
        {
            String[] strSerialNum= { "", "" };
            try	{ this.directIO( 13, null, strSerialNum);} catch( JposException e) { e.printStackTrace(); }
        	rs = new StringBuffer( rs ).append( strSerialNum[0] ).append("</Value></Parameter>").toString();
        	return rs; 	
        }

        else if( parameterName.equalsIgnoreCase("FirmwareNumber") || parameterName.equalsIgnoreCase("FirmwareRevision"))
        {
            // The request name is FirmwareNumber, or FirmwareRevision as the Equipment block calls
            // the same command-14 value.
            String[] strResult= { "", "" };
            try	{ this.directIO( 14, null, strResult);} catch( JposException e) {e.printStackTrace(); }
        	rs = new StringBuffer( rs ).append( strResult[0] ).append("</Value></Parameter>").toString();
        	return rs; 	
        }

        else if( parameterName.equalsIgnoreCase("MainPCBoardNumber"))
        {
            String[] strResult= { "", "" };
            try	{ this.directIO( 15, null, strResult);} catch( JposException e) { e.printStackTrace(); }
        	rs = new StringBuffer( rs ).append( strResult[0] ).append("</Value></Parameter>").toString();
        	return rs; 	
        }

        else if( parameterName.equalsIgnoreCase("ScannerStatus"))
        {
            // Command 16 is reported here when ScannerStatus is asked for by name, although the
            // Equipment block leaves it out.
            String[] strResult= { "", "" };
            try	{ this.directIO( 16, null, strResult);} catch( JposException e) { e.printStackTrace(); }
        	rs = new StringBuffer( rs ).append( strResult[0] ).append("</Value></Parameter>").toString();
        	return rs; 	
        }

        else if( parameterName.equalsIgnoreCase("ScannerIdentification"))
        {
            String[] strResult= { "", "" };
            try	{ this.directIO( 17, null, strResult);} catch( JposException e) { e.printStackTrace(); }
        	rs = new StringBuffer( rs ).append( strResult[0] ).append("</Value></Parameter>").toString();
        	return rs; 	
        }

        else if( parameterName.equalsIgnoreCase("DeviceInformation"))
        {
            String[] strResult= { "", "" };
            try	{ this.directIO( 21, null, strResult);} catch( JposException e) { e.printStackTrace(); }
        	rs = new StringBuffer( rs ).append( strResult[0] ).append("</Value></Parameter>").toString();
        	return rs; 	
        }

        else if( parameterName.equalsIgnoreCase("Interface"))
        {
        	// Interface and InstallationDate read the same fields as the Equipment block, so both
        	// places show the same text.
        	rs = new StringBuffer( rs ).append( m_Interface ).append("</Value></Parameter>").toString();
        	return rs; 	
        }

        else if( parameterName.equalsIgnoreCase("InstallationDate"))
        {
        	rs = new StringBuffer( rs ).append( m_InstallationDate ).append("</Value></Parameter>").toString();
        	return rs; 	
        }

        else if( parameterName.equalsIgnoreCase("HasScale"))
        {
        	// 0x10000: scale attached
        	rs = new StringBuffer( rs ).append( (m_DeviceStatus & 0x10000) != 0  ? "True" : "False").append("</Value></Parameter>").toString();
        	return rs; 	
        }

    	// Reached for unknown names and when the version or description getter throws; the name is
    	// echoed with an empty Value.
    	return new StringBuffer( rs ).append( "</Value></Parameter>").toString();
    }


}
