/*
 * Calls ScannerConfigUtility.FlashScannerFile with a hex file, numeric settings and a log path,
 * and prints the returned code.
 */
package com.solvono.test;

import com.solvono.javapos.scannerconfigutility.ScannerConfigUtility;

public class TestScannerConfigUtility {
	public static void main(String[] args){
		ScannerConfigUtility scu=new ScannerConfigUtility();
		int iReturnCode=scu.FlashScannerFile("c:\\p15649.hex", 3,0,1,
				0,0,0,"c:\\aa.log");
		System.out.println(iReturnCode);
	}
}
