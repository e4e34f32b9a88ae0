/*
 * Runs the small console programs and compares what they print with the expected text. The single
 * Printed recorder captures that output for every test in the class. PtyPair pseudo-terminals act
 * as /dev/COM1 and the HID node, so each program gets both a missing device and a present one.
 * Each test clears the recorder first, so text printed by an earlier test cannot satisfy its
 * checks.
 */
package com.solvono.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.solvono.javapos.Printed;
import com.solvono.javapos.PtyPair;
import com.solvono.javapos.serial.SerialPortFactory;

public class TestProgramsTest
{
	private static final Printed printed = new Printed(5);

	@Test
	public void testCommClsPrintsCom1Chunks() throws Exception
	{
		printed.clear();
		// This call is made before /dev/COM1 exists, so the program only reports that the port is
		// missing.
		TestCommCls.main(new String[0]);
		assertEquals("Serial port does not exist.\n", printed.toString());
		try (PtyPair com1 = new PtyPair("/dev/COM1"))
		{
			TestCommCls.main(new String[0]);
			com1.write("hello");
			assertTrue(printed.waitFor("hello\nInterval\n"));
		}
	}

	@Test
	public void testUsbPrintsCodesOrFailsToOpen() throws Exception
	{
		printed.clear();
		TestUSB.main(new String[0]);
		assertTrue(printed.toString().startsWith("Failed to open the device!"));
		try (PtyPair hid = new PtyPair(System.getenv("METRO_HID_DEVICE")))
		{
			// TestUSB keeps reading after it opens the device, so it runs on a daemon thread that
			// cannot keep the JVM alive after the test.
			Thread reader = new Thread(() -> TestUSB.main(new String[0]));
			reader.setDaemon(true);
			reader.start();
			assertTrue(printed.waitFor("Successfully open the device!"));
			hid.write("12");
			// The bytes of "12" are printed as their ASCII codes, 49 and 50, each followed by two
			// spaces.
			assertTrue(printed.waitFor("49  50  \n"));
		}
	}

	@Test
	public void testScannerConfigUtilityPrintsTheCodeForAMissingFile()
	{
		printed.clear();
		TestScannerConfigUtility.main(new String[0]);
		assertEquals("2\n", printed.toString());
	}

	@Test
	public void testStringPrintsYiger()
	{
		printed.clear();
		TestString.main(new String[0]);
		assertEquals("yiger\n", printed.toString());
	}

	@Test
	public void serialPortNamesCanBeOpenedByName() throws Exception
	{
		// The loop passes if every name the factory lists resolves without NoSuchPortException; it
		// checks nothing else.
		for (String name : new SerialPortFactory().getAllSerialPorts())
			javax.comm.CommPortIdentifier.getPortIdentifier(name);
	}
}
