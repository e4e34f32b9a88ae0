package com.solvono.javapos.test;

import jpos.JposException;
import jpos.Scanner;
import jpos.events.DataEvent;
import jpos.events.DataListener;

/**
 * A POS program: opens a jpos.xml logical name through jpos.Scanner, claims, enables and prints each
 * scan until Enter is pressed. With -dialog it also opens ScannerDirectIODlg on the scanner.
 */
public class ScannerExample implements DataListener
{
	private final Scanner scanner = new Scanner();

	public void dataOccurred(DataEvent e)
	{
		try
		{
			System.out.println(new String(scanner.getScanData()) + " label=" + new String(scanner.getScanDataLabel())
					+ " type=" + scanner.getScanDataType());
			scanner.setDataEventEnabled(true);
		}
		catch (JposException je)
		{
			je.printStackTrace();
		}
	}

	public static void main(String[] args) throws Exception
	{
		ScannerExample example = new ScannerExample();
		Scanner scanner = example.scanner;
		scanner.addDataListener(example);
		scanner.open(args[0]);
		scanner.claim(1000);
		scanner.setDecodeData(true);
		scanner.setDeviceEnabled(true);
		scanner.setDataEventEnabled(true);
		if (args.length > 1 && args[1].equals("-dialog"))
			new ScannerDirectIODlg(scanner).setVisible(true);
		System.out.println("Scanning; press Enter to stop.");
		System.in.read();
		scanner.close();
	}
}
