/*
 * Serves a scanner on a serial port, optionally paired with a scale, through the JavaPOS 1.7
 * scanner interface. open reads the port and options from the JPOS entry and must run before
 * setDeviceEnabled, which needs the claimed bit and registers this object with m_ComArbiter for
 * the packet framings it expects. NewData sends direct I/O replies to m_mbeanDataAnalyzer and
 * queues scan packets. NewJposEvent unpacks each DataEvent into m_ScanData, m_ScanDataLabel and
 * m_ScanDataType and fires it to the application. All status flags share the bit word
 * m_DeviceStatus.
 */
package com.solvono.javapos.so;

import com.solvono.javapos.network.MetroInterfaceMonitor;

import jpos.JposException;
import jpos.ScannerConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.ScannerService17;

public class MetroScanRS232v17 extends MetroDevice17 implements ScannerService17, ScannerConst
{
	/**
	 * Payload of the last scan packet; getScanData returns this array itself, and when decoding is
	 * on m_ScanDataLabel points to the same array.
	 */
	byte[] m_ScanData;
	byte[] m_ScanDataLabel;
	/**
	 * Symbology code taken from the ScannerConst SCAN_SDT values, or 0 when no label was decoded.
	 */
	int m_ScanDataType;

	//
	// Object Methods
	//
	public  void deleteInstance() throws JposException
	{
		// A JposException from close is swallowed, so deleteInstance never throws.
		try
		{
			close();
		}
		catch (JposException je)
		{
		}
	}

	//
	// ScannerService17 Properties
	//
	public  boolean getDecodeData() throws JposException
	{
		// Bit 0x00000020 holds DecodeData; setDecodeData writes it, and NewJposEvent reads it to
		// decide whether to fill the label and type.
		return (m_DeviceStatus & 0x00000020) != 0;
	}

	public  byte[] getScanData() throws JposException
	{
		return m_ScanData;
	}

	public  byte[] getScanDataLabel() throws JposException
	{
		return m_ScanDataLabel;
	}

	public  int getScanDataType() throws JposException
	{
		return m_ScanDataType;
	}

	public  void open(String logicalName, EventCallbacks eventCallbacks) throws JposException
	{
		// The queue and callbacks must exist before enabling, since setDeviceEnabled and NewData
		// use m_DeviceEvents and m_Callbacks without null checks.
		m_DeviceEvents = new EventQueue(this);
		m_Callbacks = eventCallbacks;

		m_SerialPort = (String)m_JposEntry.getPropertyValue("portName");
        	if (m_SerialPort == null)
        	{
            		m_SerialPort = "COM1";
        	}
		// With no portName entry the port falls back to COM1, giving the claim name Scanner-COM1.
		m_ClaimName = new StringBuffer("Scanner-").append(m_SerialPort).toString();
        	
        	// Reopening therefore always starts with the five flags cleared below, whatever the
        	// previous session left.
        	m_DeviceStatus |= 0x00000001;
        	m_DeviceStatus &= ~(0x0000003e);  	//Claimed, Enabled, Data Event Enabled, Auto Disable, Scanner Decode Label
        	// The scale bit 0x00010000 is set only when HasScale is exactly the string "1"; any
        	// other value or a missing entry clears it. setDeviceEnabled uses this bit to choose
        	// the packet framing it registers.
        	if(m_JposEntry.hasPropertyWithName("HasScale"))
		{
			String scaleEntry = ((String)(m_JposEntry.getPropertyValue("HasScale")));
			if(scaleEntry.equals("1"))
				m_DeviceStatus = m_DeviceStatus | 0x00010000;
			else
				m_DeviceStatus = m_DeviceStatus & ~(0x00010000);
		}
		else
			m_DeviceStatus = m_DeviceStatus & ~(0x00010000);
		
		if ( m_JposEntry.hasPropertyWithName("Model") )
            		m_ModelName = (String)(m_JposEntry.getPropertyValue("Model"));

		if ( m_JposEntry.hasPropertyWithName("SerialNumber") )
            		m_SerialNumber = (String)(m_JposEntry.getPropertyValue("SerialNumber"));
            		
		// Any Mbean entry, whatever its value, turns off m_bIsStartServer.
		if ( m_JposEntry.hasPropertyWithName("Mbean") )
            		m_bIsStartServer = false;
            		
  		if ( m_JposEntry.hasPropertyWithName("JServerPort") )
        	{
	      		try
		  	{
		     		// A non-numeric value only prints a stack trace and leaves m_iJServerPort at
		     		// its prior value; the same holds for the MBean port below.
		     		m_iJServerPort = Integer.parseInt( (String) m_JposEntry.getPropertyValue("JServerPort") );
        	     	}
        	     	catch (Exception e)
        	     	{
        	     		e.printStackTrace();
        	     	}
        	}
        	
        	if ( m_JposEntry.hasPropertyWithName("MBeanServerport") )
        	{
	      		try
		  	{
		     		m_iMBeanServerPort = Integer.parseInt( (String) m_JposEntry.getPropertyValue("MBeanServerport") );
        	     	}
        	     	catch (Exception e)
        	     	{
        	     		e.printStackTrace();
        	     	}
        	}
        	
 		// init class variables
 		m_ScanData = new byte[0];
		m_ScanDataLabel = new byte[0];
		m_ScanDataType = 0;

		m_DeviceDescription = "Solvono scanner service driver, ?2003 Solvono Instruments, Inc.";
		m_DeviceName = "Solvono scanner";

		m_State = JPOS_S_IDLE;
		
		//Scanner Statistics
		m_iScanCount = 0;
		m_iGoodScanCount = 0;
		m_iBadScanCount = 0;
		
		//
		// Register the RS232 interface with the interface monitor
		//
		MetroInterfaceMonitor.SetRS232Interface(m_ComArbiter, m_SerialPort);
	}


