package com.solvono.javapos;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import jpos.config.JposEntry;
import jpos.loader.JposServiceLoader;

/**
 * A pseudo-terminal pair made by socat: the service opens {@link #device}, the test plays the
 * scanner at the other end. Everything the service writes is collected; requests of the form
 * SOH 'D' command ETX are answered from {@link #answers}.
 */
public class PtyPair implements AutoCloseable
{
	public final String device;
	public final String scanner;
	public Map<Integer, String> answers = new java.util.HashMap<>();
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private Process socat;
	private FileOutputStream out;

	public PtyPair() throws Exception
	{
		this(null);
	}

	/** With device null, the device node is made in a new folder. */
	public PtyPair(String device) throws Exception
	{
		File dir = Files.createTempDirectory("pty").toFile();
		this.device = device != null ? device : dir + "/device";
		scanner = dir + "/scanner";
		start();
	}

	/** (Re)starts socat with the same two links and opens the scanner end. */
	public void start() throws Exception
	{
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + device, "pty,raw,echo=0,link=" + scanner)
				.redirectErrorStream(true).start();
		for (int i = 0; i < 100 && !(new File(device).exists() && new File(scanner).exists()); i++)
			Thread.sleep(50);
		out = new FileOutputStream(scanner);
		FileInputStream in = new FileInputStream(scanner);
		Thread reader = new Thread(() -> {
			byte[] buf = new byte[256];
			try
			{
				for (int n; (n = in.read(buf)) > 0;)
				{
					synchronized (received)
					{
						received.write(buf, 0, n);
						received.notifyAll();
					}
					answer(new String(buf, 0, n, "ISO-8859-1"));
				}
			}
			catch (IOException e)
			{
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	private String pending = "";

	/** Plays the scanner: answers the directIO requests, which may come split across chunks. */
	protected void answer(String chunk) throws IOException
	{
		pending += chunk;
		int i;
		while ((i = pending.indexOf("\u0001D")) >= 0 && i + 3 < pending.length())
		{
			char command = pending.charAt(i + 2);
			if (pending.charAt(i + 3) == 3 && answers.containsKey((int) command))
				write("\u0001D" + command + answers.get((int) command) + "\u0003");
			pending = pending.substring(i + 2);
		}
	}

	/** Ends socat: both nodes disappear. */
	public void stop() throws Exception
	{
		socat.destroy();
		socat.waitFor();
		out.close();
		for (int i = 0; i < 100 && new File(device).exists(); i++)
			Thread.sleep(50);
	}

	public void write(byte[] data) throws IOException
	{
		out.write(data);
		out.flush();
	}

	public void write(String data) throws IOException
	{
		write(data.getBytes("ISO-8859-1"));
	}

	/** Waits up to five seconds for the service to have written bytes containing wanted. */
	public boolean waitFor(byte[] wanted) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000;
		synchronized (received)
		{
			while (!new String(received.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1)
					.contains(new String(wanted, java.nio.charset.StandardCharsets.ISO_8859_1)))
			{
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return false;
				received.wait(left);
			}
			received.reset();
			return true;
		}
	}

	@Override
	public void close() throws Exception
	{
		stop();
	}

	/** Sets a property of a jpos.xml entry, as an installer would edit the file. */
	public static void setProperty(String logicalName, String name, String value)
	{
		JposEntry entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(logicalName);
		if (value == null)
			entry.removeProperty(name);
		else if (entry.hasPropertyWithName(name))
			entry.modifyPropertyValue(name, value);
		else
			entry.addProperty(name, value);
	}
}
