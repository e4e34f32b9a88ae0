package com.solvono.javapos.so;

/**
 * The mode is static, so every port and service in the JVM shares it. Each setter leaves exactly
 * one mode true, and data mode is the start state.
 */
public class MetroScannerStatus {

	private static boolean m_bDataMode = true;		// Can the scanner data be sent to the application
	private static boolean m_bConfigMode = false;  //Is the application configuring the scanner?
	private static boolean m_bDirectIOMode = false; // Is a directIO command being serviced from the scanner?
	
	public static synchronized void SetDirectIOMode(){
		m_bDataMode = false;
		m_bConfigMode = false;
		m_bDirectIOMode = true;
	}
	
	public static synchronized void SetDataMode(){
		m_bDataMode = true;
		m_bConfigMode = false;
		m_bDirectIOMode = false;
	}

	public static synchronized void SetConfigMode(){
		m_bDataMode = false;
		m_bConfigMode = true;
		m_bDirectIOMode = false;
	}
	
	public static synchronized boolean IsDirectIOMode(){
		return m_bDirectIOMode;
	}
	
	public static synchronized boolean IsDataMode(){
		return m_bDataMode;
	}
	
	public static synchronized boolean IsConfigMode(){
		return m_bConfigMode;
	}
}
