/*
 * Implements a JavaPOS 1.7 scanner service over a POS USB link on Linux. open reads the registry
 * entry, creates the USB bean only when none exists, and always creates a fresh event queue. Raw
 * packets then arrive in NewData, which sends 0x01 packets to the MBean analyzer and queues the
 * rest as data events. NewJposEvent decodes a queued packet into scan data, label and symbology
 * type, then fires a DataEvent. The claimed, enabled, decode and other flags all share the bits of
 * m_DeviceStatus, which setDeviceEnabled, setDecodeData and NewData read and change.
 */
package com.solvono.javapos.so;

import com.solvono.javapos.network.MetroInterfaceMonitor;
import com.solvono.javapos.usb.Logger;
import com.solvono.javapos.usb.MetroUSBBeanFactory;

import jpos.JposException;
import jpos.ScannerConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.services.EventCallbacks;
import jpos.services.ScannerService17;

public class MetroScanPOSUSBForLinux17 extends MetroDevice17 implements
		ScannerService17, ScannerConst {

	/**
	 * Closes the service and ignores any failure, so deleting an instance whose close throws still
	 * returns normally.
	 */
	public void deleteInstance() throws JposException {
		try {
			close();
		} catch (JposException je) {
		}
	}

	public boolean getDecodeData() throws JposException {
		// Reads the same 0x20 bit that NewJposEvent checks to decide whether a scan fills the
		// label and type.
		return (m_DeviceStatus & 0x20) != 0;
	}

	public byte[] getScanData() throws JposException {
		// Returns the field itself, not a copy; after a decoded scan, getScanDataLabel returns
		// this same array.
		return m_ScanData;
	}

	public byte[] getScanDataLabel() throws JposException {
		return m_ScanDataLabel;
	}

	public int getScanDataType() throws JposException {
		return m_ScanDataType;
	}

	public void open(String logicalName, EventCallbacks eventCallbacks)
			throws JposException {
		// Any registry property named Debug turns on debug logging, whatever its value.
		if (m_JposEntry.hasPropertyWithName("Debug")) {
			Logger.OpenDebug();
		}

		
		Logger.PrintDebugInfo(" MetroScanPOSUSBForLinux17: Open the device!");
		
		// These flags mark the session as POS USB rather than RS-232, and the interface name later
		// appears in the statistics XML.
		m_posusb = true;
		m_Interface = "POS USB";
		m_rs232 = false;

		// A missing portName entry falls back to /dev/ttyUSB0.
		m_SerialPort = (String) m_JposEntry.getPropertyValue("portName");

		// The portName property added for Linux system
		if (m_SerialPort == null)
		{
			m_SerialPort = "/dev/ttyUSB0";
		}

		// create the POS USB bean first
		if (m_usbBean == null) {
			// The bean is only created when none exists, so a later open reuses the existing bean
			// and the port it was built with.
			Logger.PrintDebugInfo(" MetroScanPOSUSBForLinux17: Create one new POS USB Bean!");
			m_usbBean = MetroUSBBeanFactory.GetPOSUSBBeanLinux(this, m_SerialPort);
		}

		 // Each open gets a new event queue, so events held by an earlier queue are not carried
		 // over.
		 m_DeviceEvents = new EventQueue(this);
		 m_Callbacks = eventCallbacks;
		 // For example, port /dev/ttyUSB0 gives the claim name Scanner-/dev/ttyUSB0.
		 m_ClaimName = new StringBuffer("Scanner-").append(m_SerialPort).toString();
		 m_DeviceStatus |= 1;
		 // After setting bit 0x1 this clears bits 0x2 through 0x20, so a fresh open is
		 // unclaimed, disabled and not decoding.
		 m_DeviceStatus &= ~0x3e;
		
		 if (m_JposEntry.hasPropertyWithName("Model")) {
			 m_ModelName = (String) m_JposEntry.getPropertyValue("Model");
		 }

		if (m_JposEntry.hasPropertyWithName("SerialNumber")) {
			m_SerialNumber = (String) m_JposEntry.getPropertyValue("SerialNumber");
		}
		
		// The mere presence of an Mbean entry, whatever its value, clears the server start flag.
		if (m_JposEntry.hasPropertyWithName("Mbean")) {
			m_bIsStartServer = false;
		}

		if (m_JposEntry.hasPropertyWithName("JServerPort")) {
			try {
				// A value that does not parse as an integer is printed and the previous port
				// number is kept.
				m_iJServerPort = (Integer
						.parseInt((String) m_JposEntry.getPropertyValue("JServerPort")));
			} catch (Exception ie) {
				ie.printStackTrace();
			}
		}
		
		if (m_JposEntry.hasPropertyWithName("MBeanServerport")) {
			try {
				m_iMBeanServerPort = (Integer
						.parseInt((String) m_JposEntry.getPropertyValue("MBeanServerport")));
			} catch (Exception ie) {
				ie.printStackTrace();
			}
		}

		// Clears results left from an earlier session so the getters return empty values until the
		// first scan.
		m_ScanData = new byte[0];
		m_ScanDataLabel = new byte[0];
		m_ScanDataType = 0;

		m_DeviceDescription = "Solvono Full Speed USB Scanner Service driver, \u00ef\u00bf?2007 Solvono Instruments, Inc.";
		m_DeviceName = "Solvono scanner";

		m_State = JPOS_S_IDLE;

		// Registers the USB bean with the interface monitor only after all session state is in
		// place.
		MetroInterfaceMonitor.SetUSBInterface(m_usbBean, true);
	}

	/**
	 * Switches the scanner status to config or direct IO mode, runs the command through a
	 * MetroDirectIOBean tied to the USB bean, then sleeps 300 ms before returning to data mode, so
	 * every call blocks for at least that long.
	 */
	public void directIO(int Command, int[] values, Object data)
			throws JposException
	{
	    // commands 8, 9 and 10 run in config mode, all others in direct IO mode
	    if (Command != 8 && Command != 9 && Command != 10)
	    {
	        MetroScannerStatus.SetDirectIOMode();
	    }
	    else
	    {
	        MetroScannerStatus.SetConfigMode();
	    }
	    
		MetroDirectIOBean diBean = new MetroDirectIOBean(Command, values, data);
		m_usbBean.SetDirectIOEvent(diBean);
		diBean.SetUSBInfo(m_usbBean, true);
		diBean.DirectIO();
		
	    try {
            Thread.sleep(300);
            MetroScannerStatus.SetDataMode();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}

	/**
	 * 0x20 is the decode-data bit.
	 */
	public void setDecodeData(boolean param) throws JposException {
		if (param)
			m_DeviceStatus |= 0x20;
		else
			m_DeviceStatus &= ~0x20;
	}

	/**
	 * Requires the claimed bit 0x2. Enabling sets the allowable mask to 31 and the enabled mask to
	 * 4, adding bit 1 when status bit 0x8 is set; the enabled bit 0x4 is set even if the queue
	 * rejects a mask.
	 */
	public void setDeviceEnabled(boolean Enable) throws JposException {


		if ((m_DeviceStatus & 0x2) == 0)
			throw new JposException(JPOS_E_NOTCLAIMED, "Service not claimed");

		if (Enable) {
			try {
				m_DeviceEvents.SetAllowableEvents(31);
				m_DeviceEvents.SetEnabledEvents(4);

				if ((m_DeviceStatus & 0x8) != 0) {
					m_DeviceEvents.SetEnabledEvents(m_DeviceEvents
							.GetEnabledEvents()
							| 1);
				}
			} catch (EventQueueException eqe) {
			}

			m_DeviceStatus |= 0x4;
		} else {
			try {
				// Disabling drops all allowable events and clears only the enabled bit.
				m_DeviceEvents.SetAllowableEvents(0);
			} catch (EventQueueException eqe) {
			}

			m_DeviceStatus &= ~0x4;
		}
	}

	/**
	 * Turns a queued MetroDataEvent into scan properties, with the layout chosen by byte 0. Scan
	 * data is filled on every data event, while the decode bit 0x20 decides between a good scan
	 * (label and type filled) and a bad scan (label emptied, type 0). Error, DirectIO and
	 * output-complete events are accepted and ignored.
	 */
	public void NewJposEvent(JposEvent evt) {
		if (evt instanceof DataEvent) {
			m_iScanCount++;
			MetroDataEvent dataEvt = (MetroDataEvent) evt;

			// Packet type 0x02: symbology id in byte 1, label from byte 2
			if (dataEvt.Data[0] == 0x02) {
				// Copies bytes 2 through length-2, so the final byte is left out; a 10-byte packet
				// yields 7 bytes from indices 2 to 8.
				m_ScanData = new byte[dataEvt.Data.length - 3];
				for (int i = 0; i < m_ScanData.length; i++) {
					m_ScanData[i] = dataEvt.Data[i + 2];
				}

				if ((m_DeviceStatus & 0x20) != 0) {
					m_iGoodScanCount++;

					// The label shares the scan data array rather than copying it.
					m_ScanDataLabel = m_ScanData;

					switch (dataEvt.Data[1]) {
					case 97:
						m_ScanDataType = SCAN_SDT_Codabar;
						break;

					case 98:
						m_ScanDataType = SCAN_SDT_Code39;
						break;

					case 99:
						m_ScanDataType = SCAN_SDT_UPCA;
						break;

					case 100:
						m_ScanDataType = SCAN_SDT_UPCE;
						break;

					case 101:
						m_ScanDataType = SCAN_SDT_ITF;
						break;

					case 103:
						m_ScanDataType = SCAN_SDT_EAN8;
						break;

					case 104:
						m_ScanDataType = SCAN_SDT_EAN13;
						break;

					case 105:
						m_ScanDataType = SCAN_SDT_Code93;
						break;

					case 106:
						m_ScanDataType = SCAN_SDT_Code128;
						break;

					case 109:
						// For symbology 109, the total packet length picks the type; a 14- or
						// 17-byte packet, for example, is UPC-A with supplement.
						switch (dataEvt.Data.length) {
						case 8:
						case 11:
							m_ScanDataType = SCAN_SDT_UPCE_S;
							break;

						case 10:
						case 13:
							m_ScanDataType = SCAN_SDT_EAN8_S;
							break;

						case 14:
						case 17:
							m_ScanDataType = SCAN_SDT_UPCA_S;
							break;

						case 15:
						case 18:
							m_ScanDataType = SCAN_SDT_EAN13_S;
							break;

						default:
							m_ScanDataType = SCAN_SDT_OTHER;
							break;
						}
						break;

					default:
						m_ScanDataType = SCAN_SDT_OTHER;
						break;
					}
				} else {
					m_iBadScanCount++;

					m_ScanDataLabel = new byte[0];
					m_ScanDataType = 0;
				}
			}
			// Other packets: symbology in bytes 1 and 2, label from byte 3
			else {
				// Skips three header bytes and the final byte; a 12-byte packet yields 8 bytes
				// from indices 3 to 10.
				m_ScanData = new byte[dataEvt.Data.length - 4];
				for (int i = 0; i < m_ScanData.length; i++) {
					m_ScanData[i] = dataEvt.Data[i + 3];
				}

				if ((m_DeviceStatus & 0x20) != 0) {
					m_iGoodScanCount++;

					m_ScanDataLabel = m_ScanData;

					switch (dataEvt.Data[1]) {
					case 1:
						// Symbology 1 needs the subtype in byte 2. Unknown subtypes here, and
						// unknown symbologies below, give type 0, whereas the 0x02 path gives
						// SCAN_SDT_OTHER.
						switch (dataEvt.Data[2]) {
						case 1:
							m_ScanDataType = SCAN_SDT_UPCE;
							break;

						case 2:
							m_ScanDataType = SCAN_SDT_EAN8;
							break;

						case 3:
							m_ScanDataType = SCAN_SDT_UPCA;
							break;

						case 4:
							m_ScanDataType = SCAN_SDT_EAN13;
							break;

						case 12:
						case 22:
						case 32:
							m_ScanDataType = SCAN_SDT_EAN8_S;
							break;

						case 13:
						case 23:
						case 33:
							m_ScanDataType = SCAN_SDT_UPCA_S;
							break;

						case 14:
						case 24:
						case 34:
							m_ScanDataType = SCAN_SDT_EAN13_S;
							break;

						case 11:
						case 21:
						case 31:
							m_ScanDataType = SCAN_SDT_UPCE_S;
							break;

						default:
							m_ScanDataType = 0;
							break;
						}
						break;

					case 3:
						m_ScanDataType = SCAN_SDT_Codabar;
						break;

					case 4:
						m_ScanDataType = SCAN_SDT_ITF;
						break;

					case 2:
						m_ScanDataType = SCAN_SDT_Code39;
						break;

					case 5:
						m_ScanDataType = SCAN_SDT_Code128;
						break;

					case 6:
						m_ScanDataType = SCAN_SDT_Code93;
						break;

					case 7:
						m_ScanDataType = SCAN_SDT_EAN128;
						break;

					default:
						m_ScanDataType = 0;
						break;
					}
				} else {
					m_iBadScanCount++;

					m_ScanDataLabel = new byte[0];
					m_ScanDataType = 0;
				}
			}

			try {
				// Data events are turned off before firing, so the application must enable them
				// again to receive the next scan.
				setDataEventEnabled(false);
			} catch (JposException je) {
			}

			// The fired event carries only a success status; the application reads the decoded
			// values through the getters.
			m_Callbacks.fireDataEvent(new DataEvent(m_Callbacks
					.getEventSource(), JPOS_SUCCESS));
		} else if ((evt instanceof ErrorEvent)
				|| (evt instanceof DirectIOEvent)) {
		} else if (evt instanceof OutputCompleteEvent) {
		}
	}

	/**
	 * Receives raw packets. A null packet or one shorter than 5 bytes is dropped without any
	 * event.
	 */
	public void NewData(byte[] data) {
		// if the package is less than 5 bytes, we can't create legal 5 byte
		// array
		if ((data == null) || (data.length < 5))
			return;

		// directio for mbean all data related with directio
		if (data[0] == 0x01) {

			// These packets return here, so they never reach the event queue or change the enabled
			// state.
			m_mbeanDataAnalyzer.SetDevice(this);
			m_mbeanDataAnalyzer.AnalyzeRS232Data(data);
			return;
		}

		// Only the raw bytes are stored here; NewJposEvent decodes them.
		MetroDataEvent evt = new MetroDataEvent(m_Callbacks.getEventSource(), JPOS_SUCCESS);
		evt.Data = data;

		try {
			m_DeviceEvents.InsertEnd(evt);
		} catch (EventQueueException eqe) {
		}

		try {
			// When status bit 0x10 is set, each queued packet also disables the device.
			if ((m_DeviceStatus & 0x10) != 0)
				setDeviceEnabled(false);
		} catch (JposException je) {
		}
	}

	/**
	 * Maps a three-code symbology identifier to a scan type. Code1 0 with code3 11 selects by
	 * code2, and code2 and code3 both 0 select by code1; any other combination leaves the type
	 * unchanged. For example, (0, 24, 11) gives Code 128 and (13, 0, 0) gives UPC-A.
	 */
	private void SetDataType(int code1, int code2, int code3) {
		if ((code1 == 0) && (code3 == 11)) {
			switch (code2) {
			case 14:
				m_ScanDataType = SCAN_SDT_Codabar;
				break;

			case 10:
				m_ScanDataType = SCAN_SDT_Code39;
				break;

			case 25:
				m_ScanDataType = SCAN_SDT_Code93;
				break;

			case 24:
				m_ScanDataType = SCAN_SDT_Code128;
				break;

			case 13:
				m_ScanDataType = SCAN_SDT_ITF;
				break;

			case 37:
				m_ScanDataType = SCAN_SDT_EAN128;
				break;

			case 255:
				m_ScanDataType = SCAN_SDT_RSS14;
				break;

			default:
				m_ScanDataType = SCAN_SDT_OTHER;
			}
		} else if ((code2 == 0) && (code3 == 0)) {
			switch (code1) {
			case 10:
				m_ScanDataType = SCAN_SDT_UPCE;
				break;

			case 12:
				m_ScanDataType = SCAN_SDT_EAN8;
				break;

			case 13:
				m_ScanDataType = SCAN_SDT_UPCA;
				break;

			case 22:
				m_ScanDataType = SCAN_SDT_EAN13;
				break;

			default:
				m_ScanDataType = SCAN_SDT_OTHER;
			}
		}
	}

	/**
	 * Results of the last scan, set by open and NewJposEvent and read by the getters;
	 * package-private so subclasses can reset them.
	 */
	byte[] m_ScanData;
	byte[] m_ScanDataLabel;
	int m_ScanDataType;

	/**
	 * Turns a signed byte into its unsigned value, so -1 becomes 255 and 100 stays 100.
	 */
	private int ConvertByte(byte data) {
		int retval = data;
		if (data < 0) {
			retval = 256 + data;
		}
		return retval;
	}

}
