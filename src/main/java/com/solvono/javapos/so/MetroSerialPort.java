package com.solvono.javapos.so;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * Owns one serial port and routes incoming bytes according to the shared MetroScannerStatus mode.
 */
public class MetroSerialPort implements SerialPortEventListener,IDataEvent
{
	private String m_strPort;
	private IDataEvent m_DataTarget;
	private IDataEvent m_DirectIOTarget;
	private OutputStream m_OutputStream;
	private InputStream m_InputStream;
    private SerialPort m_SerialPort;

	// Constructor for the object.
	public MetroSerialPort(String Target,IDataEvent Parent)
	{
		m_DataTarget=Parent;
		m_DirectIOTarget=null;
        m_SerialPort=null;
        m_InputStream=null;
        m_OutputStream=null;
        m_strPort=Target;
	}

	// Method to set the directIO target so that the serial port knows where to send directIO commands.
	public void SetDirectIOTarget(IDataEvent DirectIOTarget)
	{
		m_DirectIOTarget=DirectIOTarget;
	}

	// Method to open the serial port. It sets up the parameters etc.
	public boolean Open()
	{
		// Returns false on any failure. Failures after the port has been opened close it again
		// first.
		boolean bResult=true;
        CommPortIdentifier portId = null;

        // Don't want to open 2 ports
        if(m_SerialPort!=null)
        	ClosePort();

        try
		{
        	portId = CommPortIdentifier.getPortIdentifier(m_strPort);
        }catch(NoSuchPortException E){bResult=false;m_SerialPort=null;return bResult;}

		try
		{
 		   // The open waits up to 2000 ms for the port to become free.
 		   m_SerialPort=(SerialPort)portId.open("SimpleReadApp", 2000);
		}catch(PortInUseException E){bResult=false;m_SerialPort=null;return bResult;}

		// We need to port input and output streams.
		try
		{
			m_InputStream=m_SerialPort.getInputStream();
			m_OutputStream=m_SerialPort.getOutputStream();
		}
		catch(IOException E){this.ClosePort();bResult=false;return bResult;}

		// Set the serial params. values used here should correspond with the config or the scanner won't talk properly.
		try
		{
			// Fixed at 9600 baud, 8 data bits, 1 stop bit, no parity.
			m_SerialPort.setSerialPortParams(9600,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
		}
		catch(UnsupportedCommOperationException E){this.ClosePort();bResult=false;return bResult;}

		// Add ourselves as a data listner
		try
		{
			m_SerialPort.addEventListener(this);
		}
		catch (TooManyListenersException E){this.ClosePort();bResult=false;return bResult;}

		// Enabled last, after the listener and settings are in place, so no data event arrives
		// before the port is ready.
		m_SerialPort.notifyOnDataAvailable(true);
		return bResult;
	}

	// Method to close the serial port
	public void ClosePort()
	{
		if(m_SerialPort!=null)
			m_SerialPort.close();
        try
        {
        	if(m_InputStream!=null)
        		m_InputStream.close();
        	if(m_OutputStream!=null)
        		m_OutputStream.close();
        } catch(IOException E){}

        m_SerialPort=null;
    }

    public void NewData(byte[] data)
	{
		// Just dummy method to satisfy IDataEvent
	}

	// Method to read the data from the serial port
    public void serialEvent(SerialPortEvent serialPortEvent)
    {
        if (serialPortEvent.getEventType() == SerialPortEvent.DATA_AVAILABLE)
	        try
    		{
    			// Reads whatever is available in one chunk, so a packet may arrive split across
    			// several events. In config mode, or with no target for the current mode, the
    			// bytes are dropped.
    			byte[] ReadBuffer=new byte[m_InputStream.available()];
    			int NumBytes=m_InputStream.read(ReadBuffer);
    			if(NumBytes>0)
    			{
    				if(NumBytes<ReadBuffer.length)
    					ReadBuffer=java.util.Arrays.copyOf(ReadBuffer,NumBytes);
        			if(MetroScannerStatus.IsDataMode() && m_DataTarget!=null)
        				m_DataTarget.NewData(ReadBuffer);
        			else if(MetroScannerStatus.IsDirectIOMode() && m_DirectIOTarget!=null)
        				m_DirectIOTarget.NewData(ReadBuffer);
    			}
    		}
	        catch(IOException E){}
    }

    // Method to write binary data to the serial port
    public void WriteData(byte[] ToWrite) throws ComArbiterException {
		// Writes one byte at a time. An IOException surfaces as ComArbiterException, and bytes
		// already written stay sent.
		int i;
		try
		{
			for(i=0;i<ToWrite.length;i++)
			{
				m_OutputStream.write(ToWrite[i]);
			}
		}
		catch(IOException E){throw new ComArbiterException("Error writing data to serial port");}
	}

    /**
     * True only while a port object is held. The state of the line itself is not checked.
     */
    public boolean IsOpened()
    {
		if(m_SerialPort!=null)
			return true;
		
		return false;
    }
    
    public void RemoveDirectIOTarget(){
    	m_DirectIOTarget=null;
    }
}
