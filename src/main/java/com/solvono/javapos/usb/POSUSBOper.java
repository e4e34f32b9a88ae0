/*
 * JNI bindings to the POSUSBOper native library, loaded when the class initializes, for opening a
 * device path, sending, receiving and closing. ReadData and CloseUSB just call receive and Close.
 */
package com.solvono.javapos.usb;

import com.solvono.javapos.so.IDataEvent;

public class POSUSBOper {
	public byte data[];


	public native boolean Open(String strDevice);

	public native boolean Close();

	public native void send(char[] arrData);

	public native char[] receive();
	private IDataEvent m_DataTarget=null;
	public POSUSBOper(IDataEvent dataTarget)
	{
		this.m_DataTarget=dataTarget;
	}
	public char[] ReadData()
	{

		return receive();
	}
	public void CloseUSB()
	{
		Close();
	}
	static {
		System.loadLibrary("POSUSBOper");
	}
}
