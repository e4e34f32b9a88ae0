package com.solvono.javapos.so;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.solvono.javapos.PtyPair;
import com.solvono.javapos.ScanRecorder;

import jpos.JposConst;
import jpos.JposException;
import jpos.Scanner;

public class RS232ScannerTest
{
	private ScanRecorder scans;

	private Scanner openScanner(PtyPair pty, String hasScale) throws Exception
	{
		PtyPair.setProperty("MetroScanRS232v110", "portName", pty.device);
		PtyPair.setProperty("MetroScanRS232v110", "HasScale", hasScale);
		Scanner scanner = new Scanner();
		scans = new ScanRecorder(scanner);
		scanner.open("MetroScanRS232v110");
		scanner.claim(1000);
		assertTrue(scanner.getClaimed());
		assertTrue(pty.waitFor(JPosCommands.RS232_SCANNER_DISABLE));
		scanner.setDecodeData(true);
		return scanner;
	}

	@Test
	public void scanFramesBecomeDataEventsThroughJposScanner() throws Exception
	{
		try (PtyPair pty = new PtyPair())
		{
			Scanner scanner = openScanner(pty, "0");
			scanner.setDeviceEnabled(true);
			assertTrue(pty.waitFor(JPosCommands.RS232_SCANNER_ENABLE));
			scanner.setDataEventEnabled(true);
			// two frames in one write, one split across writes, and one too short to be a scan
			pty.write("\u0002a12345\u0003\u0002c987\u0003\u0002b1\u0003\u0002b55");
			pty.write("5\u0003");
			assertEquals(List.of("12345|12345|107", "987|987|101", "555|555|108"), scans.await(3));
			assertTrue(pty.waitFor(JPosCommands.ScannerAck));
			scanner.setDeviceEnabled(false);
			assertTrue(pty.waitFor(JPosCommands.RS232_SCANNER_DISABLE));
			scanner.release();
			// release frees the port for another program
			javax.comm.SerialPort port = (javax.comm.SerialPort) javax.comm.CommPortIdentifier.getPortIdentifier(pty.device).open("test", 500);
			port.close();
			scanner.close();
		}
	}

	@Test
	public void scaleFramesAndInputRules() throws Exception
	{
		try (PtyPair pty = new PtyPair())
		{
			Scanner scanner = openScanner(pty, "1");
			scanner.setDeviceEnabled(true);
			assertTrue(pty.waitFor(JPosCommands.ScannerEnable));
			// with DataEventEnabled off, frames wait in the queue and count as DataCount
			pty.write("\u00f3a\u000012345\u00f1\u00f3c\u0000987\u00f1");
			Thread.sleep(500);
			assertEquals(2, scanner.getDataCount());
			scanner.clearInput();
			assertEquals(0, scanner.getDataCount());
			scanner.setAutoDisable(true);
			scanner.setDataEventEnabled(true);
			pty.write("\u00f3a\u000012345\u00f1");
			assertEquals(List.of("12345|12345|107"), scans.await(1));
			assertTrue(pty.waitFor(JPosCommands.ScannerDisable));
			for (int i = 0; i < 20 && scanner.getDeviceEnabled(); i++)
				Thread.sleep(50);
			assertFalse(scanner.getDeviceEnabled());
			// enabled again, it scans again
			scanner.setDeviceEnabled(true);
			pty.write("\u00f3c\u0000987\u00f1");
			assertEquals(List.of("12345|12345|107", "987|987|101"), scans.await(2));
			scanner.close();
		}
	}

	@Test
	public void claimFailsWhenThePortDoesNotOpen() throws Exception
	{
		PtyPair.setProperty("MetroScanRS232v110", "portName", "/dev/no-such-port");
		Scanner scanner = new Scanner();
		scanner.open("MetroScanRS232v110");
		try
		{
			scanner.claim(1000);
			fail();
		}
		catch (JposException e)
		{
			assertEquals(JposConst.JPOS_E_NOHARDWARE, e.getErrorCode());
		}
		assertFalse(scanner.getClaimed());
		scanner.close();
	}

	@Test
	public void pairsSharingAStartByte() throws Exception
	{
		List<String> packets = new ArrayList<>();
		PortInfo portInfo = new PortInfo();
		portInfo.AddDevice(0x02, 0x03, data -> packets.add(new String(data)));
		portInfo.AddDevice(0x02, 0x04, data -> packets.add("other"));
		portInfo.RemoveDevice(0x02, 0x04);
		portInfo.NewData("\u0002a1\u0003".getBytes());
		assertEquals(List.of("\u0002a1\u0003"), packets);
	}

	@Test
	public void clearInputPropertiesResetsTheScan() throws Exception
	{
		try (PtyPair pty = new PtyPair())
		{
			Scanner scanner = openScanner(pty, "0");
			scanner.setDeviceEnabled(true);
			scanner.setDataEventEnabled(true);
			pty.write("\u0002a12345\u0003");
			scans.await(1);
			scanner.clearInputProperties();
			assertArrayEquals(new byte[0], scanner.getScanData());
			assertArrayEquals(new byte[0], scanner.getScanDataLabel());
			assertEquals(0, scanner.getScanDataType());
			scanner.close();
		}
	}
}
