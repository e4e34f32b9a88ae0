package com.solvono.test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import javax.comm.CommDriver;
import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * Example of using the Java serial API to read data sent
 * through the serial port and print it to the console.
 */
public class TestCommDataEvtCls implements SerialPortEventListener
{
    // Streams for communicating with the serial port
    private OutputStream m_OutputStream;
    private InputStream m_InputStream;

    // The serial port the program uses to communicate with the serial device
    private SerialPort m_SerialPort;

    /**
     * Function opens a SerialPort object and creates input and output
     * streams from which to read and write data to the serial port.
     *
     * @param strComm the name the operating system gives to
     *                the serial port.
     */
    public void Open(String strComm)
    {
        // Windows computers do not have this driver by default
        // Install the serial drivers so we can see the serial ports
        try {
            // Loading the driver by name lets this run where the Win32 driver is absent. Any
            // failure, even an Error, is ignored.
            String driverName = "com.sun.comm.Win32Driver";
            CommDriver driver = (CommDriver)Class.forName(driverName).newInstance();
            driver.initialize();
        } catch(java.lang.Throwable e) {
            // Driver not available; continue without it
        }

        // Create a CommPortIdentifier for the serial port.
        CommPortIdentifier portId = null;
        try {
            // The name must be one the installed driver reports, such as "COM1".
            portId = CommPortIdentifier.getPortIdentifier(strComm);
        } catch (NoSuchPortException e) {
            System.out.println("Serial port does not exist.");
            return;
        }

        // Opens the serial port as "SimpleReadApp"
        // Wait 2000 milliseconds
        try {
            // Waits up to 2000 ms for another owner to release the port before throwing
            // PortInUseException.
            m_SerialPort = (SerialPort)portId.open("SimpleReadApp",2000);
        } catch (PortInUseException e) {
            System.out.println("Serial port already in use.");
            return;
        }

        // Get the input and output streams for the serial port
        try {
            m_InputStream = m_SerialPort.getInputStream();
            m_OutputStream = m_SerialPort.getOutputStream();
        } catch (IOException e) {
            // Every failure after open closes the port, so it is not left held by this process.
            m_SerialPort.close();
            System.out.println("Could not acquire streams to serial port.");
            return;
        }

        // Change the serial port parameters
        try {
            // 9600 baud, 8 data bits, 1 stop bit, no parity. These must match the device or the
            // bytes arrive garbled.
            m_SerialPort.setSerialPortParams(9600,
                                              SerialPort.DATABITS_8,
                                              SerialPort.STOPBITS_1,
                                              SerialPort.PARITY_NONE);
        } catch (UnsupportedCommOperationException e) {
            m_SerialPort.close();
            System.out.println("Error changing serial port settings.");
            return;
        }

        // Add an event listener
        try {
            // A SerialPort accepts only one listener; a second registration throws
            // TooManyListenersException.
            m_SerialPort.addEventListener(this);
        } catch (TooManyListenersException e) {
            m_SerialPort.close();
            System.out.println("Error adding listener to serial port.");
            return;
        }

        // Indicate that the serial port should continuously generate data available events
        m_SerialPort.notifyOnDataAvailable(true);

    }

    /**
     * Function is called on the SerialPortEvent event of the serial port.
     *
     * @param serialPortEvent The SerialPortEvent object.
     * @see   javax.comm.SerialPortEvent
     */
    public void serialEvent(SerialPortEvent serialPortEvent)
    {
        // Only want data when it is available
        //  This is the only type of event we registered for so this line is not necessary
        if (serialPortEvent.getEventType() == SerialPortEvent.DATA_AVAILABLE)
        {
            // The buffer is sized from available(), so one message may be split across several
            // events. With zero bytes available, read returns 0 and nothing is printed.
            try
            {
                // Get the amount of data available
                byte[] ReadBuffer = new byte[m_InputStream.available()];
                
                // Read the data
                int NumBytes = m_InputStream.read(ReadBuffer);

                // Print the data to the screen
                if (NumBytes > 0)
                {
                	String str="";
                    for (int i = 0; i < NumBytes; i++){
                    	// Each byte is cast straight to char with no charset, so only ASCII bytes
                    	// print as their own character.
                    	str+=(char)ReadBuffer[i];
                    }
                    System.out.println(str);
                    // Marks the end of each event's chunk, which shows how the input was split
                    // across events.
                    System.out.println("Interval");
                }  // if (NumBytes > 0)
            }  // try
            catch (IOException E)
            {
                // On a read failure the chunk is dropped; the port stays open and later events
                // still arrive.
                System.out.println("IOException");
            }  // catch (IOException E)
        }  // if (serialPortEvent.getEventType() == SerialPortEvent.DATA_AVAILABLE)
    }  // serialEvent(SerialPortEvent serialPortEvent)

}  // public class TestCommDataEvtCls implements SerialPortEventListener
