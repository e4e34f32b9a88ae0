/*
 * Keeps one connector thread in static fields shared by every instance and forwards text through
 * it to a server on the local host. ConnectMBeanServer starts the thread if none exists and then
 * pauses briefly so it can connect. SendData drops the thread once it reports that it has stopped,
 * so a later call starts a new one.
 */
package com.solvono.javapos.network;

public class MBeanConnector {

    // main thread
    static MBeanConnectorThread m_mbeanThd = null;
    // MBean Server listening port. 
    static int m_iPort= 10088;
    
    public void SetMBeanPort( int iPort)
    {
        m_iPort = iPort;
    }
    
    public void ConnectMBeanServer()
    {
        if ( m_mbeanThd == null)
        {
            m_mbeanThd = new MBeanConnectorThread( m_iPort);
            m_mbeanThd.start();
        }
        
        try
        {
            // The half-second pause gives a new thread time to open its socket; a write made
            // before that finds no output stream and is skipped.
            Thread.sleep( 500);
        }
        catch ( InterruptedException e)
        {
            
        }
    }
    
    public void DisConnectMBeanServer()
    {
        if ( m_mbeanThd != null)
        {
            m_mbeanThd.close();
            m_mbeanThd = null;
        }
    }
    
    public void SendData( String strData)
    {
        try
        {
            Thread.sleep( 10);
        }
        catch ( InterruptedException e)
        {
            
        }
        
        if ( m_mbeanThd != null)
        {
            m_mbeanThd.SendData( strData);
            // A failed write inside the thread clears m_bRunning, so the dead thread is dropped
            // here.
            if ( !m_mbeanThd.m_bRunning) m_mbeanThd = null;
        }
        else
        {
            // With no thread, this call's data is not sent; the call only starts a connection for
            // later calls.
            ConnectMBeanServer();
        }
    }
    
    public void AskMBeanServerToReleaseInterface()
    {
        if ( m_mbeanThd != null)
        {
            m_mbeanThd.SendCommandToReleaseInterface();
        }
    }
    
    public void NotifyMBeanServerDestroy()
    {
        if ( m_mbeanThd != null)
        {
            m_mbeanThd.SendCommandToDestroy();
        }
    }
}
