/*
 * Assembles frames: incoming byte chunks are appended to a buffer, and each complete frame, from a
 * 0x02 start byte through the next 0x03 stop byte, is forwarded to the wrapped target. Bytes
 * before a start byte are dropped, and a trailing partial frame is kept for the next call. NewData
 * is synchronized, so chunks from several threads are joined one at a time.
 */
package com.solvono.javapos.usb;

import com.solvono.javapos.so.IDataEvent;

public class MetroUSBPortInfo implements IDataEvent {
	IDataEvent m_dataTarget = null;

	public MetroUSBPortInfo(IDataEvent dataTarget) {
		this.m_dataTarget = dataTarget;
	}

	private byte[] m_DataBuffer = null;
	char iStartChar = 0x02;
	char iStopChar = 0x03;

	@Override
	public synchronized void NewData(byte[] data) {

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
			// The first chunk is stored by reference, not copied.
			m_DataBuffer = data;
		}

		// each frame runs from the start char to the stop char; an incomplete one stays buffered
		while (m_DataBuffer != null) {
			int StartPos = 0;
			try {
				// ConvertByte maps negative bytes into 0..255, so byte -2 becomes 254 and only
				// 0x02 matches.
				while (ConvertByte(m_DataBuffer[StartPos]) != iStartChar) {
					StartPos++;
					// With no start byte anywhere, the whole buffer is discarded.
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
			// Example: buffer {0x41,0x02,0x31,0x03,0x02} forwards {0x02,0x31,0x03}; the leftover
			// {0x02} stays buffered because StopPos 1 is past its end.
			if (StopPos >= m_DataBuffer.length) {
				return;
			}

			while (m_DataBuffer[StopPos] != iStopChar) {
				StopPos++;
				if (StopPos >= m_DataBuffer.length) {
					return;
				}
			}
			byte[] DataBuf = new byte[StopPos - StartPos + 1];
			for (int i = 0; i < DataBuf.length; i++) {
				DataBuf[i] = m_DataBuffer[i + StartPos];
			}
			m_dataTarget.NewData(DataBuf);
			
			// Consumed bytes are cut off, and the loop then searches the rest for another frame.
			if ((StopPos + 1) >= m_DataBuffer.length) {
				m_DataBuffer = null;
			} else {
				try {
					byte[] tempBuf = new byte[m_DataBuffer.length - (StopPos + 1)];
					for (int i = 0; i < tempBuf.length; i++) {
						tempBuf[i] = m_DataBuffer[i + StopPos + 1];
					}
					m_DataBuffer = tempBuf;
				} catch (Exception e) {
					m_DataBuffer = null;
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
