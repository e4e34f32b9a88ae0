/*
 * Version numbers and description strings returned by the service objects. Each version is a sum
 * of major, minor and build parts, with major 1000000 and minor in thousands.
 */
package com.solvono.javapos.so;

public interface SOInfo
{
	public static final int Scanner_Major_v17			=1000000;
	public static final int Scanner_Minor_v17			=  7000;
	public static final int Scanner_Minor_v18			=  8000;
	public static final int Scanner_Minor_v19			=  9000;
	public static final int Scanner_Minor_v110			= 10000;
	public static final int Scanner_Build_v17			=     1;
	/**
	 * 1000000 + 7000 + 1 = 1007001.
	 */
	public static final int Scanner_Version_v17			= Scanner_Major_v17+Scanner_Minor_v17+Scanner_Build_v17;
	/**
	 * There is no build part here: 1000000 + 8000 = 1008000, which the statistics code reports as
	 * 1.8.
	 */
	public static final int Scanner_Version_v18			= Scanner_Major_v17+Scanner_Minor_v18;
	public static final int Scanner_Version_v19			= Scanner_Major_v17+Scanner_Minor_v19;
	/**
	 * This gives 1010000, where (v-1000000)/1000 yields 10, written 1.10.
	 */
	public static final int Scanner_Version_v110		= Scanner_Major_v17+Scanner_Minor_v110;

	/**
	 * The scale reuses the 1.7 scanner parts, so Scale_Version is also 1007001.
	 */
	public static final int Scale_Major					=Scanner_Major_v17;
	public static final int Scale_Minor					=Scanner_Minor_v17;
	public static final int Scale_Build					=Scanner_Build_v17;
	public static final int Scale_Version				=Scale_Major+Scale_Minor+Scale_Build;

	public static final String Service_Description_v17	="Scanco JPOS Service Object v1.7, ?2003 Scanco Devices";
	public static final String Service_Description_v18	="Scanco JPOS Service Object v1.8, ?2007 Scanco Devices";
	public static final String Service_Description_v19	="Scanco JPOS Service Object v1.9, ?2007 Scanco Devices";
	public static final String Service_Description_v110	="Scanco JPOS Service Object v1.10, ?2007 Scanco Devices";
}
