package com.solvono.javapos.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.solvono.javapos.PtyPair;
import com.solvono.javapos.so.MetroScannerStatus;

public class TransportTest
{
	@Test
	public void posUsbOperBeanHandsFramesToItsTarget() throws Exception
	{
		List<String> frames = new ArrayList<>();
		try (PtyPair pty = new PtyPair())
		{
			MetroScannerStatus.SetDataMode();
			POSUSBOperBean bean = new POSUSBOperBean(data -> {
				synchronized (frames)
				{
					frames.add(new String(data));
				}
			}, pty.device);
			assertTrue(bean.Open());
			Thread.sleep(300);
			pty.write("x\u0002ab\u0003\u0002c");
			pty.write("d\u0003");
			for (int i = 0; i < 50 && frames.size() < 2; i++)
				Thread.sleep(100);
			assertEquals(List.of("\u0002ab\u0003", "\u0002cd\u0003"), frames);
			bean.Close();
			assertFalse(bean.IsOpened());
		}
	}

	@Test
	public void posUsbJniBeanClosesTheDevice() throws Exception
	{
		try (PtyPair pty = new PtyPair())
		{
			POSUSBJNIBean bean = new POSUSBJNIBean(data -> {}, pty.device);
			assertTrue(bean.Open());
			bean.Close();
			assertFalse(bean.IsOpened());
		}
	}

	@Test
	public void hidScaleOpensReadsAndWrites() throws Exception
	{
		try (PtyPair pty = new PtyPair(System.getenv("METRO_HID_SCALE_DEVICE")))
		{
			MetroHIDScaleOper scale = new MetroHIDScaleOper();
			assertTrue(scale.IsDeviceExist());
			assertTrue(scale.Open());
			assertTrue(scale.write(new char[] { 'W', 0x0d }));
			assertTrue(pty.waitFor("W\r".getBytes()));
			pty.write("\u00021.25\u0003");
			char[] report = null;
			for (int i = 0; i < 20 && report == null; i++)
				report = scale.read();
			assertArrayEquals("\u00021.25\u0003".toCharArray(), report);
			assertTrue(scale.Close());
		}
	}
}
