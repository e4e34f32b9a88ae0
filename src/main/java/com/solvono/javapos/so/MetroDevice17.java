/*
 * Implements a JavaPOS scanner service object that opens a device over RS-232, POS USB or full
 * USB, and keeps claims on a name exclusive across every instance in the JVM. The opened, claimed,
 * enabled, data-event, auto-disable and frozen states are held as bits in m_DeviceStatus, and the
 * getters and setters read and write those bits. claim adds the claim name to a static set under
 * that set's lock and then opens the port. release removes the name, wakes any waiters and closes
 * the port, and close calls release first if the device is still claimed. When remote management
 * is on, claim connects to the MBean server before opening the port and starts a JPOS server after
 * it, and release tears both down.
 */
package com.solvono.javapos.so;

import com.solvono.javapos.IJCLProps;
import com.solvono.javapos.network.MBeanConnector;
import com.solvono.javapos.network.MbeanDataAnalyzer;
import com.solvono.javapos.network.MetroJPOSServer;
import com.solvono.javapos.usb.Logger;
import com.solvono.javapos.usb.MetroUSBBean;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.JposEvent;
import jpos.loader.JposServiceInstance;
import jpos.services.EventCallbacks;

/**
 * Instances share the static arbiter and claim set, so two service objects with the same claim
 * name exclude each other even though each keeps its own status bits and event queue.
 */
public class MetroDevice17 implements IJposEvent, IDataEvent, IDeviceStatus, SOInfo, JposServiceInstance, JposConst, JPosCommands, IJCLProps
{

	/**
	 * A single serial-port arbiter shared by all instances; claim opens the named port through it
	 * and release closes it.
	 */
	static ComArbiter m_ComArbiter = new ComArbiter();
     
	/**
	 * Holds the claim names currently claimed; the set is also the monitor that claim waits on and
	 * release notifies.
	 */
	static Set m_ClaimedSet = Collections.synchronizedSet( new HashSet());
    
	int					m_State;                    // Current device state
	String              m_SerialPort;               // Serial port name
	/**
	 * Bit flags as tested in this class: 1 opened, 2 claimed, 4 enabled, 8 data events enabled,
	 * 0x10 auto disable, 0x80 events frozen.
	 */
	public int m_DeviceStatus;
	String				m_CheckHealthText;          // Text for checkHeath method
	String				m_DeviceDescription;        // [physical] Device Description
	String				m_DeviceName;               // [physical] Device Name
	EventQueue			m_DeviceEvents;             // The object's event queue
	String				m_ClaimName;                // The name claimed under
	EventCallbacks		m_Callbacks;                // Callback object from Control
	JposEntry			m_JposEntry;
	String             m_ModelName;
	String             m_SerialNumber;
	String             m_Interface = "RS232";
	String             m_InstallationDate = "2003-03-01";
	/**
	 * claim and release test the interface flags in the order RS-232, POS USB, full USB, and the
	 * first true one wins, so with these defaults the RS-232 path is taken.
	 */
	boolean           m_rs232 = true;
	boolean           m_posusb = false;
	boolean           m_fullusb = false;
	MetroUSBBean      m_usbBean = null;
	int                m_iScanCount = 0;
	int                m_iGoodScanCount = 0;
	int                m_iBadScanCount = 0;

	MetroJPOSServer jServer = null;
	MBeanConnector m_mbeanConnector=null;
	int m_iJServerPort = 10089;
	int m_iMBeanServerPort = 10088;
	MbeanDataAnalyzer  m_mbeanDataAnalyzer = new MbeanDataAnalyzer();
	/**
	 * When false, no JPOS server is started or closed, and the MBean connector skips both the
	 * release-interface request and the destroy notice.
	 */
	boolean m_bIsStartServer=true;
	boolean m_bIsSupportRMM=false;
	boolean m_bIsStartMbeanConnection=true;
	/**
	 * Creates and starts a new server on m_iJServerPort on every call; closeServer clears the
	 * reference, so each claim gets a fresh server.
	 */
	private void startServer()
	{
		if(!m_bIsStartServer)return;

		jServer = new MetroJPOSServer(m_iJServerPort);
		jServer.start();		
	}
	/**
	 * Builds the connector and wires it into the analyzer only on the first call. Later calls
	 * reuse it, resetting the port and reconnecting, because closeMBeanConnector disconnects it
	 * without discarding it.
	 */
	private void startMBeanConnector()
	{
		if(null == m_mbeanConnector)
		{
			m_mbeanConnector = new MBeanConnector();
            m_mbeanDataAnalyzer.SetMbeanConnector(m_mbeanConnector);
            m_mbeanDataAnalyzer.SetIsSupportRMM(m_bIsSupportRMM);
		}
		m_mbeanConnector.SetMBeanPort(m_iMBeanServerPort);
		m_mbeanConnector.ConnectMBeanServer();
		// AskMBeanServerToReleaseInterface is sent only when a JPOS server will be started.
		if(m_bIsStartServer)m_mbeanConnector.AskMBeanServerToReleaseInterface();
	}
	private void closeServer()
	{
		if(m_bIsStartServer)
		{
			if(null!=jServer)jServer.close();
			jServer=null;
		}
	}
	private void closeMBeanConnector()
	{
		if(null != m_mbeanConnector)
		{
			// This destroy notice pairs with the release-interface request sent in
			// startMBeanConnector, and both are gated by m_bIsStartServer.
			if(m_bIsStartServer)m_mbeanConnector.NotifyMBeanServerDestroy();
			m_mbeanConnector.DisConnectMBeanServer();
		}
	}

