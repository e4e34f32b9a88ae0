/*
 * Lists the names of serial ports from the javax.comm port registry, leaving out other port types,
 * and on Windows orders them by number. sort is a bubble sort that uses compare, which reads the
 * digits after the first three characters of each name, so COM10 sorts after COM9 rather than
 * between COM1 and COM2.
 */
package com.solvono.javapos.serial;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.comm.CommPortIdentifier;

public class SerialPortFactory 
{   
    String osName= "";
    
    public String[] getAllSerialPorts()
    {
        // The system properties serve as defaults, so getProperty falls back to them.
        Properties prop = new Properties( System.getProperties());
        
        osName= prop.getProperty( "os.name");
        
        Vector names= new Vector();
        for ( Enumeration ids= CommPortIdentifier.getPortIdentifiers(); ids.hasMoreElements();)
        {
            CommPortIdentifier id= (CommPortIdentifier) ids.nextElement();
            if ( id.getPortType() == CommPortIdentifier.PORT_SERIAL)
                names.add( id.getName());
        }
        String[] ports= (String[]) names.toArray( new String[ names.size()]);
        // Windows names its ports COMn
        if ( osName.startsWith( "Windows"))
            sort( ports);
        return ports;
    }
    
    private void sort( String[] ports)
    {
        for ( int i= 0; i < ports.length; i++)
        {
            // Each inner pass walks from the end toward i, carrying the lowest remaining number
            // down to index i.
            for ( int j= ports.length - 1; j > i; j--)
            {
                boolean bGreater= compare( ports[ j], ports[ j-1]);
                // Equal numbers also swap, since compare is false for them; this changes nothing
                // visible.
                if ( !bGreater)
                {
                    String s= ports[ j-1];
                    ports[ j-1]= ports[ j];
                    ports[ j]= s;
                }
            }
        }
    }
    
    private boolean compare( String s1, String s2)
    { 
        // A name shorter than three characters throws StringIndexOutOfBoundsException, and a
        // suffix that is not a number throws NumberFormatException.
        String str1= s1.substring(3);
        String str2= s2.substring(3);
        
        int iS1= Integer.parseInt( str1);
        int iS2= Integer.parseInt( str2);
        
        if ( iS1 > iS2)
            return true;
        else
            return false;
    }
}
