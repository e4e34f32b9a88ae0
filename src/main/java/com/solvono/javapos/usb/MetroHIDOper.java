/*
 * Wraps a native HID scanner library through JNI; the library loads when the class initializes.
 * ReadData does one native read and narrows each returned char to its low byte. In data mode the
 * bytes go to the data target; otherwise, in direct-IO mode, they go to the direct-IO target. A
 * null read sleeps 100 ms so a polling caller does not spin. ExitReading and EnterReading toggle a
 * flag that makes ReadData return at once.
 */
package com.solvono.javapos.usb;

import com.solvono.javapos.so.IDataEvent;
import com.solvono.javapos.so.MetroScannerStatus;

public class MetroHIDOper {
	static {
		System.loadLibrary("MetroJNIHIDWin");
	}
	
	public byte data[];

	public native boolean Open();

	public native boolean Close();
	
	public native boolean IsDeviceExist();
	
	public native boolean write(char[] arrData);
	
	public native char[] read();
	
	public native void SetMode(boolean isDirectIOMode);
	
	private IDataEvent m_DataTarget=null;
	private IDataEvent m_DirectIOTarget=null;
	private boolean m_bStopping=false;
	public MetroHIDOper(IDataEvent dataTarget)
	{
		m_DataTarget=dataTarget;
	}
	
	public void SetDirectIOTarget(IDataEvent directIOTarget)
	{
		m_DirectIOTarget=directIOTarget;
	}
	
	public void ReadData()
	{
		if(m_bStopping)return;
		if(MetroScannerStatus.IsConfigMode())return;
		char[] c=read();
		if(c != null) {
			byte[] ReadBuffer=new byte[c.length];
			for(int i=0; i< c.length;i++) {
				// The byte cast keeps the low 8 bits, so char 0x0141 becomes 0x41.
				ReadBuffer[i]=(byte)c[i];
			}
			// Data mode wins; with a null data target the bytes fall through to the direct-IO
			// check.
			if(m_DataTarget!=null && MetroScannerStatus.IsDataMode()) {
				m_DataTarget.NewData(ReadBuffer);
			}
			else {
				if(MetroScannerStatus.IsDirectIOMode()) {
					if(m_DirectIOTarget!=null) {
						m_DirectIOTarget.NewData(ReadBuffer);
					}
				}
			}			
		}
		else {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}

	public void RemoveDirectIOTarget()
	{
		m_DirectIOTarget=null;
	}
	
	public void ExitReading()
	{
		m_bStopping=true;
	}

	public void EnterReading() {
		m_bStopping=false;
	}
}
