/*
 * Bean that reads a device file directly with FileInputStream, without native code. Open only
 * checks that a path and a framer exist and then starts a thread; it does not touch the device. If
 * the file is missing, that thread returns at once. The thread reads up to 30 bytes at a time and
 * sends each chunk to the POSUSBInfo framer in data mode, or raw to the direct-IO target in
 * direct-IO mode. Write always returns false and SetMode does nothing.
 */
package com.solvono.javapos.usb;

import com.solvono.javapos.so.IDataEvent;
import com.solvono.javapos.so.MetroScannerStatus;

import java.io.File;
import java.io.FileInputStream;

public class POSUSBOperBean extends MetroUSBBean {
	private String m_device = null;
	private IDataEvent m_DataTarget = null;
	private IDataEvent m_posDataTarget = null;
	private IDataEvent m_DirectIOTarget = null;

	ReadPOSUSBData rpd = null;
	/**
	 * Stays false until Open starts the thread, and Close sets it back to false.
	 */
	private boolean m_isOpened;

	public POSUSBOperBean(IDataEvent dataEvent, String strDevice) {
		m_isOpened = false;
		m_posDataTarget = dataEvent;
		m_device = strDevice;
		m_DataTarget = new POSUSBInfo(m_posDataTarget);
	}

	@Override
	public boolean Open() {
		m_isOpened = false;
		if (m_device == null || m_DataTarget == null)
			return false;
		rpd = new ReadPOSUSBData(this);
		rpd.start();
		m_isOpened = true;
		return true;
	}

	public void Close() {
		// Only sets the thread's stop flag; the stream closes when the loop next checks the flag,
		// after a read returns.
		if (rpd != null) {
			rpd.stopThd();
			rpd = null;
			m_isOpened = false;
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	

	static class ReadPOSUSBData extends Thread {
		volatile boolean m_stop = false;

		ReadPOSUSBData(POSUSBOperBean bean) {
			outer=bean;
			m_stop = false;
		}
		final POSUSBOperBean outer;
		public void run() {
			if (outer.m_device == null)
				return;
			File f;
			FileInputStream fis = null;
			try {
				f = new File(outer.m_device);
				if (!f.exists())
					return;
				fis = new FileInputStream(f);
				while (!m_stop) {
					// A fresh 30-byte buffer on each pass, so a chunk never holds more than 30
					// bytes.
					byte[] b = new byte[30];
					int iLen = fis.read(b);
					if (iLen > 0 && outer.m_DataTarget != null) 
					{
						// Copies only the iLen bytes actually read, for example 7 of the 30.
						byte[] received = new byte[iLen];
						for (int i = 0; i < iLen; i++) {
							received[i] = b[i];
						}
						if (MetroScannerStatus.IsDataMode()) {
							if (outer.m_DataTarget != null) {
								outer.m_DataTarget.NewData(received);
							}
						} else {
							if (MetroScannerStatus.IsDirectIOMode()) {
								if (outer.m_DirectIOTarget != null) {
									outer.m_DirectIOTarget.NewData(received);
								}
							}
						}
					}
				}
				fis.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any read or open failure prints the trace, closes the stream if it opened, and
				// ends the thread.
				try {
					if (fis != null)
						fis.close();
				} catch (Exception e) {
				}
			}
		}

		public void stopThd() {
			m_stop = true;
		}
	}

	

	@Override
	public boolean IsOpened() {
		return this.m_isOpened;
	}

	@Override
	public void Release() {

	}

	@Override
	public void SetDirectIOEvent(IDataEvent directIOEvent) {
		m_DirectIOTarget = directIOEvent;
	}

	@Override
	public void RemoveDirectIOEvent() {
		m_DirectIOTarget = null;
	}

	@Override
	public boolean Write(char[] arrData) {
		return false;
	}

	@Override
	public void SetMode(boolean isDirectIOMode) {
		
	}

}
