/*
 * Connects an MBeanConnector to port 10088, sends the same newline-terminated line twice, then
 * disconnects.
 */
package com.solvono.test;

import com.solvono.javapos.network.MBeanConnector;

public class MBeanConnectorTest {
    public static void main(String[] args) {
        MBeanConnector mbc = new MBeanConnector();
        mbc.SetMBeanPort(10088);
        
        try {
            mbc.ConnectMBeanServer();
            
            mbc.SendData("aa\n");
            // Pauses 100 ms between sends and before disconnecting; an interrupt skips the
            // remaining steps, including the disconnect.
            Thread.sleep(100);
            mbc.SendData("aa\n");
                
            Thread.sleep(100);
            
            mbc.DisConnectMBeanServer();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        
        
    }

}