    public void checkHealth(int Level) throws JposException
    {
    	
    }
    public void setHealthText(String strHealthText)
    {
    	m_CheckHealthText = strHealthText;
    	
    }
    /**
     * Waits at most once for the claim name to be freed and then checks again; if the name is
     * still held, claim fails with a timeout rather than waiting a second time.
     */
    public void claim(int Timeout) throws JposException
    {
        // If we are not opened, returned an error
        if ((m_DeviceStatus & 1) == 0)
        {
            throw new JposException(JPOS_E_CLOSED, "Service not opened");
        }
        
        // If the timeout is illegal, throw an exception
        if (Timeout < -1 )
        {
            throw new JposException(JPOS_E_ILLEGAL, "An invalid timeout parameter was specified.");
        }
        
        // synchronize on our claimed set
        synchronized (m_ClaimedSet) 
        {
            // If there is already an object claimed...
            if (m_ClaimedSet.contains(m_ClaimName)) 
            {
                try 
                {
                    // If timeout is FOREVER, wait indefinitely
                    if (Timeout != JPOS_FOREVER)
                    {
                        // One is added because wait(0) blocks with no limit. A timeout of 0
                        // therefore still waits only about 1 ms, and a timeout of 100 waits up to
                        // 101 ms.
                        m_ClaimedSet.wait(Timeout + 1);
                    }
                    else
                    {
                        m_ClaimedSet.wait();
                    }
                } 
                catch (InterruptedException e) {
                    // Restores the thread's interrupt flag before turning the interruption into a
                    // JposException.
                    Thread.currentThread().interrupt();
                    throw new JposException(JPOS_E_FAILURE, "Interrupted while waiting to claim the device.");
                }
            }
            
            if (m_ClaimedSet.contains(m_ClaimName)) 
            {
                throw new JposException(JPOS_E_TIMEOUT, 
                	"Timeout while attempting to claim the device.");
            }
          
            if(m_bIsSupportRMM) startMBeanConnector();// start mbean, the server depend on it
            
			if (m_rs232)
			{

				// If the port fails to open, the name is never added to the set and the claim fails
				// below.
				if (m_ComArbiter.OpenSerial(m_SerialPort)) 
				{
					m_ClaimedSet.add(m_ClaimName);
					m_DeviceStatus |= 2;
					if(m_bIsSupportRMM) startServer();
					try
					{
						// If the disable command cannot be written, the error is only printed and
						// the claim still succeeds.
						m_ComArbiter.WriteData(m_SerialPort,RS232_SCANNER_DISABLE);
					}
					catch(ComArbiterException e)
					{
						e.printStackTrace();
					}
				}
				else
					m_DeviceStatus &= ~2;
			}	
			else if (m_posusb)
			{
				if(null != m_usbBean)
				{
					// An already open POS USB bean is accepted as it is. This matches release,
					// which only calls Release on it and leaves closing it to close.
					if(m_usbBean.IsOpened()||m_usbBean.Open())
					{
						if(m_bIsSupportRMM)startServer();
						m_ClaimedSet.add(m_ClaimName);
						m_DeviceStatus |= 2;						
					}	
				
				}
			}	
			else if (m_fullusb)
			{
				if(null != m_usbBean)
				{	
					if(m_usbBean.Open())
					{
						m_ClaimedSet.add(m_ClaimName);
						m_DeviceStatus |= 2;
						if(m_bIsSupportRMM)startServer();
						m_usbBean.Write(IOU_SCANNER_DISABLE);					
					}
				}
			}
			else
			{
				Logger.PrintDebugInfo("Fail claiming the device.");
				m_DeviceStatus &= ~2;			
			}
			// Each failed branch leaves bit 2 clear, including the ones where the USB bean is
			// null, so the MBean connection started above is closed before the exception is
			// thrown.
			if ((m_DeviceStatus & 2) == 0)
			{
				if(m_bIsSupportRMM) closeMBeanConnector();
				throw new JposException(JPOS_E_NOHARDWARE, "The device could not be opened.");
			}
           
        }
        
    }
    
