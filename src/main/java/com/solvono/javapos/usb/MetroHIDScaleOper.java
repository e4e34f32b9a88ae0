/*
 * JNI bindings to a native HID scale library, loaded when the class initializes; each call goes
 * straight to native code.
 */
package com.solvono.javapos.usb;

public class MetroHIDScaleOper {
	static {
		System.loadLibrary("MetroJNIHIDScaleWin");
	}

	public native boolean Open();

	public native boolean Close();
	
	public native boolean write(char[] arrData);

	public native boolean IsDeviceExist();
	
	public native char[] read();

}