	//
	// ScannerService17 Methods
	//
	public  void directIO(int command, int[] data, Object object) throws JposException
	{
		// Commands 8, 9 and 10 switch MetroScannerStatus into config mode and all others into
		// direct I/O mode; the pause below then returns it to data mode.
		if( command == 8 || command == 9 || command == 10 ){
			MetroScannerStatus.SetConfigMode();
		}
		else{
			MetroScannerStatus.SetDirectIOMode();
		}
		//
		// Create direct io object and send to com arbitrator
		//
		MetroDirectIOBean mbean = new MetroDirectIOBean(command, data, object);
		// The bean gets the arbiter and port and is registered as the direct I/O target for
		// m_SerialPort before DirectIO is called.
		mbean.SetSerialInfo(m_ComArbiter, m_SerialPort);
		m_ComArbiter.SetDirectIOTarget(m_SerialPort, mbean);
		mbean.DirectIO();
		
		try
		{
			// Command 28 waits 1200 ms and every other command 200 ms before SetDataMode; if the
			// sleep is interrupted, the stack trace is printed and SetDataMode is not reached.
			if(command == 28)
				Thread.sleep(1200);
			else
				Thread.sleep(200);
			MetroScannerStatus.SetDataMode();
		}catch(InterruptedException e) { e.printStackTrace(); }
	}

	public  void setDecodeData(boolean decodeData) throws JposException
	{
		if(decodeData)
			m_DeviceStatus |= 0x00000020;
		else
			m_DeviceStatus &= ~0x00000020;
	}


