package com.solvono.javapos.serial;

/*
 * This class is responsible to communicate with native serial port
 */
public class UploadBean 
{
    //open the UploadBean's native serial port 
    public native boolean Open( int baudrate, int timeout);
    
    /**
     * This class loads no library. Calling these before the native library is loaded throws
     * UnsatisfiedLinkError.
     */
    public native boolean Close();
    
    //send the emu command
    public native void send( char[] emuCommands);
    
    /**
     * 
     * @return the received characters
     */
    public native char[] receive();    
}
