/*
 * Holds a shared empty byte array that POSUSBInfo.NewData synchronizes on as a lock.
 */
package com.solvono.javapos.usb;

public class Locker {
	public static byte[] m_poslock = new byte[0];
}
