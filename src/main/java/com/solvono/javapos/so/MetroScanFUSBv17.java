/*
 * Implements a JavaPOS 1.7 scanner service for a full-speed USB scanner. open reads settings from
 * the JposEntry, builds the event queue and the USB bean, and registers that bean with the
 * interface monitor. NewData then receives raw packets: those ending in bytes 46, 11 may be
 * consumed by the MBean analyzer, and the rest are queued as MetroDataEvent objects. NewJposEvent
 * later decodes each queued packet into the label and symbology read by the getters, then fires a
 * DataEvent. State is shared through the bit field m_DeviceStatus: 1 is open, 2 is claimed, 4 is
 * enabled and 0x20 is decode data, while 8 and 0x10 steer the event mask and auto-disable.
 */
package com.solvono.javapos.so;

import com.solvono.javapos.network.MetroInterfaceMonitor;
import com.solvono.javapos.usb.MetroUSBBeanFactory;

import jpos.JposException;
import jpos.ScannerConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.ScannerService17;

/**
 * Title:         v1.7 Service Object Implementation for the Solvono Scanner
 * Description:   This is a skeletal impelementation for the scanner service for JavaPOS Version 1.7, which is implemented
 *                by the Solvono scanners.
 */


public class MetroScanFUSBv17 extends MetroDevice17 implements ScannerService17, ScannerConst
{
    /**
     * m_ScanData and m_ScanDataLabel receive the same array from DecodeScanDataLabel, so each
     * holds only the label bytes. Both become null after a packet with no printable label, and
     * open resets them to empty arrays.
     */
    private byte[] m_ScanData;
    private byte[] m_ScanDataLabel;
    private byte[] m_mbeanData = null;
    /**
     * Set only when a label was decoded, so a packet without a label leaves the previous type in
     * place; open resets it to 0.
     */
    private int m_ScanDataType;
    private int m_iDataMode = 0;
    
//The Constructor
    public MetroScanFUSBv17()
    {
	super();            
    }

    /**
     * The open bit is required. A claimed service is released before the queue is shut, and the
     * open bit is cleared last, so a second close throws JPOS_E_CLOSED.
     */
    public void close() throws JposException
    {
        if((m_DeviceStatus & 1) ==0 )
            throw new JposException(JPOS_E_CLOSED,"The device is already closed.");
        if((m_DeviceStatus & 2) !=0)
            this.release();
        m_State = JPOS_S_CLOSED;
        m_DeviceEvents.CloseQueue();
        m_DeviceEvents = null; // remove this to avoid memory leaking

        m_DeviceStatus &= ~1;
    }

    /**
     * On an instance that is already closed, close throws JPOS_E_CLOSED, which is swallowed here,
     * so repeated calls end quietly.
     */
    public void deleteInstance() throws JposException
    {
        try
        {
            this.close();
        }catch(JposException e ){ }
    }

    public boolean getDecodeData() throws JposException
    {
        if((m_DeviceStatus & 0x20) !=0)
            return true;
        return false;
    }

    /**
     * Returns the field itself, so the caller shares the array; after a packet with no label it is
     * null rather than empty.
     */
    public byte[] getScanData() throws JposException
    {
        return m_ScanData;
    }

    public byte[] getScanDataLabel() throws JposException
    {
        return m_ScanDataLabel;
    }

    public int getScanDataType() throws JposException
    {
        return m_ScanDataType;
    }

