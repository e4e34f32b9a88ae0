package com.solvono.javapos.so;

/**
 * Marks a device that keeps its state in the m_DeviceStatus bits.
 */
public interface IDeviceStatus
{
}
