/*
 * Checked error ComArbiter throws for a port it has not opened.
 */
package com.solvono.javapos.so;

public class ComArbiterException extends Exception
{
	public ComArbiterException(String message)
	{
		super(message);
	}
}
