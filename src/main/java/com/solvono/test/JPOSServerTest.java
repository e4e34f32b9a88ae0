/*
 * Sends one byte to a server on local port 10089 and prints the one-byte reply as an int.
 */
package com.solvono.test;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class JPOSServerTest {
	public static void main(String argv[]){
		try {
			//Create client socket
			Socket clientSocket=new Socket("localhost",10089);
			if(clientSocket.isConnected()){
				//Create input stream and output stream
				DataInputStream input=new DataInputStream(clientSocket.getInputStream());
				DataOutputStream output=new DataOutputStream(clientSocket.getOutputStream());
				clientSocket.setSoTimeout(10000);
				output.writeByte(0x6f);
				// Waits at most the 10-second timeout; expiry throws an IOException caught below,
				// and an ended stream prints -1.
				int iResponse=input.read();
				System.out.println(iResponse);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
