package com.solvono.test;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class MBeanServer extends Thread{
	
	private Socket m_clientSocket=null;
	
	public static void main(String[] args) {
		ServerSocket serverService=null;
		try {
			serverService=new ServerSocket(10088);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}		
		// Each accepted client gets its own thread, so one connection never blocks the accept
		// loop.
		while(true){
			try {
				Socket clientSocket=null;
				if(serverService.isClosed()){
					break;
				}
				clientSocket=serverService.accept();
				if(clientSocket!=null){
					MBeanServer ms=new MBeanServer();
					ms.SetClientSocket(clientSocket);
					ms.start();
				}
			} catch(SocketTimeoutException e){
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void HandleRequest(Socket clientSocket){
		System.out.print("Accepted connect from client!");
		try {
			//Create input stream
			DataInputStream clientInput=new DataInputStream(clientSocket.getInputStream());
			//Create output stream
			PrintStream clientOutput=new PrintStream(clientSocket.getOutputStream());
			byte received=0x1;
			// The loop ends only when the client sends a zero byte. If the stream closes first,
			// readByte throws EOFException and the socket is closed in the catch.
			while(received!=0x0){
				//Try to read from client and print the content
				received=clientInput.readByte();
				System.out.print((char)received);
				// Byte 0x05 is echoed back to the client; every other byte is only printed.
				if(received==0x05){
					clientOutput.write(0x05);
				}
			}
			//Close socket
			clientInput.close();
			clientInput=null;
			clientOutput.close();
			clientOutput=null;
			clientSocket.close();
			clientSocket=null;

		} catch (java.io.IOException e) {			
			System.out.println(e);
			try {
				clientSocket.close();
			} catch (java.io.IOException ce) {
			}
		}
	}
	
	public void SetClientSocket(Socket clientSocket){
		m_clientSocket=clientSocket;
	}

	/**
	 * Runs on the per-client thread, so SetClientSocket must be called before start().
	 */
	public void run() {
		HandleRequest(m_clientSocket);
	}
}
