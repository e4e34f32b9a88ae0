package com.solvono.javapos.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.swing.JOptionPane;

/**
 * Programs the scanner on its own thread. The serial event thread appends replies to myReceiveBuf
 * and notifies it, and the programming thread waits on it.
 */
public class MtlgProg 
	implements ActionListener, SerialPortEventListener, Runnable, MtlgConfigConst {

	MtlgConfig myMtlgConfig;
	private SerialPort mySerialPort;
	private InputStream myInputStream;
	private OutputStream myOutputStream;
	private RecBuf myReceiveBuf = new RecBuf();
	private Thread myProgThread;

	public MtlgProg(){
		myMtlgConfig = null;
		mySerialPort = null;
		myInputStream = null;
		myOutputStream = null;
		myProgThread = null;
	}

	public MtlgProg(MtlgConfig mtlgConfig)
	{
		this();
		myMtlgConfig = mtlgConfig;
	}

	public void actionPerformed(ActionEvent e) {

		// A fresh thread per action keeps the serial waits, which last up to seconds, off the
		// event dispatch thread. A trigger while one is running is ignored.
		if (myProgThread != null && myProgThread.isAlive()) return;
		myProgThread = new Thread(this);
		myProgThread.start();
	}
	public void run() {

		ProgressBox myProgressBox = null;
		boolean 	blnProgramMode = false;
		boolean 	blnGetSettings = false;
		boolean 	blnSendSettings = false;
		try {
			int i;
			/*
			 * Put out a progress bar while configuration is running
			 */
			myProgressBox = new ProgressBox(MtlgConfig.aWindow, 
					"Configuring Scanner",
					"Please wait while your scanner is being configured.");

			// First, disable the configuration buttons
			myMtlgConfig.disableButtons();

			// retrieve the user specified port
			String strPortName = myMtlgConfig.getComPort();

			// retrieve the model
			int intModelType = myMtlgConfig.getModelType();

			// Look up the user specified port
			CommPortIdentifier commPortId = CommPortIdentifier.getPortIdentifier(strPortName);

			// open the port.    
			mySerialPort = (SerialPort)commPortId.open("MtlgProg", 2000);

			myInputStream = mySerialPort.getInputStream();   
			myOutputStream = mySerialPort.getOutputStream();  

			// The listener is registered before any command is sent, so no reply is missed.
			mySerialPort.addEventListener(this);
			mySerialPort.notifyOnDataAvailable(true); 
			mySerialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, 
					SerialPort.STOPBITS_1, 
					SerialPort.PARITY_NONE);
			int intRetry;
			for (intRetry = 0; intRetry < 3; intRetry++) {
				if (EnterProgramMode(intModelType)) break; 
			}
			// intRetry reaches 3 only when all three attempts failed. The finally block then
			// reports the program mode error.
			if (intRetry >= 3) {
				return;
			}
			else {
				blnProgramMode = true;
			}
			String strCurrentSettings;

			// Upload the settings
			StringTokenizer stSettings = new StringTokenizer(GetSettings());
			// Keep all tokens but the last one
			String [] strSplitSettings = new String[stSettings.countTokens() - 1];
			// An empty reply gives zero tokens, so the array size of -1 throws. The catch
			// leaves blnGetSettings false and the upload error is shown.
			for (i = 0; i < strSplitSettings.length; i ++) {
				strSplitSettings[i] = stSettings.nextToken();
			}
			// Check length of settings
			if ((intModelType != 3 || strSplitSettings.length == 512) &&
					(intModelType != 1 || strSplitSettings.length == 32) &&
					(intModelType != 2 || strSplitSettings.length == 32)) {
				blnGetSettings = true;
			}
			else {
				blnGetSettings = false;
				return;
			}

			// The indices below stay within the lengths checked above: at most 506 of 512, and
			// 24 of 32. Other model values skip the check and get no edits.
			if (intModelType == 3) {
				strSplitSettings[75]  = "CA"; // Packet length
				strSplitSettings[78]  = "02"; // Add 1 sec later keep until packet
				strSplitSettings[79]  = "85"; // Multipacket transfer, sync bytes, 9600 baud
				strSplitSettings[155] = "50"; // Enable UPC-A
				strSplitSettings[158] = "25"; // Code 39 length enable, check, no send
				strSplitSettings[159] = "08"; // Code 39 truncate disabled
				strSplitSettings[160] = "98"; // Disable edit mode and buffering. Enable fast decode
				strSplitSettings[166] = "30"; // Normal level 1/2 power
				strSplitSettings[184] = "04"; // Max code length 20 (0 is none)
				strSplitSettings[506]  = "02"; // Don't transmit digitizer in command mode. sync bytes.
			}
			else if (intModelType == 1) {
				strSplitSettings[9] = "30"; // Switch to factory defaults for required changes
				strSplitSettings[10] ="D0";
				strSplitSettings[13] = "01";
				strSplitSettings[14] = "CA";
				strSplitSettings[16] = "0C";
				strSplitSettings[17] = "2E";
				strSplitSettings[18] = "30";
				strSplitSettings[19] = "82";
				strSplitSettings[24] = "22";
			}
			else if (intModelType == 2) {
				strSplitSettings[9] = "AB"; // 1st macro
				strSplitSettings[10] = "E4";
				strSplitSettings[14] = "CA";
				strSplitSettings[15] = "04";
				strSplitSettings[17] = "2E"; // Power
				strSplitSettings[18] = "30"; // VTM
				strSplitSettings[19] = "90"; // 26 char, 21 mhz
			}
			// Tokens are joined with no separator between them.
			strCurrentSettings = "";
			for (i = 0; i < strSplitSettings.length; i ++) {
				strCurrentSettings += strSplitSettings[i];
			}
			blnSendSettings = SendSettings(strCurrentSettings, intModelType);
		} catch (Exception e) {
			// failures are reported through the flags below
		} finally {
			// Program mode, once entered, is left on every path.
			if (blnProgramMode) ExitProgramMode();
			if (myProgressBox != null) {
				myProgressBox.goAway();
			}
			// Only the first stage that failed is reported. An exception leaves all later flags
			// false.
			if (!blnProgramMode) {
				JOptionPane.showMessageDialog(MtlgConfig.aWindow,
						"Unable to enter program mode.",
						"Programming Error",
						JOptionPane.ERROR_MESSAGE);
			}
			else if (!blnGetSettings) {
				JOptionPane.showMessageDialog(MtlgConfig.aWindow,
						"Error uploading current configuration.",
						"Programming Error",
						JOptionPane.ERROR_MESSAGE);
			}
			else if (!blnSendSettings) {
				JOptionPane.showMessageDialog(MtlgConfig.aWindow,
						"Error downloading new configuration.",
						"Programming Error",
						JOptionPane.ERROR_MESSAGE);
			}  
			// Regardless, re-enable the configuration buttons
			myMtlgConfig.enableButtons();
			// Runs on every path, including early returns, so the port is always released.
			if (mySerialPort != null) 	mySerialPort.close();
		}  
	}

	private boolean EnterProgramMode(int intModelType)
	{  
		boolean retVal=false;
		try {
			// The break is sent on every model. Only model 3 also gets the SSET text.
			synchronized(myReceiveBuf) { myReceiveBuf.buf = ""; }	// no ACK from an earlier run counts
			mySerialPort.sendBreak(200);
			if (intModelType == 3) {
				myOutputStream.write("SSET".getBytes());
			}
			synchronized(myReceiveBuf) {
				// Wait for reply (ACK)
				myReceiveBuf.wait(1500);
				retVal = myReceiveBuf.buf.indexOf(6) != -1;
			}
			Thread.sleep(10);
		}catch (IOException e) {
			retVal = false;
		}
		catch (InterruptedException e) {
			retVal = false;
		}
		return retVal;
	}

	private void ExitProgramMode()
	{
		try {
			myOutputStream.write(4); // EOT
		}catch (IOException e) {}
	}

	public String GetSettings()
	{  
		String retVal = "";
		try {
			synchronized(myReceiveBuf) {
				// Cleared before ENQ so only the reply to it is read.
				myReceiveBuf.buf = "";
				int bufsize, lastbufsize = 0;
				myOutputStream.write(5); // ENQ

				// Wait for a NAK or CR, or a timeout of .5 sec with no new chars
				while (myReceiveBuf.buf.indexOf(21) == -1 && myReceiveBuf.buf.indexOf(13) == -1)  {  
					myReceiveBuf.wait(500);
					if ((bufsize = myReceiveBuf.buf.length()) == lastbufsize)
						return retVal;
					lastbufsize = bufsize;
				} 
				retVal = myReceiveBuf.buf;
			} 
		}catch (IOException e) {
		}
		catch (InterruptedException e) {
		}  
		return retVal;
	}

	/**
	 * Sequence: SOH, up to 2000 ms for ENQ, the settings, CR, then up to 2000 ms for ACK.
	 */
	public boolean SendSettings(String strSettings, int intModelType)
	{  
		boolean retVal=false;
		try {
			myOutputStream.write(1); // SOH
			synchronized(myReceiveBuf) {
				myReceiveBuf.wait(2000);  
			}
			if (myReceiveBuf.buf.indexOf(5) != -1) {  // handshake (ENQ)
				Thread.sleep(100);
				if (intModelType != 3) {
					for (int i = 0; i < strSettings.length(); i ++) {
						// Models other than 3 get 10 ms between characters. write(int) sends the
						// low 8 bits.
						myOutputStream.write(strSettings.charAt(i));
						Thread.sleep(10);
					}
				}
				else {
					for (int i = 0; i < strSettings.length(); i ++) {
						myOutputStream.write(strSettings.charAt(i));
					}
				}
				Thread.sleep(100);
				myOutputStream.write(13); // CR
				synchronized(myReceiveBuf) {
					myReceiveBuf.wait(2000);    
				}
				retVal = myReceiveBuf.buf.indexOf(6) != -1; // ACK
			}
		}catch (IOException e) {
			retVal = false;
		}
		catch (InterruptedException e) {
			retVal = false;
		}
		return retVal;
	}

	public void serialEvent(SerialPortEvent event) {   
		switch( event.getEventType() ) {         
		case SerialPortEvent.DATA_AVAILABLE: {          
			int numBytes = -1;          
			byte[] readBuffer = new byte[4096];          
			try {           
				numBytes = myInputStream.read(readBuffer);
				String rec = "";
				for (int i = 0; i < numBytes; i++) {
					rec += (char)readBuffer[i];
				}
				synchronized(myReceiveBuf) {
					myReceiveBuf.buf += rec;
					myReceiveBuf.notifyAll();
				}
			} catch (IOException e){
			}         
			break;         
		}   
		case SerialPortEvent.BI:       
		case SerialPortEvent.OE:      
		case SerialPortEvent.FE:       
		case SerialPortEvent.PE:       
		case SerialPortEvent.CD:       
		case SerialPortEvent.CTS:       
		case SerialPortEvent.DSR:       
		case SerialPortEvent.RI:        
		case SerialPortEvent.OUTPUT_BUFFER_EMPTY:          
		default:   
		}
	}

	/**
	 * Holds received text and also serves as the wait/notify monitor between the two threads.
	 */
	private class RecBuf
	{
		public String buf="";
	}
}
