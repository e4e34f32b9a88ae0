/*
 * Builds label records from scanner packets and passes each finished record to the device and to
 * the MBeanConnector. Full-speed USB labels arrive in pieces: a packet tagged MTLG at bytes 5 to 8
 * starts a record, later packets are appended, and a packet whose third-from-last byte is zero
 * ends it. An RS232 packet is copied whole into an MTLG record. SendToMbean frames the record with
 * 0x01 and 0x03, sets the device's health text when bytes 4 and 5 read ES, and clears the record
 * so the next label starts fresh.
 */
package com.solvono.javapos.network;

import com.solvono.javapos.so.MetroDevice17;

public class MbeanDataAnalyzer 
{
    private byte[] MBeanData= null;  // data sent to Mbean label informaiton
    private byte[] MBeanDataIBMOEMUSB= new byte[64];
    private MetroDevice17 device= null;
    private boolean    IsSupportRMM= true;
    
    private MBeanConnector m_mbeanConnector= null;
    
    public MbeanDataAnalyzer()
    {
        for ( int i= 0; i < 64; i++)
            MBeanDataIBMOEMUSB[i]= 0;
    }
  
    public void SetMbeanConnector( MBeanConnector mbeanConnector)
    {
        m_mbeanConnector= mbeanConnector;
    }
    
    public void SetDevice( MetroDevice17 sdevice)
    {
        device= sdevice;
    }
    
    public void SetIsSupportRMM( boolean bIsSupportRMM)
    {
        IsSupportRMM= bIsSupportRMM;
    }
    
    public boolean AnalyzeFullSpeedUSBData( byte[] data)
    {        
        // A record is already in progress, so this packet continues it whatever its first bytes
        // hold.
        if ( MBeanData != null)
        {
            byte[] b= DecodeScanDataLabel( data);
            if ( b == null) b= new byte[0];     // only control characters
            
            // The result is the old record followed by the new printable bytes; for example, 6
            // stored bytes plus 4 new ones give 10.
            byte [] nb=  new byte[ MBeanData.length + b.length];
            
            int iCount= 0;
            for ( int i= 0; i < MBeanData.length; i++)
                nb[iCount++]= MBeanData[ i];
            
            for ( int i= 0; i < b.length; i++)
                nb[iCount++]= b[ i];
            
            MBeanData= nb;
        }
        else
        {
            // Reading bytes 5 to 8 needs a packet of at least 9 bytes; a shorter one throws
            // ArrayIndexOutOfBoundsException.
            if ( data[5] == 'M' 
                    && data[6] == 'T' 
                    && data[7] == 'L' 
                    && data[8] == 'G')
            {
                MBeanData= DecodeScanDataLabel( data);
            }
            else
                return false;
        }
        
        // A zero third-from-last byte ends the label. With RMM off nothing is sent and the label
        // is dropped.
        if ( data[data.length-3] == 0) // there is not more decoded data
        {
            if ( IsSupportRMM) SendToMbean();
            else MBeanData= null;
        }
        
        return true;
    }
    
    public boolean AnalyzeRS232Data( byte[] data)
    {
        // The record is two bytes shorter than the packet: four tag bytes, then packet bytes 5
        // through the one before last. For example, a 10-byte packet gives an 8-byte record, MTLG
        // plus bytes 5 to 8.
        MBeanData= new byte[data.length-2];
        MBeanData[0]= 'M';
        MBeanData[1]= 'T';
        MBeanData[2]= 'L';
        MBeanData[3]= 'G';
        
        for ( int i= 5; i < data.length-1; i++)
            MBeanData[ i-1]= data[i];
        
        if ( IsSupportRMM)
        {
            SendToMbean();
        }
        
        return true;
    }
    
    /**
     * Each byte is cast to char with sign extension, so byte -1 becomes char 0xFFFF. The
     * connector's writeBytes keeps only the low byte, so 0xFF goes out unchanged.
     */
    private void SendToMbean()
    {
        String strData="";
        
        strData += (char)0x01;
        
        for ( int i= 0; i < MBeanData.length; i++)
        {
            strData += (char)MBeanData[ i];
        }
        
        strData += (char)0x03;      
        
        // Reading bytes 4 and 5 needs a record of at least 6 bytes.
        if ( MBeanData[ 4] == 'E' && MBeanData[ 5] == 'S' && device != null)
        {
            device.setHealthText( strData);
        }
        
        if ( IsSupportRMM && m_mbeanConnector != null)
        {
            m_mbeanConnector.SendData( strData);
        }
        
        MBeanData= null;
    }
    
    /**
     * Treats byte 1 as the packet length and keeps the bytes from index 5 up to length minus 2
     * that are above 31 or are line feeds. For example, a length of 12 scans indices 5 to 9. Bytes
     * 128 to 255 are negative as Java bytes and so are dropped. A first pass sizes the array and a
     * second pass fills it, and null is returned when no byte is kept.
     */
    protected byte[] DecodeScanDataLabel(byte[] scanData)
    {
        int len = 0;

        for ( int i = 5;i<scanData[1] - 2;i++)
        {
            if (scanData[i] > 31 || scanData[i] == 10)
                ++len;
        }
        if (len == 0)
            return null;

        byte[] label = new byte[len];
        for (int i = 5,j=0;i<scanData[1] - 2;i++)
        {
            if (scanData[i] > 31 || scanData[i] == 10)
                label[j++] = scanData[i];
        }
        return label;
    } 
}
