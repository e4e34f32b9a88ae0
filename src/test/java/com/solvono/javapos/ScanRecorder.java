package com.solvono.javapos;

import java.util.ArrayList;
import java.util.List;

import jpos.JposException;
import jpos.Scanner;
import jpos.events.DataEvent;
import jpos.events.DataListener;

/**
 * Records each scan as "ScanData|ScanDataLabel|ScanDataType" and sets DataEventEnabled again, as a
 * POS program does.
 */
public class ScanRecorder implements DataListener
{
	private final List<String> scans = new ArrayList<>();
	private final Scanner scanner;

	public ScanRecorder(Scanner scanner)
	{
		this.scanner = scanner;
		scanner.addDataListener(this);
	}

	public void dataOccurred(DataEvent e)
	{
		try
		{
			synchronized (scans)
			{
				scans.add(new String(scanner.getScanData()) + "|" + new String(scanner.getScanDataLabel()) + "|"
						+ scanner.getScanDataType());
				scans.notifyAll();
			}
			scanner.setDataEventEnabled(true);
		}
		catch (JposException je)
		{
			throw new RuntimeException(je);
		}
	}

	/** The scans so far, once there are count of them or ten seconds have passed. */
	public List<String> await(int count) throws InterruptedException
	{
		synchronized (scans)
		{
			for (int i = 0; i < 100 && scans.size() < count; i++)
				scans.wait(100);
			return new ArrayList<>(scans);
		}
	}
}
