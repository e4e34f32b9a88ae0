package com.solvono.javapos.so;

import jpos.events.DataEvent;

/**
 * A data event that carries the packet it was made from.
 */
public class MetroDataEvent extends DataEvent
{
	public byte[] Data;

	public MetroDataEvent(Object source, int status)
	{
		super(source, status);
	}
}
