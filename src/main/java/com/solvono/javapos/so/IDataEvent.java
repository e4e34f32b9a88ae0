package com.solvono.javapos.so;

/**
 * Target of the bytes that a port or device delivers.
 */
public interface IDataEvent
{
	public void NewData(byte[] data);
}
