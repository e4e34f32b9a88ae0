package com.solvono.javapos.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Map;

import javax.swing.JDialog;

import org.junit.Test;

import com.solvono.javapos.Printed;
import com.solvono.javapos.PtyPair;

import jpos.Scanner;

public class ScannerExampleTest
{
	@Test
	public void examplePrintsEachScan() throws Exception
	{
		Printed printed = new Printed(10);
		PipedOutputStream keyboard = new PipedOutputStream();
		System.setIn(new PipedInputStream(keyboard));
		try (PtyPair pty = new PtyPair())
		{
			PtyPair.setProperty("MetroScanRS232v110", "portName", pty.device);
			Thread example = new Thread(() -> {
				try
				{
					ScannerExample.main(new String[] { "MetroScanRS232v110" });
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			});
			example.start();
			assertTrue(printed.waitFor("press Enter"));
			pty.write("\u0002a12345\u0003");
			assertTrue(printed.waitFor("12345 label=12345 type=107\n"));
			pty.write("\u0002c987\u0003");
			assertTrue(printed.waitFor("987 label=987 type=101\n"));
			keyboard.write('\n');
			keyboard.flush();
			example.join(5000);
			assertFalse(example.isAlive());
		}
	}

	private static JDialog window(String title) throws InterruptedException
	{
		for (int i = 0; i < 300; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
		return null;
	}

	@Test
	public void directIODialogRunsModelNumberAgainAndCancels() throws Exception
	{
		try (PtyPair pty = new PtyPair())
		{
			pty.answers = Map.of(12, "MS9520");
			PtyPair.setProperty("MetroScanRS232v110", "portName", pty.device);
			Scanner scanner = new Scanner();
			scanner.open("MetroScanRS232v110");
			scanner.claim(1000);
			ScannerDirectIODlg dlg = new ScannerDirectIODlg(scanner);
			dlg.setVisible(true);
			((javax.swing.JComboBox) dlg.getContentPane().getComponent(1)).setSelectedIndex(4); // Model Number
			for (int run = 0; run < 2; run++)
			{
				assertTrue(dlg.btnOK.isEnabled());
				dlg.btnOK.doClick();
				Thread.sleep(500);
				assertFalse(dlg.btnOK.isEnabled());
				window("Result").dispose();
				assertTrue(dlg.txtResult.getText().contains("MS9520"));
				for (int i = 0; i < 20 && !dlg.btnCancel.isEnabled(); i++)
					Thread.sleep(100);
			}
			dlg.btnCancel.doClick();
			assertFalse(dlg.isShowing());
			scanner.close();
		}
	}
}
