/*
 * Reads a HID device through MetroHIDOper and prints each received value as an int, forever. A
 * null read makes it wait for the device to reappear and reopen it. It registers itself as the
 * IDataEvent, whose NewData is empty.
 */
package com.solvono.test;

import com.solvono.javapos.so.IDataEvent;
import com.solvono.javapos.usb.MetroHIDOper;
import com.solvono.javapos.usb.POSUSBOper;

public class TestUSB implements IDataEvent
{
  public static void main(String[] args)
  {
    TestUSB t = new TestUSB();
    t.TestIBMOEMUSB();
  }

  /**
   * Polls POSUSBOper on /dev/ttyUSB0 forever, printing non-null character arrays; main does not
   * call it.
   */
  public void POSUSBTest() {
    POSUSBOper bean = new POSUSBOper(null);
    bean.Open("/dev/ttyUSB0");

    while (true) {
      char[] data = bean.receive();
      if (data != null)
      {
        for (int i = 0; i < data.length; i++) {
          System.out.print(data[i] + " ");
        }
        System.out.println();
      }
    }
  }

  public void TestIBMOEMUSB()
  {
    MetroHIDOper mi = new MetroHIDOper(this);
    if (!mi.Open())
    {
      System.out.println("Failed to open the device!");
    }
    else
    {
      System.out.println("Successfully open the device!");
      while (true)
      {
        char[] c = mi.read();
        if (c == null)
        {
          System.out.println("No data is read!");
          boolean bclose = false;
          // Spins until the device is present again, calling Close on each pass only until one
          // call returns true.
          while (!mi.IsDeviceExist())
          {
            if (!bclose) {
              bclose = mi.Close();
            }
            System.out.println("Device has been unplugged!");
          }
          boolean bReopen = mi.Open();
          // Retries Open every 300 ms until it succeeds, then the outer loop resumes reading.
          while (!bReopen)
          {
            System.out.println("Try to open the device!");
            bReopen = mi.Open();
            try {
              Thread.sleep(300L);
            }
            catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
        else
        {
          for (int i = 0; i < c.length; i++) {
            System.out.print((int) c[i] + "  ");
          }
          System.out.println();
        }
      }
    }
  }

  public void NewData(byte[] data)
  {
  }
}
