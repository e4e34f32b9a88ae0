package com.solvono.javapos.so;

/**
 * The commands the services send to the scanner.
 */
public interface JPosCommands
{
	public static final byte[] RS232_SCANNER_ENABLE		= { 0x0E };
	public static final byte[] RS232_SCANNER_DISABLE	= { 0x0F };
	// scanning on and off when a scale shares the RS232 line
	public static final byte[] ScannerEnable			= { 0x1B, 0x0E };
	public static final byte[] ScannerDisable			= { 0x1B, 0x0F };
	// acknowledges each STX scan frame
	public static final byte[] ScannerAck				= { 0x06 };
	public static final char[] IOU_SCANNER_ENABLE		= { 0x00, 0x0E };
	public static final char[] IOU_SCANNER_DISABLE		= { 0x00, 0x0F };
}