    public void setDeviceEnabled(boolean Enable) throws JposException
    {
    	
    	
    
    }
        
    /**
     * Every cleanup step runs even if an earlier one fails, because errors from disabling the
     * device and from masking events are swallowed.
     */
    public void release() throws JposException
    {
        // If we're not claimed, release is illegal
        if ((m_DeviceStatus & 2) == 0)
        {
            throw new JposException(JPOS_E_NOTCLAIMED, "Service not claimed");
        }

        try  
        { 
        	setDeviceEnabled(false);    	
        }
        catch(JposException e)
        {}
       
        
        try
        {
            m_DeviceEvents.SetAllowableEvents(0);		
        }
        catch (EventQueueException e)
        {}
        
        
        synchronized (m_ClaimedSet) 
        {
            // release, and notify someone that it's free
            m_ClaimedSet.remove(m_ClaimName);
            // notifyAll wakes every claim waiting on the shared set in any instance, since waiters
            // may be waiting for different names and each one rechecks its own.
            m_ClaimedSet.notifyAll();
        }

        m_DeviceEvents.ClearQueue();
        
        m_DeviceStatus &= ~2;
        // release the com port or usb device
        if(m_rs232)
        {
        		m_ComArbiter.CloseSerialPort(m_SerialPort);
        }
        else if(null!=m_usbBean)
        {
        		// POS USB only releases the bean here and close closes it later; full USB closes
        		// it now, and RS-232 has already closed its port through the arbiter above.
        		if(m_posusb)
        		{
        			m_usbBean.Release();
        		}	
        		else
        			m_usbBean.Close();
        }
        if(m_bIsSupportRMM)
        {
         closeServer();		
         closeMBeanConnector();
        }
    }
    public void clearInput() throws JposException
    {
    	 if ((m_DeviceStatus & 2) == 0)
         {
             throw new JposException(JPOS_E_NOTCLAIMED, "The service is not claimed.");
         }

         // Clears queued events of kinds 1 and 4; kind 1 is the same kind that getDataCount
         // counts.
         m_DeviceEvents.ClearQueue(1);
         m_DeviceEvents.ClearQueue(4);
                 	
    }
                    
                    
    public boolean AreEventsFrozen()
    {
         // Makes the same test as getFreezeEvents but without the checked exception, so internal
         // callers can use it directly.
         if ((m_DeviceStatus & 0x80) != 0)
         {
             return true;
         }
        return false;
     
    }
    		
	public void directIO(int Command,int [] values, Object obj) throws JposException
	{
                
	}
        
	public boolean getAutoDisable() throws JposException
	{
    	return (m_DeviceStatus & 0x10) != 0;
                
	}
        
	public int getCapPowerReporting() throws JposException
	{
		return 0;
	}
	
	public String getCheckHealthText() throws JposException
	{
	    return m_CheckHealthText;
	}
	
	public boolean getClaimed() throws JposException
	{
	    return (m_DeviceStatus & 2)!=0;
	}
	
	public int getDataCount() throws JposException
	{
	    return m_DeviceEvents.GetEventCount(1);
	}
	
   	public boolean getDataEventEnabled() throws JposException
	{
        
        return (m_DeviceStatus & 8) != 0;

	}
	
	public boolean getDeviceEnabled() throws JposException
	{
    	// Unlike getClaimed, this getter requires a claim and throws NOTCLAIMED without one.
    	if ((m_DeviceStatus & 2) ==0)
    	{
    		throw new JposException(JPOS_E_NOTCLAIMED);
    	}
    	return (m_DeviceStatus & 4) != 0;
	}
	
	public String getDeviceServiceDescription() throws JposException
	{
		return "Solvono JPOS Service Object v1.7, ?2003 Solvono Instruments";
	}
	
	public int getDeviceServiceVersion() throws JposException
	{
		return Scanner_Version_v17;
	}
	
	public boolean getFreezeEvents() throws JposException
	{

        
    	return (m_DeviceStatus & 0x80) != 0;

	}
	
	public String getPhysicalDeviceDescription() throws JposException
	{
    	return m_DeviceDescription;

	}
	
