/*
 * Checked error EventQueue declares; InsertEnd throws it once closed.
 */
package com.solvono.javapos.so;

public class EventQueueException extends Exception
{
	public EventQueueException(String message)
	{
		super(message);
	}
}
