/*
 * A background thread that checks a MetroHIDOper every 500 ms for the device. When the device
 * disappears, it closes it once, then checks every 5 s until it is back, and then reopens it,
 * retrying every 300 ms. bInDetecting stays true during that wait so MetroHIDReadDataThread stops
 * reading. The thread ends on close(), on a null operator, in MetroScannerStatus config mode, or
 * on any exception or error, which is swallowed.
 */
package com.solvono.javapos.usb;

import com.solvono.javapos.so.MetroScannerStatus;

public class MetroHIDMonitor extends Thread
{
	MetroHIDOper iouScanner = null;
	volatile boolean bStopping=false;
	/**
	 * MetroHIDReadDataThread reads this through getIsDetecting; it is volatile so that thread sees
	 * updates.
	 */
	volatile boolean bInDetecting=false;
	public MetroHIDMonitor(MetroHIDOper hidscanner)
	{
		iouScanner = hidscanner;
		setName("HID Scanner Monitor Thread.");
	}
	
	public void run()
	{
		try {
			while (true) {
				if(bStopping)return;
				if (iouScanner == null) {
					return;
				}
				Thread.sleep(500);
				boolean bclose = false;
				if (bStopping)
					return;
				if(iouScanner == null)
					return;
				if (MetroScannerStatus.IsConfigMode())
					return;
				if(!(iouScanner.IsDeviceExist())) {
					if (bStopping)
						return;
					if(iouScanner == null)
						return;
					if (MetroScannerStatus.IsConfigMode())
						return;
					// device unplugged: close once, then poll until it comes back
					while(!(iouScanner.IsDeviceExist())){
						bInDetecting=true;
						if(!bclose)
						{
							if(bStopping)
							{
								bInDetecting=false;
								return;
							}
							// bclose records a successful close, so Close is attempted on each 5 s
							// pass until it returns true.
							bclose= iouScanner.Close();
						}						
						if (bStopping || MetroScannerStatus.IsConfigMode())
							break;
						Thread.sleep(5000);
					}
					bInDetecting=false;
					if (bStopping)
						return;
					// Config mode here restarts the loop; the check at the top then ends the
					// thread.
					if (MetroScannerStatus.IsConfigMode() || bStopping)
						continue;
					if(iouScanner == null)
						return;
					boolean bReopen=iouScanner.Open();
					while (!bReopen) {
						if(iouScanner == null)
							return;
						bReopen=iouScanner.Open();
						if (bStopping || MetroScannerStatus.IsConfigMode())
							break;
						Thread.sleep(300);
					}
				}				
			}			
		} catch (Exception e) {}
		catch(Throwable e){}
	}
	
	public void close()
	{
		bStopping=true;
		// Clears the detecting flag at once so the reader stops waiting on it.
		bInDetecting=false;
	}
	
	public boolean getIsDetecting()
	{
		return bInDetecting;
	}
}