	//
	// Device Methods
	//
	public  void setDeviceEnabled(boolean enabled) throws JposException
	{
		// Enabling or disabling needs the claimed bit 0x02; without it JPOS_E_NOTCLAIMED is thrown
		// and nothing changes.
		if((m_DeviceStatus & 0x00000002) == 0)
		{
			throw new JposException(JPOS_E_NOTCLAIMED, "Service not claimed");
		}

		if(enabled)
		{
			try
			{
				// The enabled event mask starts at 4 and gains bit 1 only when the
				// DataEventEnabled bit 0x08 is set; queue errors are ignored.
				m_DeviceEvents.SetAllowableEvents(31);
				m_DeviceEvents.SetEnabledEvents(4);
				if((m_DeviceStatus & 0x00000008) != 0)
				{
					m_DeviceEvents.SetEnabledEvents(m_DeviceEvents.GetEnabledEvents() | 1);
				}
			}
			catch(EventQueueException qe) {}

			try
			{
				// With a scale, scan packets are registered under the 0xf3/0xf1 framing, whose
				// first byte reads as -13 in NewJposEvent; without one, they use 0x02/0x03. Both
				// cases also register 0x01/0x03 for direct I/O replies.
				if( (m_DeviceStatus & 0x00010000) != 0 ){
					m_ComArbiter.AddSerialDevice(m_SerialPort, 0xf3, 0xf1, this);	// Scale with RS232
					m_ComArbiter.AddSerialDevice(m_SerialPort, 0x01, 0x03, this);	//Register for direct io data events
					m_ComArbiter.WriteData(m_SerialPort, ScannerEnable);		// scan data with RS232 for Scale
				}
				else{
					m_ComArbiter.AddSerialDevice(m_SerialPort, 0x02, 0x03, this);	// scan with RS232
					m_ComArbiter.AddSerialDevice(m_SerialPort, 0x01, 0x03, this);	//Register for direct io data events
				}
			}
			catch(ComArbiterException ce)
			{
				// Already registered by this device when it is enabled again.
				if((m_DeviceStatus & 0x00000004) == 0)
					throw new JposException(JPOS_E_FAILURE, ce.getMessage());
			}
			
			//to enable scanning... must send command
	       	 	try
	        	{
	        		// RS232_SCANNER_ENABLE is written even after a registration error swallowed
	        		// because the device was already enabled. A write failure is only printed, and
	        		// the enabled bit is still set.
	        		m_ComArbiter.WriteData(m_SerialPort, JPosCommands.RS232_SCANNER_ENABLE);
	        	}
	        	catch(ComArbiterException ce){ ce.printStackTrace(); }

			m_DeviceStatus |= 0x00000004;	//Set Enabled
		}
		else
		{
			try
			{
				m_DeviceEvents.SetAllowableEvents(0);
			}
			catch(EventQueueException qe) {}

			try
			{

				if( (m_DeviceStatus & 0x00010000) != 0 ){
					// In scale mode ScannerDisable is written before the registrations are
					// removed, mirroring the ScannerEnable sent when enabling; removal errors are
					// ignored so disabling always finishes.
					m_ComArbiter.WriteData(m_SerialPort, ScannerDisable);		// turn scanning off if scale is on on RS232
					m_ComArbiter.RemoveSerialDevice(m_SerialPort, 0xf3, 0xf1);	// Scale with RS232
					m_ComArbiter.RemoveSerialDevice(m_SerialPort, 0x01, 0x03);	//Remove Direct IO data events
				}
				else{
					m_ComArbiter.RemoveSerialDevice(m_SerialPort, 0x02, 0x03);	// scan with RS232
					m_ComArbiter.RemoveSerialDevice(m_SerialPort, 0x01, 0x03);	//Remove Direct IO data events
				}
			}
			catch(ComArbiterException ce) {}

			//to disable scanning... must send command
	       	 	try
	        	{
	        		m_ComArbiter.WriteData(m_SerialPort, JPosCommands.RS232_SCANNER_DISABLE);
	        	}
	        	catch(ComArbiterException ce){ ce.printStackTrace(); }

			m_DeviceStatus &= ~0x00000004;
		}
	}

