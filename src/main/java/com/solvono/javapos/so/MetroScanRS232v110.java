/*
 * Extends the RS232 scanner service to the JavaPOS 1.10 scanner interface, reporting the 1.10
 * description and version and passing statistics requests to the parent.
 */
package com.solvono.javapos.so;

import jpos.JposException;
import jpos.ScannerConst;
import jpos.services.ScannerService110;

public class MetroScanRS232v110 extends MetroScanRS232v19 implements ScannerService110, ScannerConst
{
	//
	// ScannerService110 Properties
	//
	public  String getDeviceServiceDescription() throws JposException
	{
		return "Solvono JPOS Service Object v1.10, ?2007 Solvono Instruments";
	}

	public  int getDeviceServiceVersion() throws JposException
	{
		return Scanner_Version_v110;
	}

	public  void clearInputProperties() throws JposException
	{
		// Resets the three scan fields to the same empty values open sets, so the getters return
		// empty arrays and type 0.
		m_ScanData = new byte[0];
		m_ScanDataLabel = new byte[0];
		m_ScanDataType = 0;
	}

	public  void retrieveStatistics(String[] statisticsBuffer) throws JposException
	{
		super.retrieveStatistics(statisticsBuffer);
	}
}
