/*
 * Runs a TCP server on the loopback address that lets another local process ask for the scanner
 * link to be released or reopened. run binds the port and then serves one client at a time, with a
 * 500 ms accept timeout so that the m_bStopping flag is checked again. Each client sends one byte:
 * 'c' closes and 'o' opens the interface through MetroInterfaceMonitor, and either one is answered
 * with 'a'. close sets the flag, waits for the loop to notice it, and then closes any client and
 * server sockets that remain.
 */
package com.solvono.javapos.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class MetroJPOSServer extends Thread 
{
    ServerSocket m_serverService= null;
    
    public  boolean m_bStopping= false;
    /**
     * Stays false if binding fails, because run then returns at once, so a caller can read it to
     * learn whether the port was taken.
     */
    public  boolean m_bBindSuccess= false;
    
    Socket          m_clientSocket= null;
    DataInputStream m_clientInput= null;
    DataOutputStream m_clientOutput= null;

    int             m_iPort= 10089;
    
    public MetroJPOSServer( int iPort) 
    {
        this.setName( "Solvono JPOS Server Thread");
        
        m_iPort= iPort;
    }
    
    public void run()
    {
        try
        {            
            // InetAddress.getByName(null) gives the loopback address, so only local processes can
            // connect, and a backlog of 0 lets the platform choose the queue length.
            m_serverService = new ServerSocket(m_iPort, 0, InetAddress.getByName(null));
            m_bBindSuccess = true;
            // Without this timeout accept would block until a client came, and a stop request
            // would go unnoticed.
            m_serverService.setSoTimeout(500);
        }
        catch (Exception e)
        {
            return;
        }
        
        while (!m_bStopping)
        {
            try
            {
                if (!m_serverService.isClosed())
                {
                    m_clientSocket = m_serverService.accept();
                    if (m_bStopping != true && m_clientSocket != null)
                        HandleRequest();
                }
                else
                    break;
            }
            catch (SocketTimeoutException e)
            {
            }
            catch (IOException e)
            {
            }
            catch (Exception e)
            {
            }
        }
    }
    
    private void HandleRequest()
    {
        byte request;

        try
        {
            m_clientInput = new DataInputStream(m_clientSocket.getInputStream());
            m_clientOutput = new DataOutputStream(m_clientSocket.getOutputStream());

            request = m_clientInput.readByte();

            // Any other byte gets no reply, and the connection is simply closed.
            if (request == 'c')
            {
                MetroInterfaceMonitor.CloseInterface();
                m_clientOutput.write('a');
            }
            else if (request == 'o')
            {
                MetroInterfaceMonitor.OpenInterface();
                m_clientOutput.write('a');
            }           
            
            m_clientInput.close();
            m_clientInput = null;

            m_clientOutput.close();
            m_clientOutput = null;

            m_clientSocket.close();
            m_clientSocket = null;
        }
        catch (IOException e) // fail simply, closing the socket and with it its streams
        {
            try
            {
                m_clientSocket.close();
            }
            catch (IOException ce)
            {
            }
        }
    }
    
    public void close()
    {
        try
        {
            m_bStopping = true;
            // The 1500 ms wait is longer than the 500 ms accept timeout, so the loop has time to
            // see the flag and leave.
            sleep(1500);
            
            if(m_clientInput != null)
            {
                m_clientInput.close();
                m_clientInput = null;
            }
            if(m_clientOutput != null)
            {
                m_clientOutput.close();
                m_clientOutput = null;
            }
            if(m_clientSocket != null)
            {
                m_clientSocket.close();
                m_clientSocket = null;
            }
            if(m_serverService != null)
            {
                m_serverService.close();
                m_serverService = null;
            }
        }
        catch (IOException e)
        {            
        }
        catch (InterruptedException e)
        {            
        }
    }
}
