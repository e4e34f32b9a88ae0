/*
 * Creates a bean that sends data to the given event target: a POSUSBJNIBean for a device path
 * string, or a MetroIOUBeanWin.
 */
package com.solvono.javapos.usb;

import com.solvono.javapos.so.IDataEvent;

public class MetroUSBBeanFactory {
	public static MetroUSBBean GetPOSUSBBeanLinux(IDataEvent dataEvent,String strDevice) {
		return new POSUSBJNIBean(dataEvent, strDevice);
	}

	public static MetroUSBBean GetIOUBeanWin(IDataEvent dataEvent) {
		return new MetroIOUBeanWin(dataEvent);
	}
}