	public  void NewJposEvent(JposEvent jpe)
	{
		if(jpe instanceof DataEvent)
		{
			// Every data event counts as a scan. Good and bad counts depend only on DecodeData, so
			// a packet with any other first byte is counted only here.
			m_iScanCount++;
			MetroDataEvent me = (MetroDataEvent)jpe;
			// The full packet is copied first. If its first byte is neither 0x02 nor -13, that
			// copy stays as m_ScanData and the label and type keep their previous values.
			m_ScanData = new byte[me.Data.length];
			for(int i=0; i<me.Data.length; i++)
			{
				m_ScanData[i] = me.Data[i];
			}
			if(me.Data[0] == 0x02)
			{
				// A 0x02 packet loses its first two bytes and its last byte, so a 10-byte packet
				// yields 7 bytes from indices 2 to 8; byte 1 is the type id.
				m_ScanData = new byte[me.Data.length - 3];
				for(int i=0; i<m_ScanData.length; i++)
				{
					m_ScanData[i] = me.Data[i+2];
				}
				if( (m_DeviceStatus & 0x00000020) != 0 ){
					m_iGoodScanCount++;
					m_ScanDataLabel = m_ScanData;
					// Known type ids map to ScannerConst symbologies; any other id gives
					// SCAN_SDT_OTHER.
					switch(me.Data[1]){	// type id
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
							// type depends on the packet length
							switch(me.Data.length){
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
							}
							break;
						default:
							m_ScanDataType = SCAN_SDT_OTHER;
					}
				}
				else{
					// With DecodeData off, the scan counts as bad and the label and type are
					// cleared, though m_ScanData keeps the payload.
					m_iBadScanCount++;
					m_ScanDataLabel = new byte[0];
    					m_ScanDataType = 0;
				}
			}
			else if(me.Data[0] == -13)
			{
				// A -13 packet loses three leading bytes and the last one, so a 12-byte packet
				// gives 8 bytes from indices 3 to 10. Byte 1 again selects the type, and here 12
				// also maps to PDF417.
				m_ScanData = new byte[me.Data.length - 4];
				for(int i=0; i<m_ScanData.length; i++)
				{
					m_ScanData[i] = me.Data[i+3];
				}
				if( (m_DeviceStatus & 0x00000020) != 0 ){
					m_iGoodScanCount++;
					m_ScanDataLabel = m_ScanData;
					switch(me.Data[1]){
						case 12:
							m_ScanDataType = SCAN_SDT_PDF417;
							break;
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
							// type depends on the packet length
							switch(me.Data.length){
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
							}
							break;
						default:
							m_ScanDataType = SCAN_SDT_OTHER;
					}
				}
				else{
					m_iBadScanCount++;
					m_ScanDataLabel = new byte[0];
    					m_ScanDataType = 0;
				}
			}
			try
			{
				// DataEventEnabled is cleared before the event is fired, as JavaPOS expects after
				// each delivered data event; a failure here does not stop the event.
				setDataEventEnabled(false);
			}
			catch(JposException je){}
			m_Callbacks.fireDataEvent(new DataEvent(m_Callbacks.getEventSource(), JPOS_SUCCESS));
		}
		else if(jpe instanceof ErrorEvent)
		{
		}
		else if(jpe instanceof DirectIOEvent)
		{
		}
		else if(jpe instanceof OutputCompleteEvent)
		{
		}
		else if(jpe instanceof StatusUpdateEvent)
		{
		}
	}

	/**
	 * A null packet or one shorter than 5 bytes is dropped with no event and no acknowledgement.
	 */
	public  void NewData(byte[] data)
	{
		//Need to check validity of data
		if(data == null)
		{
			return;
		}
		if(data.length < 5)
		{
			return;
		}

		//Check for direct io data.  If so, forward object
		if(data[0] == 0x01 && data[2] != 0x02)
		{
			//forward direct io to mbean wrapper
			m_mbeanDataAnalyzer.SetDevice(this);
			// A packet that starts with 0x01 and whose byte 2 is not 0x02 is a direct I/O reply
			// and goes only to the analyzer.
			m_mbeanDataAnalyzer.AnalyzeRS232Data(data);

			return;
		}


		MetroDataEvent de = new MetroDataEvent( m_Callbacks.getEventSource(), JPOS_SUCCESS );

		// Scan data wrapped in a direct I/O packet loses its first two bytes, so the queued event
		// starts with 0x02 and NewJposEvent parses it like a plain scan packet.
		if(data[0] == 0x01 && data[2] == 0x02)      // scan data wrapped in a direct io packet
		{
			byte[] b = new byte[data.length - 2 ];
			for(int i=0; i<(data.length - 2); i++)
			{
				b[i] = data[i+2];
			}
			de.Data = b;
		}
		else
		{
			//Trigger data event
			de.Data = data;
		}
		try
		{
			// An EventQueueException is ignored and processing goes on to the acknowledgement.
			m_DeviceEvents.InsertEnd(de);
		}
		catch (EventQueueException eqe) {}

		try
		{
			// ScannerAck is sent only when the raw first byte is 0x02, so wrapped and -13 packets
			// are not acknowledged here.
			if(data[0] == 0x02)
			{
				m_ComArbiter.WriteData(m_SerialPort, ScannerAck);
			}
		}
		catch (ComArbiterException ce) {}

		try
		{
			// With the auto disable bit 0x10 set, each scan packet that gets this far disables the
			// device after it is queued, which removes the port registrations.
			if((m_DeviceStatus & 0x00000010) != 0)
			{
				setDeviceEnabled(false);
			}
		}
		catch (JposException je) {}

	}
}
