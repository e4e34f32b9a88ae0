/*
 * Splits incoming byte chunks into frames and forwards them to a target. Chunks are appended to a
 * buffer, and each complete frame, from STX through the next ETX inclusive, is passed to the
 * target. Bytes before an STX are dropped, and an unfinished frame waits for more data. Every call
 * takes the static Locker.m_poslock, so all instances share one lock.
 */
package com.solvono.javapos.usb;

import com.solvono.javapos.so.IDataEvent;

public class POSUSBInfo implements IDataEvent {	
	private byte[] m_DataBuffer = null;
	private IDataEvent m_dataEvent = null;
	private boolean m_processing = false;

	public POSUSBInfo(IDataEvent dataEvent) {
		this.m_dataEvent = dataEvent;
	}

	public void NewData(byte[] data) {
		synchronized (Locker.m_poslock) {
			// With no target, the chunk is dropped rather than buffered.
			if (m_dataEvent == null)
				return;
			// Example: {0x02,0x41} is buffered; a later {0x42,0x03,0x07} joins it,
			// {0x02,0x41,0x42,0x03} is forwarded, and the leftover {0x07}, having no STX, is
			// cleared.
			if (m_DataBuffer != null) {
				byte[] tempBuf = new byte[m_DataBuffer.length + data.length];
				for (int i = 0; i < m_DataBuffer.length; i++) {
					tempBuf[i] = m_DataBuffer[i];
				}
				for (int i = 0; i < data.length; i++) {
					tempBuf[i + m_DataBuffer.length] = data[i];
				}
				m_DataBuffer = tempBuf;
			} else {
				m_DataBuffer = data;
			}

			// each frame runs from STX (0x02) to ETX (0x03); an incomplete one stays buffered
			while (m_DataBuffer != null) {
				int StartPos = 0;
				try {
					while (m_DataBuffer[StartPos] != 0x02) {
						StartPos++;
						if (StartPos >= m_DataBuffer.length) {
							m_DataBuffer = null;
							return;
						}
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					m_DataBuffer = null;
					return;
				}
				int StopPos = StartPos + 1;

				int i;
				// Searches for ETX from the byte after STX; if none is found, i ends at the buffer
				// length.
				for (i = StopPos; i < m_DataBuffer.length; i++) {
					if (m_DataBuffer[i] == 0x03)
						break;
				}
				StopPos = i;
				// Incomplete frame: the buffer is kept, with any leading bytes, and rescanned on
				// the next chunk.
				if (StopPos >= m_DataBuffer.length) {
					return;
				}
				byte[] DataBuf = new byte[StopPos - StartPos + 1];
				for (i = 0; i < DataBuf.length; i++) {
					DataBuf[i] = m_DataBuffer[i + StartPos];
				}
				m_dataEvent.NewData(DataBuf);
				if ((StopPos + 1) >= m_DataBuffer.length) {
					m_DataBuffer = null;
				} else {
					try {
						byte[] tempBuf = new byte[m_DataBuffer.length - (StopPos + 1)];
						for (i = 0; i < tempBuf.length; i++) {
							tempBuf[i] = m_DataBuffer[i + StopPos + 1];
						}
						m_DataBuffer = tempBuf;
					} catch (Exception e) {
						m_DataBuffer = null;
					}
				}
			}
		}
	}

	private int ConvertByte(byte data) {
		int retval = data;
		if (data < 0) {
			retval = 256 + data;
		}
		return retval;
	}
}
