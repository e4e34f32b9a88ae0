/*
 * Declares three native calls that share one parameter list: a programmer name, port type, baud
 * rate, data bits, parity, stop bits, a force flag and a file path. Each returns an int status
 * whose meaning is set in native code. The static block loads the JScannerConfigUtilityWrapper
 * library when the class is first initialized, so a missing library fails with
 * UnsatisfiedLinkError there, before any call can run.
 */
package com.solvono.javapos.scannerconfigutility;

/*
 * Supports for scanner config utility. 
 */
public class ScannerConfigUtility 
{    
    static
    {
        System.loadLibrary( "JScannerConfigUtilityWrapper");
    }
    
    public native int UploadConfigFile( String strProgrammerName, 
                                        int iPortType,
                                        int iBaudRate,
                                        int iDataBit,
                                        int iParity,
                                        int iStopBit,
                                        int iForce,
                                        String strPath);
    
    public native int DownloadConfigFile( String strProgrammerName, 
            int iPortType,
            int iBaudRate,
            int iDataBit,
            int iParity,
            int iStopBit,
            int iForce,
            String strPath);
    
    public native int FlashScannerFile( String strProgrammerName, 
            int iPortType,
            int iBaudRate,
            int iDataBit,
            int iParity,
            int iStopBit,
            int iForce,
            String strPath);
    
}
