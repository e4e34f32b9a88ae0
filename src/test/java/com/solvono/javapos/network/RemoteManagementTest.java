package com.solvono.javapos.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.solvono.javapos.Printed;
import com.solvono.javapos.PtyPair;
import com.solvono.javapos.ScanRecorder;
import com.solvono.test.JPOSServerTest;
import com.solvono.test.MBeanConnectorTest;
import com.solvono.test.MBeanServer;

import jpos.Scanner;

/**
 * Remote management against the MBeanServer test program, run as its own process.
 */
public class RemoteManagementTest
{
	private static final Printed printed = new Printed(5);
	private ScanRecorder scans;

	@BeforeClass
	public static void startMBeanServer() throws Exception
	{
		Thread server = new Thread(() -> MBeanServer.main(new String[0]));
		server.setDaemon(true);
		server.start();
		for (int i = 0; i < 100 && !canConnect(10088); i++)
			Thread.sleep(100);
	}

	private static boolean canConnect(int port)
	{
		try (Socket s = new Socket("localhost", port))
		{
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static int send(char request) throws Exception
	{
		try (Socket s = new Socket("localhost", 10089))
		{
			s.getOutputStream().write(request);
			return s.getInputStream().read();
		}
	}

	private Scanner claim(String logicalName, PtyPair pty) throws Exception
	{
		PtyPair.setProperty(logicalName, "portName", pty.device);
		PtyPair.setProperty(logicalName, "SupportRMM", "1");
		printed.clear();
		Scanner scanner = new Scanner();
		scans = new ScanRecorder(scanner);
		scanner.open(logicalName);
		scanner.claim(1000);
		for (int i = 0; i < 50 && !canConnect(10089) && !entryHas(logicalName, "Mbean"); i++)
			Thread.sleep(100);
		scanner.setDecodeData(true);
		scanner.setDeviceEnabled(true);
		scanner.setDataEventEnabled(true);
		return scanner;
	}

	private static boolean entryHas(String logicalName, String property)
	{
		return jpos.loader.JposServiceLoader.getManager().getEntryRegistry().getJposEntry(logicalName).hasPropertyWithName(property);
	}

	private void assertScanFlows(PtyPair pty, String label) throws Exception
	{
		pty.write("\u0002a" + label + "\u0003");
		assertEquals(List.of(label + "|" + label + "|107"), scans.await(1));
	}

	@Test
	public void rs232ClaimReleasesInterfaceServesAndReports() throws Exception
	{
		try (PtyPair pty = new PtyPair())
		{
			Scanner scanner = claim("MetroScanRS232v110", pty);
			assertTrue(printed.waitFor("\u0005Release Interface\u0005"));
			// the client closes the interface: the port is free for another program
			assertEquals('a', send('c'));
			javax.comm.CommPortIdentifier.getPortIdentifier(pty.device).open("other", 500).close();
			assertEquals('a', send('o'));
			assertScanFlows(pty, "111");
			// a label packet goes to the MBean server, a health packet also sets CheckHealthText
			pty.write("\u0001L000LABEL\u0003");
			assertTrue(printed.waitFor("\u0001MTLGLABEL\u0003"));
			pty.write("\u0001H000ES GOOD\u0003");
			assertTrue(printed.waitFor("\u0001MTLGES GOOD\u0003"));
			assertEquals("\u0001MTLGES GOOD\u0003", scanner.getCheckHealthText());
			// the JPOSServerTest program asks to open the interface
			JPOSServerTest.main(new String[0]);
			assertTrue(printed.waitFor("97\n"));
			scanner.release();
			assertTrue(printed.waitFor("\u0005Destroy\u0005"));
			assertTrue(!canConnect(10089));
			scanner.close();
		}
	}

	@Test
	public void posUsbInterfaceClosesAndReopens() throws Exception
	{
		try (PtyPair pty = new PtyPair())
		{
			Scanner scanner = claim("MetroScanPOSUSBForLinux110", pty);
			assertTrue(printed.waitFor("\u0005Release Interface\u0005"));
			assertEquals('a', send('c'));
			assertEquals('a', send('o'));
			assertScanFlows(pty, "222");
			scanner.close();
		}
	}

	@Test
	public void mbeanPropertyStartsNoServer() throws Exception
	{
		try (PtyPair pty = new PtyPair())
		{
			PtyPair.setProperty("MetroScanRS232v110", "Mbean", "1");
			Scanner scanner = claim("MetroScanRS232v110", pty);
			assertTrue(printed.waitFor("Accepted connect from client!"));
			assertTrue(!canConnect(10089));
			scanner.close();
			PtyPair.setProperty("MetroScanRS232v110", "Mbean", null);
		}
	}

	@Test
	public void connectorConnectsAgainWhenTheServerDrops() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0))
		{
			MBeanConnector connector = new MBeanConnector();
			connector.SetMBeanPort(server.getLocalPort());
			connector.ConnectMBeanServer();
			server.accept().close();
			server.setSoTimeout(200);
			Socket again = null;
			for (int i = 0; i < 25 && again == null; i++)
			{
				connector.SendData("lost");
				try
				{
					again = server.accept();
				}
				catch (SocketTimeoutException e)
				{
				}
			}
			connector.SendData("label");
			assertEquals("label", new String(again.getInputStream().readNBytes(5)));
			connector.DisConnectMBeanServer();
		}
	}

	@Test
	public void connectorTestProgramSendsTwice() throws Exception
	{
		printed.clear();
		MBeanConnectorTest.main(new String[0]);
		assertTrue(printed.waitFor("aa\naa\n"));
	}
}
