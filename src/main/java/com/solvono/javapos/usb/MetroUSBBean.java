/*
 * Abstract device interface implemented by MetroIOUBeanWin, POSUSBJNIBean and POSUSBOperBean. It
 * covers open and close, writing, reporting the open state, routing bytes to a direct-IO listener,
 * and switching mode. ResetDataTarget has an empty default body.
 */
package com.solvono.javapos.usb;

import com.solvono.javapos.so.IDataEvent;

public abstract class MetroUSBBean {
	public abstract boolean Open();

	public abstract boolean Write(char[] arrData);

	public abstract void Release();

	public abstract void Close();
	
	public abstract boolean IsOpened();
	
	public abstract void SetDirectIOEvent(IDataEvent directIOEvent);
	
	public abstract void RemoveDirectIOEvent();
	
	public abstract void SetMode(boolean bIsDIO);

	public void ResetDataTarget() {

	}
}