    public void open(String logicalName,EventCallbacks eventCallbacks) throws JposException
    {        
        m_rs232 = false;
        m_posusb = false;
        m_fullusb = true;
        // The lowercase "model" value is read first and is replaced below when a "Model" property
        // is present.
        m_ModelName = (String)m_JposEntry.getPropertyValue("model");
        
        // The USB bean is created only on the first open and is reused by later opens of this
        // instance.
        if ( m_usbBean == null)
        {
            m_usbBean = MetroUSBBeanFactory.GetIOUBeanWin(this);
        }
       
       
        m_DeviceEvents = new EventQueue(this);
        m_Callbacks = eventCallbacks;
        m_ClaimName = new StringBuffer("Scanner-").append(m_SerialPort).toString();
        // 0x3e covers bits 2, 4, 8, 0x10 and 0x20, so every open starts unclaimed and disabled,
        // with decode off and auto-disable clear.
        m_DeviceStatus |=1;
        m_DeviceStatus &=(~0x3e);
        
	if (m_JposEntry.hasPropertyWithName("Model")) //Model number returned in the device description
            m_ModelName = (String)m_JposEntry.getPropertyValue("Model");
	if (m_JposEntry.hasPropertyWithName("SerialNumber")) //Serial Number returned in the device description
            m_SerialNumber = (String)m_JposEntry.getPropertyValue("SerialNumber");        
	// Only the presence of the property is tested, so any value, even "true", sets
	// m_bIsStartServer to false.
	if (m_JposEntry.hasPropertyWithName("Mbean")) //Whether the MBean server should be activated.
            m_bIsStartServer = false;
	if (m_JposEntry.hasPropertyWithName("JServerPort")) 
            m_iJServerPort = Integer.parseInt((String)m_JposEntry.getPropertyValue("JServerPort"));
	// A non-numeric value makes parseInt throw NumberFormatException out of open.
	if (m_JposEntry.hasPropertyWithName("MBeanServerport")) 
            m_iMBeanServerPort = Integer.parseInt((String)m_JposEntry.getPropertyValue("MBeanServerport"));
        
        // With empty arrays the getters return zero-length data, not null, until the first data
        // event.
        m_ScanData = new byte[0];
        m_ScanDataLabel = new byte[0];
        m_ScanDataType = 0;
        m_DeviceDescription = "Solvono Full Speed USB Scanner Service driver, \u00ef\u00bf?2007 Solvono Instruments, Inc.";
        m_DeviceName = "Solvono scanner";
 
        m_State = JPOS_S_IDLE;
        //register the USB interface with the monitor
        MetroInterfaceMonitor.SetUSBInterface(m_usbBean, false);

    }

