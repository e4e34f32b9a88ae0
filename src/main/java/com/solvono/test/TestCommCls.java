/*
 * Opens serial port COM1 through TestCommDataEvtCls, which prints incoming data.
 */
package com.solvono.test;

public class TestCommCls {
	   public static void main (String[] args)
	    {
			TestCommDataEvtCls tvc = new TestCommDataEvtCls();
			tvc.Open("COM1");
	    }
}
