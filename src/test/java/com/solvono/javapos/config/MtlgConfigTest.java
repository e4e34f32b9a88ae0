package com.solvono.javapos.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.Test;

import com.solvono.javapos.PtyPair;

/**
 * The configuration program's window, run under Xvfb, against a model type 3 scanner stand-in.
 */
public class MtlgConfigTest
{
	private final StringBuffer settingsReceived = new StringBuffer();

	private MtlgConfig window(String port) throws Exception
	{
		MtlgConfig config = new MtlgConfig();
		MtlgConfig.aWindow = new JFrame();
		MtlgConfig.aWindow.getContentPane().add(config);
		((JComboBox) config.getComponent(1)).getEditor().setItem(port);
		((JComboBox) config.getComponent(3)).setSelectedIndex(2);
		return config;
	}

	private static JDialog errorDialog() throws InterruptedException
	{
		for (int i = 0; i < 200; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && "Programming Error".equals(((JDialog) w).getTitle()))
					return (JDialog) w;
		return null;
	}

	/** A model type 3 scanner that uploads the given number of settings tokens. */
	private PtyPair scanner(int tokens) throws Exception
	{
		StringBuilder settings = new StringBuilder();
		for (int i = 0; i < tokens; i++)
			settings.append("00 ");
		return new PtyPair()
		{
			private String in = "";

			protected void answer(String chunk) throws IOException
			{
				in += chunk;
				if (in.endsWith("SSET"))
					write("\u0006");
				else if (in.endsWith("\u0005"))
					write(settings + "\r");
				else if (in.endsWith("\u0001"))
					write("\u0005");
				else if (in.endsWith("\r"))
				{
					settingsReceived.append(in.substring(in.lastIndexOf('\u0001') + 1, in.length() - 1));
					write("\u0006");
				}
				else
					return;
				in = "";
			}
		};
	}

	@Test
	public void configureSendsTheModelSettings() throws Exception
	{
		try (PtyPair pty = scanner(513))
		{
			MtlgConfig config = window(pty.device);
			JButton configure = (JButton) config.getComponent(4);
			// a second trigger while the first runs is ignored
			configure.getActionListeners()[0].actionPerformed(null);
			configure.getActionListeners()[0].actionPerformed(null);
			for (int i = 0; i < 100 && (settingsReceived.length() == 0 || !configure.isEnabled()); i++)
				Thread.sleep(100);
			assertTrue(configure.isEnabled());
			Thread.sleep(2000);
			assertEquals(1024, settingsReceived.length());
			assertEquals("CA", settingsReceived.substring(150, 152));
			assertEquals("02", settingsReceived.substring(1012, 1014));
			assertTrue(pty.waitFor("\u0004".getBytes()));
		}
	}

	@Test
	public void wrongSettingsLengthLeavesProgramMode() throws Exception
	{
		try (PtyPair pty = scanner(100))
		{
			MtlgConfig config = window(pty.device);
			((JButton) config.getComponent(4)).doClick();
			JDialog dialog = errorDialog();
			assertEquals("Error uploading current configuration.", ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage());
			assertTrue(pty.waitFor("\u0004".getBytes()));
			dialog.dispose();
		}
	}

	@Test
	public void silentScannerShowsProgramModeError() throws Exception
	{
		try (PtyPair pty = new PtyPair())
		{
			MtlgConfig config = window(pty.device);
			JButton configure = (JButton) config.getComponent(4);
			configure.doClick();
			JDialog dialog = errorDialog();
			JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
			assertEquals("Unable to enter program mode.", pane.getMessage());
			dialog.dispose();
			for (int i = 0; i < 50 && !configure.isEnabled(); i++)
				Thread.sleep(100);
			assertTrue(configure.isEnabled());
		}
	}
}
