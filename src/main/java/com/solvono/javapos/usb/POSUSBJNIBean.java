/*
 * Bean for a device path accessed through the POSUSBOper native library. The constructor wraps the
 * event target in a POSUSBInfo framer. Open opens the device and starts a thread that loops on the
 * native receive call and narrows each char to a byte. In data mode each chunk goes to the framer;
 * in direct-IO mode it goes raw to the direct-IO target. Close sets the thread's stop flag, closes
 * the device and waits 300 ms; the flag is checked only between receive calls.
 */
package com.solvono.javapos.usb;

import com.solvono.javapos.so.IDataEvent;
import com.solvono.javapos.so.MetroScannerStatus;

public class POSUSBJNIBean extends MetroUSBBean {
	private String m_device = null;
	private IDataEvent m_DataTarget = null;
	private IDataEvent m_DirectIOTarget = null;
	private IDataEvent m_posDataTarget = null;
	POSUSBOper m_usbOper = null;
	ReadPOSUSBData m_rpd = null;
	private boolean m_isOpened = false;
	private boolean m_bIsDirectIOMode = false;

	public POSUSBJNIBean(IDataEvent dataEvent, String strDevice) {
		// With a null argument every field stays null, so Open returns false.
		if (dataEvent == null || strDevice == null)
			return;
		m_posDataTarget = dataEvent;
		m_device = strDevice;
		m_DataTarget = new POSUSBInfo(m_posDataTarget);
		m_usbOper = new POSUSBOper(dataEvent);
	}

	public boolean Open() {
		// The constructor sets these fields together with m_usbOper, so m_usbOper is non-null
		// here.
		if (m_device != null && m_DataTarget != null && m_posDataTarget != null) {			
			if (m_usbOper.Open(m_device)) {
				m_rpd = new ReadPOSUSBData(this);
				m_rpd.start();
				this.m_isOpened = true;
				return true;
			} else {
				this.m_isOpened = false;
				return false;
			}
		} else {
			this.m_isOpened = false;
			return false;
		}
	}

	public void Close() {
		if (m_rpd != null) {
			m_rpd.stopThd();
			m_rpd = null;
			m_usbOper.Close();
			m_isOpened = false;
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void Release() {

	}

	/**
	 * A static nested class, so it reaches the bean only through the explicit outer reference.
	 */
	private static class ReadPOSUSBData extends Thread {
		volatile boolean m_stop = false;

		ReadPOSUSBData(POSUSBJNIBean bean) {
			outer=bean;
			m_stop = false;
		}
		final POSUSBJNIBean outer;

		public void run() {
			if (outer.m_device == null)
				return;
			while (!m_stop) {
				char[] data = outer.m_usbOper.receive();
				// Null or empty receives loop straight back with no delay.
				if (data != null && data.length > 0) {
					byte[] received = new byte[data.length];
					for (int i = 0; i < received.length; i++) {
						received[i] = (byte) data[i];
					}
					if (MetroScannerStatus.IsDataMode() && outer.m_DataTarget != null) {
						// Locks the POSUSBInfo instance; its NewData then also takes the shared
						// Locker lock.
						synchronized (outer.m_DataTarget) {
							outer.m_DataTarget.NewData(received);
						}
					}
					else if (MetroScannerStatus.IsDirectIOMode() && outer.m_DirectIOTarget != null) {
						outer.m_DirectIOTarget.NewData(received);
					}
				}
			}
		}

		public void stopThd() {
			m_stop = true;
		}
	}

	@Override
	public boolean IsOpened() {
		return m_isOpened;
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
		// Reports success whatever the native send does.
		m_usbOper.send(arrData);
		return true;
	}

	@Override
	public void SetMode(boolean isDirectIOMode) {
		// Only records the flag; reading routes by MetroScannerStatus, not by this field.
		m_bIsDirectIOMode = isDirectIOMode;
	}
}
