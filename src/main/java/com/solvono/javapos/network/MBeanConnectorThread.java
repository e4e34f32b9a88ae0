/*
 * Connects to a server on the local host at a given port, retrying until a connection is made or
 * close is called, and then keeps the socket and its data streams for writes from other threads.
 * run ends as soon as it has connected. After that, SendData writes raw text, and the two command
 * methods write a keyword framed by 0x05 bytes; the release command then waits for one reply byte.
 * close marks the thread stopped and shuts the streams and socket, and the owner reads m_bRunning
 * to learn that a failed write ended the connection.
 */
package com.solvono.javapos.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

class MBeanConnectorThread extends Thread 
{
    /**
     * Volatile because other threads clear and read it: clearing it ends the retry loop in run and
     * tells MBeanConnector to drop this thread.
     */
    volatile boolean m_bRunning= true;
    /**
     * Set only after both streams and the read timeout are in place; the command methods do
     * nothing until then.
     */
    boolean m_bConnected= false;
    Socket m_socketToMBeanServer=  null;
    
    int m_iPort= 10088;
    
    DataInputStream  m_input= null;
    DataOutputStream m_output= null;
    
    public MBeanConnectorThread( int iPort)
    {
        m_socketToMBeanServer=  null;
        m_iPort = iPort;
        
        this.setName( "Solvono MBean Connector Thread.");
    }

    
    public void run()
    {
        while ( m_bRunning)
        {
            try
            {
                // A refused connection throws IOException, which is caught below, and the loop
                // tries again while m_bRunning holds.
                m_socketToMBeanServer= new Socket( "localhost", m_iPort);
                
                if ( m_socketToMBeanServer.isConnected() == false)
                {
                    sleep( 200);
                    continue;
                }
                
                m_input= new DataInputStream( m_socketToMBeanServer.getInputStream());
                m_output= new DataOutputStream( m_socketToMBeanServer.getOutputStream());
                // Reads are bounded at 10 seconds, so the reply wait in
                // SendCommandToReleaseInterface ends with a caught timeout exception.
                m_socketToMBeanServer.setSoTimeout( 10000);
                m_bConnected= true;
                // A close that came while connecting found no socket yet, so it is closed here.
                if ( !m_bRunning) close();
                break;
            }
            catch( UnknownHostException e)
            {
            }
            catch( IOException e)
            {
            }
            catch ( InterruptedException e)
            {
            }
        }
    }
    
    public void reconnect()
    {
        
    }
    
    /**
     * Each handle is set to null after it is closed, so a repeated call skips it, and m_bConnected
     * is cleared so the command methods stop writing.
     */
    public void close()
    {
    	m_bRunning = false;
        try
        {
            if ( m_input != null)
            {
                m_input.close();
                m_input= null;
            }
            if ( m_output != null)
            {
                m_output.close();
                m_output= null;
            }
            
            if ( m_socketToMBeanServer != null)
            {
                m_socketToMBeanServer.close();
                m_socketToMBeanServer= null;
            }
        }
        catch ( IOException e)
        {
            
        }        
        m_bConnected = false;
    }
    
    /**
     * writeBytes sends only the low byte of each char, so every char must stand for one byte
     * value; for example, char 0xFFFF goes out as the byte 0xFF.
     */
    public void SendData( String strData)
    {
        if ( m_output != null)
        {
            try
            {
                m_output.writeBytes( strData);
            }
            catch ( IOException e)
            {
                // The server has gone: this connection ends, and the connector makes a new one.
                close();
            }
        }
    }
    
    /////////////////////////////////////////////////////////////////////////
    // send this command to MBean server so that the server will release
    // the device interface handle.
    /////////////////////////////////////////////////////////////////////////
    public void SendCommandToReleaseInterface()
    {
        // Nothing is sent until run has finished connecting.
        if ( m_bConnected && m_output != null)
        {
            try
            {
                m_output.writeByte( 0x05);
                
                m_output.writeBytes( "Release Interface");
                
                m_output.writeByte( 0x05);
                
                // Blocks until the server sends one byte or the 10-second read timeout ends the
                // wait; the byte's value is not checked.
                m_input.read();  
            }
            catch ( IOException e)
            {
            }
        }
    }
    
    /////////////////////////////////////////////////////////////////////////
    // Send the destroy command to the MBean server
    /////////////////////////////////////////////////////////////////////////
    public void SendCommandToDestroy()
    {
        // Unlike the release command, this one waits for no reply.
        if ( m_bConnected && m_output != null)
        {
            try
            {
                m_output.writeByte( 0x05);
                
                m_output.writeBytes( "Destroy");
                
                m_output.writeByte( 0x05);                
            }
            catch ( IOException e)
            {
            }
        }
    }
}
