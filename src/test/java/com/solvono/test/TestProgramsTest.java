package com.solvono.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.solvono.javapos.PtyPair;
import com.solvono.javapos.serial.SerialPortFactory;

public class TestProgramsTest
{
	private static final StringBuffer printed = new StringBuffer();

	@BeforeClass
	public static void capture()
	{
		System.setOut(new PrintStream(new OutputStream()
		{
			public void write(int b)
			{
				printed.append((char) b);
			}
		}, true));
	}

	private static boolean waitPrinted(String text) throws InterruptedException
	{
		for (int i = 0; i < 50 && printed.indexOf(text) < 0; i++)
			Thread.sleep(100);
		return printed.indexOf(text) >= 0;
	}

	@Test
	public void testCommClsPrintsCom1Chunks() throws Exception
	{
		printed.setLength(0);
		TestCommCls.main(new String[0]);
		assertEquals("Serial port does not exist.\n", printed.toString());
		try (PtyPair com1 = new PtyPair("/dev/COM1"))
		{
			TestCommCls.main(new String[0]);
			com1.write("hello");
			assertTrue(waitPrinted("hello\nInterval\n"));
		}
	}

	@Test
	public void testUsbPrintsCodesOrFailsToOpen() throws Exception
	{
		printed.setLength(0);
		TestUSB.main(new String[0]);
		assertTrue(printed.toString().startsWith("Failed to open the device!"));
		try (PtyPair hid = new PtyPair(System.getenv("METRO_HID_DEVICE")))
		{
			Thread reader = new Thread(() -> TestUSB.main(new String[0]));
			reader.setDaemon(true);
			reader.start();
			assertTrue(waitPrinted("Successfully open the device!"));
			hid.write("12");
			assertTrue(waitPrinted("49  50  \n"));
		}
	}

	@Test
	public void testScannerConfigUtilityPrintsTheCodeForAMissingFile()
	{
		printed.setLength(0);
		TestScannerConfigUtility.main(new String[0]);
		assertEquals("2\n", printed.toString());
	}

	@Test
	public void testStringPrintsYiger()
	{
		printed.setLength(0);
		TestString.main(new String[0]);
		assertEquals("yiger\n", printed.toString());
	}

	@Test
	public void serialPortNamesCanBeOpenedByName() throws Exception
	{
		for (String name : new SerialPortFactory().getAllSerialPorts())
			javax.comm.CommPortIdentifier.getPortIdentifier(name);
	}
}
