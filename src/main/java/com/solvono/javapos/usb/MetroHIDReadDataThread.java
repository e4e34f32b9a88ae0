/*
 * A reader thread that calls MetroHIDOper.ReadData over and over while its monitor is not in its
 * detecting phase. It sleeps 5 s while the monitor is detecting or unset, and 2 s in config mode.
 * close() sets the stop flag and calls ExitReading, so the loop ends after its current step.
 */
package com.solvono.javapos.usb;

import com.solvono.javapos.so.MetroScannerStatus;

public class MetroHIDReadDataThread extends Thread {
	private volatile boolean m_bStopping = false;
	MetroHIDOper m_USB = null;
	MetroHIDMonitor monitor=null;
	public MetroHIDReadDataThread(MetroHIDOper usb) {
		m_USB = usb;
		setName("Solvono HID Reading Thread.");
	}
	public void setHidMonitor(MetroHIDMonitor hidMonitor)
	{
		this.monitor=hidMonitor;
	}

	public void run() {
		
		try {
			while (!m_bStopping) {
				if(!MetroScannerStatus.IsConfigMode()) {
					// With no monitor attached nothing is read, so setHidMonitor must be called
					// before the thread can read.
					if (monitor!= null && !monitor.getIsDetecting()) {
						if (m_USB != null) {
							m_USB.ReadData();
						}
					} else {
						Thread.sleep(5000);
					}
				}
				else {
					Thread.sleep(2000);
				}
			}
			if(!MetroScannerStatus.IsConfigMode()) {
				m_USB.ExitReading();
			}			
			Thread.sleep(500);
		} catch (Exception e) {
		}
	}
	
	public void close() {
		m_bStopping=true;
		if (m_USB != null) 
		{			
			m_USB.ExitReading();
		}
	}
}
