/*
 * Drives the Scanner control against a pseudo-terminal whose far end answers SOH 'D' requests from
 * ANSWERS, for the RS232, POS USB and full-speed USB logical names. The RS232 and POS USB tests
 * point the jpos.xml entry's portName at the pty device. The full-speed test has PtyPair link its
 * device at the path given in METRO_HID_DEVICE. Each test claims, then checks directIO statuses
 * and texts and the retrieveStatistics XML.
 */
package com.solvono.javapos.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import com.solvono.javapos.PtyPair;

import jpos.Scanner;

/**
 * The scanner stand-in at the other end of the pseudo-terminal answers the directIO requests.
 */
public class DirectIOTest
{
	/**
	 * Keys are command numbers. 18 maps to an empty text, so its reply is just SOH 'D' command
	 * ETX; 28 is absent, so it gets no reply at all.
	 */
	static final Map<Integer, String> ANSWERS = Map.of(11, "Solvono", 12, "MS9520", 13, "SN42", 14, "FW7",
			15, "PCB3", 16, "READY", 17, "ID9", 18, "", 21, "INFO");

	private Scanner claim(String logicalName, PtyPair pty) throws Exception
	{
		pty.answers = ANSWERS;
		Scanner scanner = new Scanner();
		scanner.open(logicalName);
		scanner.claim(1000);
		return scanner;
	}

	private void assertModelNumberAndStatistics(Scanner scanner, String version) throws Exception
	{
		// values[0] receives the status and text[0] the reply text.
		int[] values = new int[1];
		String[] text = new String[1];
		scanner.directIO(12, values, text);
		assertEquals(0, values[0]);
		assertEquals("MS9520", text[0]);
		// The names asked for come in the one element and the XML report replaces it.
		String[] statistics = { "ModelName,HasScale" };
		scanner.retrieveStatistics(statistics);
		assertTrue(statistics[0], statistics[0].contains("<Event><Parameter><Name>ModelName</Name><Value>MS9520</Value></Parameter>"
				+ "<Parameter><Name>HasScale</Name><Value>False</Value></Parameter></Event>"));
		// The version depends on the service: "1.10" for RS232 and POS USB, "1.9" for full-speed
		// USB.
		assertTrue(statistics[0], statistics[0].contains("<UnifiedPOSVersion>" + version + "</UnifiedPOSVersion>"));
		// the report is well-formed XML
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(statistics[0])));
		// Serial number and firmware match the answers to commands 13 and 14.
		assertTrue(statistics[0], statistics[0].contains("<ModelName>MS9520</ModelName><SerialNumber>SN42</SerialNumber>"
				+ "<FirmwareRevision>FW7</FirmwareRevision>"));
	}

	@Test
	public void rs232AnswersUnansweredAndConfigUtility() throws Exception
	{
		try (PtyPair pty = new PtyPair())
		{
			PtyPair.setProperty("MetroScanRS232v110", "portName", pty.device);
			Scanner scanner = claim("MetroScanRS232v110", pty);
			assertModelNumberAndStatistics(scanner, "1.10");
			// a beep answers no text
			int[] values = new int[1];
			String[] text = new String[1];
			scanner.directIO(18, values, text);
			assertEquals(0, values[0]);
			assertEquals("", text[0]);
			// nothing answers the broadcast info request
			scanner.directIO(28, values, text);
			assertNotEquals(0, values[0]);
			// flash with the configuration utility
			File hex = File.createTempFile("scanner", ".hex");
			File log = new File(hex.getPath() + ".log");
			// The file path, six integers, then the log path; RunConfigUtility parses entries 1 to
			// 6.
			String[] args = { hex.getPath(), "0", "0", "1", "0", "0", "0", log.getPath() };
			scanner.directIO(10, values, args);
			assertEquals(0, values[0]);
			assertTrue(new String(Files.readAllBytes(log.toPath())).startsWith("FlashScannerFile " + hex.getPath()));
			// A path that does not exist must give a non-zero status.
			args[0] = hex.getPath() + ".missing";
			scanner.directIO(10, values, args);
			assertNotEquals(0, values[0]);
			scanner.close();
		}
	}

	@Test
	public void posUsbAnswers() throws Exception
	{
		try (PtyPair pty = new PtyPair())
		{
			PtyPair.setProperty("MetroScanPOSUSBForLinux110", "portName", pty.device);
			Scanner scanner = claim("MetroScanPOSUSBForLinux110", pty);
			assertModelNumberAndStatistics(scanner, "1.10");
			scanner.close();
		}
	}

	@Test
	public void fullSpeedUsbAnswersOnlyWhenClaimed() throws Exception
	{
		try (PtyPair pty = new PtyPair(System.getenv("METRO_HID_DEVICE")))
		{
			Scanner scanner = claim("MetroScanFUSBv19", pty);
			assertModelNumberAndStatistics(scanner, "1.9");
			// Once released, scanner requests must fail with JPOS_E_NOTCLAIMED, the status
			// AskScanner returns when unclaimed.
			scanner.release();
			int[] values = new int[1];
			scanner.directIO(12, values, new String[1]);
			assertEquals(jpos.JposConst.JPOS_E_NOTCLAIMED, values[0]);
			scanner.close();
		}
	}
}