	public String getPhysicalDeviceName() throws JposException
	{
    	return m_DeviceName;

	}
	
	public int getPowerNotify() throws JposException
	{
	   return 0;
	 
	}
    
	public int getPowerState() throws JposException
	{
	   return JPOS_PS_UNKNOWN;
	}
	
	public int getState() throws JposException
	{
    	return m_State;
		
	}
	
	/**
	 * Only records bit 0x10; within this class the bit is read back only by getAutoDisable.
	 */
	public void setAutoDisable(boolean param) throws JposException
	{
        if (param)
        {
            m_DeviceStatus |= 0x10;
        }
        else
        {
            m_DeviceStatus &= ~0x10;
        }


	}
	
	/**
	 * Bit 8 always follows the request, but queue bit 1 is added only while events are not frozen;
	 * setFreezeEvents(false) later rebuilds the mask from bit 8. Errors from the event queue are
	 * ignored.
	 */
	public void setDataEventEnabled(boolean param) throws JposException
	{
        try  
        {
    		if (param)
    		{
                m_DeviceStatus |= 8;
                // Make sure events are NOT frozen
                if (!AreEventsFrozen()) {
                    m_DeviceEvents.SetEnabledEvents(
                         m_DeviceEvents.GetEnabledEvents() | 1);
                }
                
    		}
    		else
    		{
                m_DeviceStatus &= ~8;
                m_DeviceEvents.SetEnabledEvents(
                    m_DeviceEvents.GetEnabledEvents() & ~(1)
                    );
    		}
    
        } 
        catch (EventQueueException e) 
        {
        }

	}
	
	/**
	 * Freezing sets the queue mask to 0. Unfreezing rebuilds the mask from the status bits: opened
	 * with data events enabled gives 6 | 1 = 7, opened without them gives 6, and not opened gives
	 * 1 or 0.
	 */
	public void setFreezeEvents(boolean param) throws JposException
	{
        if (param)
        {
            m_DeviceStatus |= 0x80;
        }
        else 
        {
            m_DeviceStatus &= ~0x80;
        }
              
        try 
        {
            if (AreEventsFrozen()) 
            {
                m_DeviceEvents.SetEnabledEvents(0);
            } 
            else 
            {
                int EventMask;
                
                EventMask = ((m_DeviceStatus & 1) != 0) ? 6 : 0;
                
                EventMask =
                    EventMask |
                    ((m_DeviceStatus & 8) != 0 ? 1 : 0);
                
                m_DeviceEvents.SetEnabledEvents(EventMask);
            }
        } 
        catch (EventQueueException e)
        {
        }

	}
	
	/**
	 * Rejects any value other than JPOS_PN_DISABLED, which fits with getCapPowerReporting and
	 * getPowerNotify both returning 0.
	 */
	public void setPowerNotify(int param) throws JposException
	{
	    // only allow disabled for now.
	    if (param != JPOS_PN_DISABLED) 
        {
            throw new JposException(JPOS_E_ILLEGAL, "Invalid property value specified.");

        }

	}

    // //////////////////////////////////////////////////////////////////////////
    // Control 
    // //////////////////////////////////////////////////////////////////////////
           
    public void setJposEntry(JposEntry jposEntry)
    {
        m_JposEntry = jposEntry;
        // Remote management is on for every family when the entry's SupportRMM is 1.
        m_bIsSupportRMM = "1".equals(jposEntry.getPropertyValue("SupportRMM"));
    }

    public void deleteInstance() throws JposException
    {
    }
    
    public void NewJposEvent(JposEvent evt)
    {
    }
    
    public void NewData(byte[] data)
    {
    }
    
    /**
     * Requires bit 1. A device that is still claimed is released first, so the ports and
     * remote-management servers are closed before the event queue goes away.
     */
    public void close() throws JposException
    {
        
        if ((m_DeviceStatus & 1) == 0)
        {
            throw new JposException(JPOS_E_CLOSED,
                    "The device is already closed.");
        }
        
        if ((m_DeviceStatus & 2) != 0)
        {
            release();
        }
        
        // Only POS USB needs closing here, because release only called Release on it; full USB was
        // already closed in release.
        if(null!=m_usbBean)
        {
        	if(m_posusb)
        	    m_usbBean.Close();
        }
        m_State = JPOS_S_CLOSED;
                
                
        // After this the instance has no event queue and bit 1 is clear, so claim and a second
        // close both fail with JPOS_E_CLOSED.
        m_DeviceEvents.CloseQueue();
        m_DeviceEvents = null;
        m_DeviceStatus &= ~1;
                
    }
}
