package com.solvono.javapos.network;

/*
 * Interface to get the latest scan data and its type
 */
public interface IMetroDecode {

	/**
	 * Returns the bytes of the most recent scan.
	 */
	public byte[] getLatestScanData();

	/**
	 * Type code that goes with the bytes from getLatestScanData.
	 */
	public int getLatestScanDataType();

}
