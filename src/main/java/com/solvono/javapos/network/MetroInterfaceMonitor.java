/*
 * Records in static fields which scanner link is in use, either a serial port reached through a
 * ComArbiter or a USB bean, so that CloseInterface and OpenInterface can release and reopen it on
 * request. A Set method must run first; until then m_Interface is -1 and both calls do nothing.
 * Setting one kind of link leaves the other kind's fields in place, but only the last kind set is
 * acted on.
 */
package com.solvono.javapos.network;

import com.solvono.javapos.so.ComArbiter;
import com.solvono.javapos.usb.MetroUSBBean;

public class MetroInterfaceMonitor 
{
    private static int m_Interface= -1; // -1 no interface; 0- RS232; 1- POS USB; 2- other USB;
    
    private static ComArbiter m_ComArbiter= null;
    private static String     m_SerialPort= null;
    
    private static MetroUSBBean m_usbBean= null;
    
    static public void CloseInterface()
    {
        switch ( m_Interface)
        {
        case 0 :
            if ( m_ComArbiter != null)
                m_ComArbiter.CloseSerialPortForRemm( m_SerialPort);
            break;
        // POS USB and other USB are closed the same way; the difference is only recorded.
        case 1: // POS USB 
        case 2: // other USB
            if ( m_usbBean != null)
                m_usbBean.Close();
            break;
        }
    }
    
    /**
     * RS232 interface
     * @param comArbiter
     * @param strSerialPort
     */
    static public void SetRS232Interface( ComArbiter comArbiter, String strSerialPort)
    {
        m_ComArbiter= comArbiter;
        m_SerialPort= strSerialPort;
        
        m_Interface= 0;
    }
    
    /**
     * USB interface
     * @param usbBean
     * @param isPOSUSB
     */
    static public void SetUSBInterface( MetroUSBBean usbBean, boolean isPOSUSB)
    {
        m_usbBean= usbBean;
        if ( isPOSUSB)
            m_Interface= 1;
        else
            m_Interface= 2;
    }
    
    static public void OpenInterface()
    {
        switch ( m_Interface)
        {
        case 0 :
            if ( m_ComArbiter != null)
                m_ComArbiter.OpenSerialForRemm( m_SerialPort);
            break;
        // The same pairing as in CloseInterface: both USB kinds reopen through the bean.
        case 1: // POS USB 
        case 2: // other USB
            if ( m_usbBean != null)
                m_usbBean.Open();
            break;
        }
    }
}
