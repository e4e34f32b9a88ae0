package com.solvono.javapos.so;

import java.util.HashMap;
import java.util.Map;

/**
 * Splits a byte stream into packets by registered start/stop byte pairs and passes each packet,
 * framing bytes included, to that pair's target. Leftover bytes are kept for the next call.
 */
public class PortInfo implements IDataEvent
{
	Map FramingChars=new HashMap();
	boolean[] UsedStartChars= new boolean[256];
	private byte[] m_DataBuffer = null;
	private MetroSerialPort ComPort;
	private int DeviceCount=0;

	// This is the data sink for the comm port. It is invoked whenever data is sent from the serial port reader.
	// It interrogates the stream and sends suitable fragments to devices based on their framing characters
	// Note that this method does not send data that begins within a packet. If a packet is abandoned, it will be deleted.
	public synchronized void NewData(byte[] data)
	{
		byte[] DataBuf;

		// This code places any remaining data in the buffer and appends any other data
		if(m_DataBuffer!=null)
		{
			byte[] tempBuf=new byte[m_DataBuffer.length+data.length];
			for(int i=0;i<m_DataBuffer.length;i++)
				tempBuf[i]=m_DataBuffer[i];
			for(int i=0;i<data.length;i++)
				tempBuf[i+m_DataBuffer.length]=data[i];

            m_DataBuffer=tempBuf;
		}
		else
			m_DataBuffer=data;

		// Lets find some packets
		while(m_DataBuffer!=null)
		{
			// Each loop iteration processes a packet

			// Find a start character
			int StartPos=0;
			try
			{
				// Bytes before the first registered start byte are skipped. A buffer with no start
				// byte, or an empty one (the caught index exception), is discarded.
				while(!UsedStartChars[ConvertByte(m_DataBuffer[StartPos]) ])
				{
					StartPos++;
					if(StartPos>=m_DataBuffer.length)
					{
						m_DataBuffer=null;
						return;
					}
				}
			}
			catch(ArrayIndexOutOfBoundsException E){m_DataBuffer=null;return;}

			// Found one
			int StopPos=StartPos+1;
			// A start byte at the very end is kept, with the whole buffer, until more data
			// arrives.
			if( (StopPos) >= m_DataBuffer.length)	//  We need to peek ahead	 
				return;

			//Determine the framing characters used in this packet
			String key=MakeLookup(ConvertByte(m_DataBuffer[StartPos]),ConvertByte(m_DataBuffer[StopPos]));

			//Find a stop character
			while(StopPos<m_DataBuffer.length && FramingChars.get(key)==null)
			{
				StopPos++;
				if( (StopPos) >= m_DataBuffer.length)
					return;
		   		key=MakeLookup(ConvertByte(m_DataBuffer[StartPos]),ConvertByte(m_DataBuffer[StopPos]));
			}

			//Retrieve the IDataEvent object to send to from the framing characters used
			IDataEvent DataTarget		=(IDataEvent)FramingChars.get(key);
		   	// E.g. start at index 2 and stop at index 6 gives a 5-byte packet.
		   	DataBuf						=new byte[(StopPos-StartPos+1)];

			// Copy the data from the start char to the stop char into the array and send it to the destination
			for(int i=0;i<DataBuf.length;i++)
	                   	DataBuf[i]=m_DataBuffer[i+StartPos];
            DataTarget.NewData(DataBuf);

		    // The loop continues on the remainder, so one call can deliver several packets.
		    if( StopPos+1 >=m_DataBuffer.length)			// Check for the end of our buffer
				m_DataBuffer=null;
		    else
			{
				// Shift the buffer down
				try
				{
					byte[] tempBuf=new byte[m_DataBuffer.length-StopPos-1];
					for(int i=0;i<tempBuf.length;i++)
						tempBuf[i]=m_DataBuffer[i+StopPos+1];

                    m_DataBuffer=tempBuf;
                } catch(Exception E){m_DataBuffer=null;} // This clears the buffer
            }
		}
	}

	// This method registers a data target for a pair of framing characters.
	// The framing characters are byte values from 0 to 255.

	public synchronized void AddDevice(int StartChar,int StopChar,IDataEvent DataTarget) throws ComArbiterException
	{
		// The key is made from the start and stop characters
		String key=MakeLookup(StartChar,StopChar);

		// Each pair can be registered only once. StartChar must be 0..255, or indexing the flag
		// array fails.
		if(FramingChars.get(key)==null)
		{
			FramingChars.put(key,DataTarget);
			UsedStartChars[StartChar]=true;
			DeviceCount++;
		}
		else
			throw new ComArbiterException("Start/Stop pair ("+StartChar+","+StopChar+") already in use.");
	}

	// Method to unregister the data target for a pair of framing characters
	public synchronized void RemoveDevice(int StartChar,int StopChar) throws ComArbiterException
	{
		String key=MakeLookup(StartChar,StopChar);
		if(FramingChars.get(key)!=null)
		{
			FramingChars.remove(key);
			DeviceCount--;
			// The start byte stays in use while another pair still starts with it.
			UsedStartChars[StartChar]=false;
			for(int stop=0;stop<256;stop++)
				if(FramingChars.get(MakeLookup(StartChar,stop))!=null)
					UsedStartChars[StartChar]=true;
		}
		else
			throw new ComArbiterException("Start/Stop pair ("+StartChar+","+StopChar+") is not in use.");
	}

	public synchronized int getDeviceCount(){ return DeviceCount; }

    private String MakeLookup(int StartChar,int StopChar) {
		// The key is start*256 + stop as a decimal string, e.g. start 2, stop 3 gives "515". It is
		// unique while both values are 0..255.
		return Integer.toString((StartChar<<8)+StopChar);
	}

	//Method to ensure reliable conversion of bytes to ints
	//This is due to Javas lack of unsigned bytes and ints
	private int ConvertByte(byte data)
	{
		// E.g. byte -1 becomes 255 and -128 becomes 128, so every value indexes the 256-entry
		// table.
		return (data<0)?(256+data):data;
	}
}
