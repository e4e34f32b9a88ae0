package com.solvono.javapos;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * What the programs print: System.out is captured from construction on.
 */
public class Printed
{
	private final StringBuffer text = new StringBuffer();
	private final int waitSeconds;

	/** waitFor waits up to waitSeconds. */
	public Printed(int waitSeconds)
	{
		this.waitSeconds = waitSeconds;
		System.setOut(new PrintStream(new OutputStream()
		{
			public void write(int b)
			{
				text.append((char) b);
			}
		}, true, StandardCharsets.ISO_8859_1));
	}

	public void clear()
	{
		text.setLength(0);
	}

	public String toString()
	{
		return text.toString();
	}

	/** Whether wanted has been printed, or is within waitSeconds. */
	public boolean waitFor(String wanted) throws InterruptedException
	{
		for (int i = 0; i < waitSeconds * 10 && text.indexOf(wanted) < 0; i++)
			Thread.sleep(100);
		return text.indexOf(wanted) >= 0;
	}
}