    /**
     * Every call blocks for at least 2.2 seconds because of the two sleeps around diBean.DirectIO.
     * Internal callers such as the statistics code pass null values and read the reply from index
     * 0 of the String array given as obj.
     */
    public void directIO(int Command, int[] values, Object obj) throws JposException
    {
        // internal callers pass no status array
        if (values != null)
            values[0] = -3;
        
        // Commands 8, 9 and 10 put the scanner status into configuration mode; every other
        // command, such as 12 used for the model name, uses direct IO mode.
        if (Command == 8 || Command == 9 || Command == 10 ) 
        { 
            //set scan in a configuration mode
            MetroScannerStatus.SetConfigMode();  
        } 
        else
        {
            //set scan in a direct IO mode
            MetroScannerStatus.SetDirectIOMode();
        }
        MetroDirectIOBean diBean = new MetroDirectIOBean(Command, values, obj);
        if((m_DeviceStatus & 2)!=0)
        {
            diBean.SetIsSOClaimed(true);
        }
        else
        {
            diBean.SetIsSOClaimed(false);
        }
        // Only a claimed service switches the USB bean's mode and links it with the direct IO
        // bean; an unclaimed call runs DirectIO without that link.
        if((m_DeviceStatus & 2)!=0)
        {
            m_usbBean.SetMode(true);
            m_usbBean.SetDirectIOEvent(diBean);
            diBean.SetUSBInfo(m_usbBean, false);
        }
        try
        {
            // Data mode is restored only for a claimed service. An InterruptedException from the
            // first sleep skips both DirectIO and the restore, and one from the second sleep skips
            // the restore.
            Thread.sleep(2000);
            diBean.DirectIO();
            Thread.sleep(200);
            //resume scan mode
            if((m_DeviceStatus & 2)!=0)
            {
                m_usbBean.SetMode(false);
                //set scan usb to normal data mode
                MetroScannerStatus.SetDataMode();
            }
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public void setDecodeData(boolean decode) throws JposException
    {
        if (decode)
        m_DeviceStatus |=0x20;
        else
        m_DeviceStatus &=~0x20;
    }

   /**
    * The claimed bit is required. Enabling allows event mask 31 and enables mask 4, adding mask 1
    * when bit 8 is set (bit 8 set gives 5). Disabling sets the allowable mask to 0. Queue errors
    * are ignored, and in both cases a scanner command is written before and after bit 4 changes.
    */
   public void setDeviceEnabled(boolean Enable) throws JposException
    {
        if((m_DeviceStatus & 2)==0)
            throw new JposException(JPOS_E_NOTCLAIMED, "Service not claimed");
        if(Enable)
        {
            //enable the event queue
            try
            {
                m_DeviceEvents.SetAllowableEvents(31);
                m_DeviceEvents.SetEnabledEvents(4);
                if((m_DeviceStatus&8)!=0 )
                    m_DeviceEvents.SetEnabledEvents(m_DeviceEvents.GetEnabledEvents()|1);
            }catch(EventQueueException e){}

            m_usbBean.Write(IOU_SCANNER_ENABLE);
            m_DeviceStatus |= 4;           
            m_usbBean.Write(JPosCommands.IOU_SCANNER_ENABLE);
        }
        else
        {
            try
            {
                m_DeviceEvents.SetAllowableEvents(0);

            }catch(EventQueueException e1){}           
            
            m_usbBean.Write(IOU_SCANNER_DISABLE);
            m_DeviceStatus &= ~4;
            m_usbBean.Write(JPosCommands.IOU_SCANNER_DISABLE);
        }
                
    }

    /**
     * Byte 1 holds the packet length and the label starts at byte 5. Copying stops at that length
     * or at the first byte below 32; bytes above 127 are negative as Java bytes, so they also end
     * the label. Example: with length byte 10 and bytes 5 to 8 being '4', '2', '1', 13, the label
     * is the 3 bytes "421". Returns null for a null packet, one shorter than 6 bytes, or a label
     * of length zero.
     */
    protected byte[] DecodeScanDataLabel(byte[] scanData)
    {
        //eliminate null data
        if (scanData==null)
            return null;
        
        //eliminate empty data
        //Length - byte[1], byte[5|6] - start of label
        if (scanData.length<6)
            return null;
        
        //calculate label length
        int len = 0;
        int i;
        // This first pass only counts, so the array can be sized exactly; the second loop repeats
        // the same bounds.
        for (i=5; i<scanData[1] && scanData[i]>31; i++, len++);
        
        if (len==0)
            return null;

        byte[] label = new byte[len];
        for (len=0, i=5; i<scanData[1] && scanData[i]>31; i++, len++)
            label[len] = scanData[i];

        return label;
    }

    /**
     * Finds the end of the label with the same loop as DecodeScanDataLabel, then reads up to three
     * bytes after it. Example: with length byte 12 and the label ending at index 8, 8+2 < 12, so
     * bytes 8, 9 and 10 go to GetSymbology. With length byte 10, only byte 8 is passed, with zeros
     * for the other two.
     */
    protected int DecodeScanDataType(byte[] scanData)
    {
        //Length - byte[1], byte[5|6] - start of label
        if (scanData==null || scanData.length<6)
            return 0;
        int i;
        //skip label
        for (i=5; i<scanData[1] && scanData[i]>31; i++);

        //UPC
        if (i+2<scanData[1])
        {
            return GetSymbology(scanData[i], scanData[i+1],scanData[i+2]);
        }
        //other symbologies; a label that fills the packet leaves no code byte
        return GetSymbology(i<scanData[1] ? scanData[i] : 0, 0, 0);
    }

    /**
     * Bytes widen to int with their sign, so a 0xFF subcode arrives as -1 and matches RSS-14. When
     * code is 0 and source is 11, the subcode table decides and any unlisted subcode, even 0x2E,
     * gives SCAN_SDT_OTHER, so the PDF417 branch is reached only when code is not 0. When subcode
     * and source are both 0, code selects the UPC and EAN types with the supplemental suffix; for
     * example 0x0D gives SCAN_SDT_UPCA_S.
     */
    private int GetSymbology(byte code, int subcode, int source)
    {
        //UPC
        if (code==0 && source==11)
        {
            switch (subcode)
            {
                case -1: return SCAN_SDT_RSS14;
                case 25: return SCAN_SDT_Code93;
                case 14: return SCAN_SDT_Codabar;
                case 13: return SCAN_SDT_ITF;
                case 10: return SCAN_SDT_Code39;
                case 24: return SCAN_SDT_Code128;
                case 37: return SCAN_SDT_EAN128;
            }
        }
        //other symbologies
        else if (subcode==0 && source==0)
        {
            switch (code)
            {
                case 0x0D: return SCAN_SDT_UPCA_S;
                case 0x0A: return SCAN_SDT_UPCE_S;
                case 0x16: return SCAN_SDT_EAN13_S;
                case 0x0C: return SCAN_SDT_EAN8_S;
            }
        }
        //MetroITF
        else if (subcode==0x2E && source==0x0B)
        {
            return SCAN_SDT_PDF417;
        }
        
        
        return SCAN_SDT_OTHER;
    }

    /**
     * Every data event increments m_iScanCount, even when no label is decoded. Only a packet with
     * a label updates the type, turns data events off through setDataEventEnabled(false) and fires
     * a DataEvent with JPOS_SUCCESS. Every other event type is dropped.
     */
    public void NewJposEvent(JposEvent evt)
    {
        if  (evt instanceof DataEvent)             //Handle Data Event
        {
            m_iScanCount ++;

            // This cast relies on each queued DataEvent having been built by NewData as a
            // MetroDataEvent carrying the raw packet.
            MetroDataEvent dataEvt = (MetroDataEvent)evt;
            this.m_ScanData = this.DecodeScanDataLabel(dataEvt.Data);
            this.m_ScanDataLabel = m_ScanData;
            if (m_ScanData!=null)
            {
                m_ScanDataType = DecodeScanDataType(dataEvt.Data);
                try
                {
                setDataEventEnabled(false);
                }
                catch(JposException e){}
                
                m_Callbacks.fireDataEvent(new DataEvent(m_Callbacks.getEventSource(),JPOS_SUCCESS));
            }
        }
        else if  ((evt instanceof ErrorEvent)||(evt instanceof DirectIOEvent)||(evt instanceof OutputCompleteEvent))
        {
            // not forwarded
        }
        else if  (evt instanceof StatusUpdateEvent)
        {
            // not forwarded
        }
   
    }

    /**
     * A packet longer than 3 bytes that ends in 46, 11 goes to the MBean analyzer first and is
     * dropped only when the analyzer returns true; every other packet is queued for NewJposEvent.
     * With bit 0x10 set, each packet disables the device after it is queued, and a JposException
     * from that step, such as when the service is not claimed, is ignored.
     */
    public void NewData(byte[] data) {
        if (data == null) return;        
        if (data.length > 3 && data[data.length-2] == 46 && data[data.length-1] == 11) {            
            m_mbeanDataAnalyzer.SetDevice(this);
            if (m_mbeanDataAnalyzer.AnalyzeFullSpeedUSBData(data)) return;            
        }  
        MetroDataEvent evt = new MetroDataEvent(m_Callbacks.getEventSource(), JPOS_SUCCESS);
	evt.Data = data;
	try
        {
            m_DeviceEvents.InsertEnd(evt);
        }catch(EventQueueException e){}
        try {
            if ((m_DeviceStatus & 0x10) != 0) {
                setDeviceEnabled(false);
            }
        } catch (JposException e) {
        }
    }

    /**
     * Id 109 chooses the type by data length, in pairs that differ by 3: 8 or 11 gives UPC-E with
     * supplement, 10 or 13 EAN-8, 14 or 17 UPC-A, and 15 or 18 EAN-13. Ids 97 to 106 map directly,
     * and 102 or any unlisted id gives SCAN_SDT_OTHER.
     */
    private void SetDataType(int iTypeId, int iDataLength)
    {
                             switch (iTypeId)
                             {
                             	case 109:
                                        {
                                            switch (iDataLength)
                                            {
                                                case 11:
                                                case 8:
                                                    m_ScanDataType = SCAN_SDT_UPCE_S;
                                                    break;
                                                case 13:
                                                case 10:
                                                    m_ScanDataType = SCAN_SDT_EAN8_S;
                                                    break;
                                                case 17:
                                                case 14:
                                                    m_ScanDataType = SCAN_SDT_UPCA_S;
                                                    break;
                                                case 18:
                                                case 15:
                                                    m_ScanDataType = SCAN_SDT_EAN13_S;
                                                    break;
                                                default:
                                                    m_ScanDataType = SCAN_SDT_OTHER;
                                                    break;
                                            }

                                        }
                                        break;
                                    case 97:
                                        m_ScanDataType = SCAN_SDT_Codabar;
                                        break;
                                    case 98:
                                        m_ScanDataType = SCAN_SDT_Code39;
                                        break;
                                    case 99:
                                        m_ScanDataType = SCAN_SDT_UPCA;
                                        break;
                                    case 100:
                                        m_ScanDataType = SCAN_SDT_UPCE;
                                        break;
                                    case 101:
                                        m_ScanDataType = SCAN_SDT_ITF;
                                        break;
                                    case 103:
                                        m_ScanDataType = SCAN_SDT_EAN8;
                                        break;
                                    case 104:
                                        m_ScanDataType = SCAN_SDT_EAN13;
                                        break;
				case 105:
                                    m_ScanDataType = SCAN_SDT_Code93;
                                        break;
				case 106:
				    m_ScanDataType = SCAN_SDT_Code128;
				    break;
				default:
                                    m_ScanDataType = SCAN_SDT_OTHER;
                             }
    }

    /**
     * Uses the same table as GetSymbology but stores into m_ScanDataType and uses the plain UPC
     * and EAN types. The subcode must arrive unsigned, since 255 is the RSS-14 case, for example
     * by way of ConvertByte. When neither branch matches, for example code 0, subcode 1, source 5,
     * the field keeps its old value.
     */
    private void SetDataType(int first, int second, int third)
    {
        //UPC
        if (first==0 && third==11)
        {
            switch (second)
            {
                case 0xFF: m_ScanDataType = SCAN_SDT_RSS14;
                    break;
                case 25: m_ScanDataType = SCAN_SDT_Code93;
                    break;
                case 14: m_ScanDataType = SCAN_SDT_Codabar;
                    break;
                case 13: m_ScanDataType = SCAN_SDT_ITF;
                    break;
                case 10: m_ScanDataType = SCAN_SDT_Code39;
                    break;
                case 24: m_ScanDataType = SCAN_SDT_Code128;
                    break;
                case 37: m_ScanDataType = SCAN_SDT_EAN128;
                    break;
                default: m_ScanDataType = SCAN_SDT_OTHER;
            }
        }
        //other symbologies
        else if (second==0 && third==0)
        {
            switch (first)
            {
                case 0x0D: m_ScanDataType = SCAN_SDT_UPCA;
                    break;
                case 0x0A: m_ScanDataType = SCAN_SDT_UPCE;
                    break;
                case 0x16: m_ScanDataType = SCAN_SDT_EAN13;
                    break;
                case 0x0C: m_ScanDataType = SCAN_SDT_EAN8;
                    break;
                default: m_ScanDataType = SCAN_SDT_OTHER;
            }
        }
    }

    /**
     * Reads a byte as unsigned, so -1 gives 255 and -128 gives 128.
     */
    private int ConvertByte(byte data)
    {
        return (data >= 0) ? data : (256 + data);
    }

}
