/*
 * Implements the JavaPOS 1.10 scanner interface on top of its parent service. It reports its own
 * description and version, resets the last scan's data, label and type to empty arrays and zero
 * when input properties are cleared, and passes statistics requests to the parent unchanged.
 */
package com.solvono.javapos.so;

import jpos.JposException;
import jpos.ScannerConst;
import jpos.services.ScannerService110;

public class MetroScanPOSUSBForLinux110 extends MetroScanPOSUSBForLinux19
implements ScannerService110, ScannerConst
{

  public String getDeviceServiceDescription ()
    throws JposException
  {
    return "Solvono JPOS Service Object v1.10, ?2007 Solvono Instruments";
  }

  public int getDeviceServiceVersion ()
    throws JposException
  {
    return Scanner_Version_v110;
  }

  @Override
public void clearInputProperties ()
    throws JposException
  {
    m_ScanData = new byte[0];
    m_ScanDataLabel = new byte[0];
    m_ScanDataType = 0;
  }

  public void retrieveStatistics (String[] arrStatistics)
    throws JposException
  {
    super.retrieveStatistics(arrStatistics);
  }
}
