package com.solvono.javapos.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.solvono.javapos.PtyPair;
import com.solvono.javapos.ScanRecorder;

import jpos.Scanner;

/**
 * The HID node is the pseudo-terminal that METRO_HID_DEVICE names (set by the build).
 */
public class FullSpeedUSBScannerTest
{
	// length 13 in byte 1, label from byte 5, then code 0, subcode 14, source 11
	static final String REPORT = "\u0000\r\u0000\u0000\u000012345\u0000\u000e\u000b";

	@Test
	public void reportsBecomeDataEventsAcrossReplug() throws Exception
	{
		String node = System.getenv("METRO_HID_DEVICE");
		try (PtyPair pty = new PtyPair(node))
		{
			Scanner scanner = new Scanner();
			ScanRecorder scans = new ScanRecorder(scanner);
			scanner.open("MetroScanFUSBv19");
			scanner.claim(1000);
			assertTrue(pty.waitFor(new String(JPosCommands.IOU_SCANNER_DISABLE).getBytes("ISO-8859-1")));
			scanner.setDeviceEnabled(true);
			assertTrue(pty.waitFor(new String(JPosCommands.IOU_SCANNER_ENABLE).getBytes("ISO-8859-1")));
			scanner.setDataEventEnabled(true);
			pty.write(REPORT);
			assertEquals(List.of("12345|12345|107"), scans.await(1));
			// a label that ends two bytes before the packet's end
			pty.write("\u0000\r\u0000\u0000\u0000123456\u0000\u000e");
			assertEquals(List.of("12345|12345|107", "123456|123456|501"), scans.await(2));
			// a remote-management label in two packets, the second of control characters only
			pty.write("\u0000\u000e\u0000\u0000\u0000MTLGxy\u0001.\u000b");
			Thread.sleep(300);
			pty.write("\u0000\u000e\u0000\u0000\u0000\u0001\u0001\u0001\u0001\u0001\u0001\u0000.\u000b");
			Thread.sleep(300);
			pty.write(REPORT);
			assertEquals(List.of("12345|12345|107", "123456|123456|501", "12345|12345|107"), scans.await(3));
			// unplug and replug: the monitor closes and reopens the device
			pty.stop();
			Thread.sleep(1000);
			pty.start();
			Thread.sleep(6000);
			pty.write(REPORT);
			assertEquals(List.of("12345|12345|107", "123456|123456|501", "12345|12345|107", "12345|12345|107"), scans.await(4));
			scanner.close();
		}
	}
}
