package com.solvono.javapos.so;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.solvono.javapos.PtyPair;

import jpos.Scanner;

public class POSUSBScannerTest
{
	@Test
	public void framesBecomeDataEventsAndDebugLogs() throws Exception
	{
		List<String> scans = new ArrayList<>();
		try (PtyPair pty = new PtyPair())
		{
			PtyPair.setProperty("MetroScanPOSUSBForLinux110", "portName", pty.device);
			PtyPair.setProperty("MetroScanPOSUSBForLinux110", "Debug", "1");
			Scanner scanner = new Scanner();
			scanner.addDataListener(e -> {
				try
				{
					synchronized (scans)
					{
						scans.add(new String(scanner.getScanData()) + "|" + scanner.getScanDataType());
						scans.notifyAll();
					}
					scanner.setDataEventEnabled(true);
				}
				catch (Exception ex)
				{
					throw new RuntimeException(ex);
				}
			});
			scanner.open("MetroScanPOSUSBForLinux110");
			scanner.claim(1000);
			scanner.setDecodeData(true);
			scanner.setDeviceEnabled(true);
			scanner.setDataEventEnabled(true);
			pty.write("\u0002a12345\u0003\u0002c98");
			pty.write("7\u0003");
			synchronized (scans)
			{
				for (int i = 0; i < 50 && scans.size() < 2; i++)
					scans.wait(100);
			}
			assertEquals(List.of("12345|107", "987|101"), scans);
			scanner.clearInputProperties();
			assertArrayEquals(new byte[0], scanner.getScanData());
			assertEquals(0, scanner.getScanDataType());
			scanner.close();
		}
		assertTrue(new String(Files.readAllBytes(Paths.get(System.getProperty("user.dir"), "log.txt")))
				.contains("MetroScanPOSUSBForLinux17: Open the device!"));
	}
}
