/*
 * Windows HID implementation of MetroUSBBean, built on MetroHIDOper. Open opens the device, then
 * starts a read thread and a monitor thread that share the operator. Close stops the reader, waits
 * 2 s, stops the monitor, waits 2 s more, and then closes the device. It also nulls the operator
 * and threads, so the next Open rebuilds them. Write, SetMode and direct-IO routing pass to the
 * operator when it exists.
 */
package com.solvono.javapos.usb;

import com.solvono.javapos.so.IDataEvent;

public class MetroIOUBeanWin extends MetroUSBBean {
	MetroHIDOper m_USB = null;	
	private IDataEvent m_DataTarget;
	private boolean m_bOpened=false;
	private MetroHIDReadDataThread rdt = null;
	private MetroHIDMonitor hidMonitor=null;
	
	public MetroIOUBeanWin(IDataEvent dataEvent) {
		m_DataTarget = dataEvent;
		try {
			m_bOpened=false;
			// A Throwable here, such as the native library failing to load, is swallowed and
			// leaves m_USB null.
			m_USB = new MetroHIDOper(m_DataTarget);
		} catch (Throwable e) {
		}
	}

	public boolean Open() {
		if(m_bOpened) return true;
		// m_USB is null after Close or after a failed construction, so it is rebuilt here.
		if(m_USB == null)
		{
			m_USB = new MetroHIDOper(m_DataTarget);
		}
		if(m_USB.Open())
		{
			if(rdt == null)
			{
				rdt = new MetroHIDReadDataThread(m_USB);
				hidMonitor=new MetroHIDMonitor(m_USB);			
			}
			else 
			{
				rdt.close();
				hidMonitor.close();
				rdt = new MetroHIDReadDataThread(m_USB);
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// The monitor must be attached before start, or the reader only sleeps.
			rdt.setHidMonitor(hidMonitor);
			rdt.start();
			hidMonitor.start();
				
			m_bOpened=true;
			return true;
		}
		else {
			m_bOpened=false;
			return false;
		}
	}

	public void Release() {
		
	}

	@Override
	public boolean IsOpened() {
		return m_bOpened;
	}

	@Override
	public void SetDirectIOEvent(IDataEvent directIOEvent) {
		if(m_USB != null)
		{
			m_USB.SetDirectIOTarget(directIOEvent);
		}		
	}

	@Override
	public void RemoveDirectIOEvent() {
		if(m_USB != null)
		{
			m_USB.RemoveDirectIOTarget();
		}		
	}

	@Override
	public boolean Write(char[] arrData) {
		if(m_USB != null)
		{
			return m_USB.write(arrData);
		}
		return false;
	}

	@Override
	public void SetMode(boolean isDirectIOMode) {
		if(m_USB != null)
		{
			m_USB.SetMode(isDirectIOMode);
		}
	}

	@Override
	public void Close() {
		if(rdt != null)
		{
			rdt.close();
			rdt=null;
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(hidMonitor != null)
		{
			hidMonitor.close();
			hidMonitor=null;
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The device closes only after both threads have been signalled and given time to leave
		// their loops.
		if(m_USB != null)
			m_USB.Close();
		m_USB=null;
		m_bOpened=false;
	}

}
