/*
 * Serves one directIO call. The caller gives the bean a serial port through SetSerialInfo or a USB
 * bean through SetUSBInfo, routes the scanner's bytes into NewData, then calls DirectIO. Incoming
 * bytes pass through a private PortInfo registered for start 0x01 and stop 0x03, whose target
 * keeps a frame that echoes this command and wakes the thread waiting under the bean's monitor.
 */
package com.solvono.javapos.so;

import java.util.Arrays;

import com.solvono.javapos.scannerconfigutility.ScannerConfigUtility;
import com.solvono.javapos.usb.MetroUSBBean;

import jpos.JposConst;

/**
 * Runs one directIO command. 8, 9 and 10 upload, download and flash through ScannerConfigUtility;
 * 11 to 21, 27 and 28 send the scanner a request, SOH 'D' command ETX, and wait for its reply,
 * SOH 'D' command text ETX, which may arrive split. values[0] gets 0 or the failing status.
 */
public class MetroDirectIOBean implements IDataEvent, JposConst
{
	/**
	 * Milliseconds AskScanner waits for the reply.
	 */
	private static final int REPLY_TIMEOUT = 2000;
	/**
	 * Must stay sorted in ascending order, because DirectIO looks commands up with
	 * Arrays.binarySearch.
	 */
	private static final int[] SCANNER_COMMANDS = { 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 27, 28 };

	private final int m_iCommand;
	private final int[] m_Values;
	private final Object m_Obj;
	private ComArbiter m_ComArbiter = null;
	private String m_strPort = null;
	private MetroUSBBean m_usbBean = null;
	/**
	 * Starts as claimed, so scanner requests are refused only after SetIsSOClaimed(false).
	 */
	private boolean m_bIsSOClaimed = true;
	private final PortInfo m_Framer = new PortInfo();
	private byte[] m_Reply = null;

	public MetroDirectIOBean(int command, int[] values, Object obj)
	{
		m_iCommand = command;
		m_Values = values;
		m_Obj = obj;
		try
		{
			m_Framer.AddDevice(0x01, 0x03, new IDataEvent()
			{
				public void NewData(byte[] frame)
				{
					synchronized (MetroDirectIOBean.this)
					{
						// Frames for another command, or shorter than SOH, 'D', command and ETX,
						// are dropped.
						if (frame.length >= 4 && frame[1] == 'D' && frame[2] == m_iCommand)
						{
							m_Reply = frame;
							MetroDirectIOBean.this.notifyAll();
						}
					}
				}
			});
		}
		catch (ComArbiterException e) {}
	}

	public void SetSerialInfo(ComArbiter comArbiter, String port)
	{
		m_ComArbiter = comArbiter;
		m_strPort = port;
	}

	public void SetUSBInfo(MetroUSBBean usbBean, boolean isPOSUSB)
	{
		m_usbBean = usbBean;
	}

	public void SetIsSOClaimed(boolean isClaimed)
	{
		m_bIsSOClaimed = isClaimed;
	}

	// The bytes the scanner sends while in direct-IO mode.
	public void NewData(byte[] data)
	{
		m_Framer.NewData(data);
	}

	public void DirectIO()
	{
		int status;
		if (m_iCommand >= 8 && m_iCommand <= 10)
			status = RunConfigUtility();
		else if (Arrays.binarySearch(SCANNER_COMMANDS, m_iCommand) >= 0)
			status = AskScanner();
		else
			status = JPOS_E_ILLEGAL;
		// With a null values array the status is computed but not returned.
		if (m_Values != null)
			m_Values[0] = status;
	}

	private int RunConfigUtility()
	{
		// Expects at least eight strings: the file path, six integers and a log path, as in {
		// file, "0","0","1","0","0","0", log }. A non-numeric entry makes Integer.parseInt throw
		// NumberFormatException out of DirectIO.
		String[] args = (String[])m_Obj;
		int[] index = new int[6];
		for (int i = 0; i < index.length; i++)
			index[i] = Integer.parseInt(args[i + 1]);
		ScannerConfigUtility utility = new ScannerConfigUtility();
		if (m_iCommand == 8)
			return utility.UploadConfigFile(args[0], index[0], index[1], index[2], index[3], index[4], index[5], args[7]);
		if (m_iCommand == 9)
			return utility.DownloadConfigFile(args[0], index[0], index[1], index[2], index[3], index[4], index[5], args[7]);
		// Only command 10 reaches this line.
		return utility.FlashScannerFile(args[0], index[0], index[1], index[2], index[3], index[4], index[5], args[7]);
	}

	private int AskScanner()
	{
		if (!m_bIsSOClaimed)
			return JPOS_E_NOTCLAIMED;
		// For command 12 the bytes are 01 44 0C 03.
		byte[] request = { 0x01, 'D', (byte)m_iCommand, 0x03 };
		try
		{
			// A serial port takes precedence when one is set. ISO-8859-1 maps each byte to one
			// char, so the USB request keeps its values.
			if (m_ComArbiter != null)
				m_ComArbiter.WriteData(m_strPort, request);
			else if (m_usbBean == null || !m_usbBean.Write(new String(request, "ISO-8859-1").toCharArray()))
				return JPOS_E_FAILURE;
		}
		catch (Exception e)
		{
			return JPOS_E_FAILURE;
		}
		synchronized (this)
		{
			long end = System.currentTimeMillis() + REPLY_TIMEOUT;
			try
			{
				// A reply that arrived before this block already set m_Reply and skips the wait;
				// the remaining time is recomputed after each wake-up, and an interrupt just ends
				// the wait.
				for (long left = REPLY_TIMEOUT; m_Reply == null && left > 0; left = end - System.currentTimeMillis())
					wait(left);
			}
			catch (InterruptedException e) {}
			if (m_Reply == null)
				return JPOS_E_TIMEOUT;
			if (m_Obj instanceof String[])
				((String[])m_Obj)[0] = new String(m_Reply, 3, m_Reply.length - 4);
		}
		return JPOS_SUCCESS;
	}
}
