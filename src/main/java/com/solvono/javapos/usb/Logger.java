/*
 * Appends timestamped debug lines to log.txt in the working directory. OpenDebug must run first,
 * because it creates the appending writer. PrintDebugInfo writes only while debugging is on and
 * that writer exists, and it flushes each line. CloseDebug turns output off and closes the writer,
 * so a later OpenDebug reopens the file.
 */
package com.solvono.javapos.usb;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	/**
	 * Starts true, yet nothing is written until OpenDebug creates bw.
	 */
	private static boolean bOpenDebug=true;
	private static FileWriter bw=null;
	public Logger()
	{
	}
	public static void PrintDebugInfo(String strInfo)
	{
		if(bOpenDebug && bw != null)
		{
			SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			try {
				bw.write(sdf.format(new Date())+"  "+strInfo + "\r\n");
				bw.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
			}			
		}
	}
	public static void OpenDebug()
	{
		if(!bOpenDebug)
			bOpenDebug=true;
		if(bw == null)
		{
			String strCurDir=System.getProperty("user.dir");
			// Falls back to /root when user.dir is not set.
			if(strCurDir==null)
				strCurDir="/root";
			try {
				bw = new FileWriter(strCurDir+"/log.txt",true);
			} catch (Exception ex) {
				bw=null;
				ex.printStackTrace();
			}
		}
	}
	
	public static void CloseDebug()
	{
		bOpenDebug=false;
		if(bw != null)
		{
			try {
				bw.close();
			} catch (Exception ex) {
				bw=null;
				ex.printStackTrace();
			}
			bw=null;
		}
	}
	
	public static boolean IsDebugOpen()
	{
		return bOpenDebug;
	}
}
