package com.solvono.javapos.so;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

import com.solvono.javapos.PtyPair;
import com.solvono.javapos.ScanRecorder;

import jpos.Scanner;

public class POSUSBScannerTest
{
	@Test
	public void framesBecomeDataEventsAndDebugLogs() throws Exception
	{
		try (PtyPair pty = new PtyPair())
		{
			PtyPair.setProperty("MetroScanPOSUSBForLinux110", "portName", pty.device);
			PtyPair.setProperty("MetroScanPOSUSBForLinux110", "Debug", "1");
			Scanner scanner = new Scanner();
			ScanRecorder scans = new ScanRecorder(scanner);
			scanner.open("MetroScanPOSUSBForLinux110");
			scanner.claim(1000);
			scanner.setDecodeData(true);
			scanner.setDeviceEnabled(true);
			scanner.setDataEventEnabled(true);
			pty.write("\u0002a12345\u0003\u0002c98");
			pty.write("7\u0003");
			assertEquals(List.of("12345|12345|107", "987|987|101"), scans.await(2));
			scanner.clearInputProperties();
			assertArrayEquals(new byte[0], scanner.getScanData());
			assertEquals(0, scanner.getScanDataType());
			scanner.close();
		}
		assertTrue(new String(Files.readAllBytes(Paths.get(System.getProperty("user.dir"), "log.txt")))
				.contains("MetroScanPOSUSBForLinux17: Open the device!"));
	}
}
