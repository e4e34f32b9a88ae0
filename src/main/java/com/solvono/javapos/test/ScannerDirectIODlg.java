/*
 * Shows a Swing dialog that collects parameters for scanner DirectIO commands and runs the chosen
 * command repeatedly against a JavaPOS Scanner on a background thread. The constructor places
 * every control by absolute bounds and wires the buttons. OK clears the result area, disables OK
 * and Cancel, and starts a DirectIOThread. That thread reads the controls, runs the loop, shows a
 * summary and re-enables both buttons. Stop and the thread share the volatile iTestCount: the loop
 * compares its counter against that field on every pass, so setting it to zero ends the run.
 */
package com.solvono.javapos.test;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jpos.JposException;
import jpos.Scanner;

public class ScannerDirectIODlg extends JDialog {
	private JFileChooser fLogFileDialog;
	private JTextField textLogFilePath;
	private JButton btnLogFile;
	private JComboBox comboLogFileMode;
	private JComboBox comboFuncMode;
	private JComboBox comboProcessorType;
	private JComboBox comboPortNum;
	private JComboBox comboInterface;
	private JComboBox comboScanner;
	private JTextField textFilePath;
	private JFileChooser fTextFileDialog;
	private JButton btnTextFile;
	private JComboBox comboOper;
	private JComboBox comboTestCount;
	
	/**
	 * Kept so the Cancel listener, an anonymous class where this means the listener, can dispose
	 * the dialog.
	 */
	private JDialog dialog = this;
	/**
	 * May be null, in which case the worker still loops and sleeps but sends no commands.
	 */
	private Scanner m_scanner = null;
	private JFrame frame;
	/**
	 * Written by the Stop handler on the event thread and read by the worker on each loop check,
	 * hence volatile.
	 */
	volatile int iTestCount;
	JButton btnOK;
	JButton btnStop;
	JButton btnCancel;
	JTextArea txtResult;
	
	/**
	 * The combo boxes built here are read by selected index, not by text, so each list's order is
	 * the value sent to the device.
	 */
	public ScannerDirectIODlg(Scanner scanner) {
		super();
		m_scanner = scanner;
		getContentPane().setLayout(null);
		setTitle("DirectIO");
		setBounds(100, 100, 500, 600);

		final JLabel operationLabel = new JLabel();
		operationLabel.setText("Operation:");
		operationLabel.setBounds(10, 22, 54, 14);
		getContentPane().add(operationLabel);

		comboOper = new JComboBox();
		// Index 0 to 2 send the argument array built from the other controls, and index 3 to 15
		// send the one-slot info array. The switch in DirectIOThread.run maps each index to a
		// command number, so items must stay in this order.
		comboOper.setModel(new DefaultComboBoxModel(new String[] {"Upload",
				"Download",
				"Flash",
				"Manufacture Name",
				"Model Number",
				"Serial Number", 
				"Firmware Number",
				"Main PC Board Number", 
				"Scanner Status",
				"Scanner Identification",
				"Sound Good Read Beep",
				"Sound Razz(Bad) Read Beep",
				"Sound Not-on-File Beep(s)",
				"Device Information",
				"Activate EAS for Interlocked Time",
				"Get Broadcast Info"}));
		comboOper.setBounds(95, 18, 208, 22);
		getContentPane().add(comboOper);

		final JLabel filePathLabel = new JLabel();
		filePathLabel.setText("File Path:");
		filePathLabel.setBounds(10, 56, 54, 14);
		getContentPane().add(filePathLabel);

		textFilePath = new JTextField();
		textFilePath.setBounds(95, 54, 306, 19);
		getContentPane().add(textFilePath);

		btnTextFile = new JButton();
		btnTextFile.setText("Browse");
		btnTextFile.setBounds(411, 54, 80, 19);
		getContentPane().add(btnTextFile);
		btnTextFile.addActionListener(new ActionListener() 
				{
					public void actionPerformed(ActionEvent e) 
					{
						fTextFileDialog = new JFileChooser();
					    int result = fTextFileDialog.showOpenDialog(frame);
					    if(result == JFileChooser.APPROVE_OPTION)
					    {
					    	String fname = fTextFileDialog.getSelectedFile().getPath();
					    	textFilePath.setText(fname);
					    }
					}
				}
			);

		final JLabel scannerLabel = new JLabel();
		scannerLabel.setText("Scanner:");
		scannerLabel.setBounds(10, 88, 54, 14);
		getContentPane().add(scannerLabel);

		comboScanner = new JComboBox();
		// The selected index is sent as the second argument, so reordering or inserting names
		// changes which model the command receives.
		comboScanner.setModel(new DefaultComboBoxModel(new String[] {"FOCUS_1690",
				"ST_FOCUS_BT",
				"ST_ORBIT_7120",
				"ORBIT_7120L",
				"ORBIT_CG7180",
				"QUANTUM_ET",
				"SCANENGINE_4125",
				"SCANENGINE_4125D",
				"STRATOS_H", 
				"STRATOS_S",
				"VOYAGER_9535", 
				"VOYAGER_9540",
				"6750", 
				"GENESIS_7580",
				"VUQUEST_4920",
				"VOYAGER_GS9590",
				"SOLARIS_7820",
				"STRATOS_2400"}));
		comboScanner.setBounds(95, 82, 208, 22);
		getContentPane().add(comboScanner);

		final JLabel interfaceLabel = new JLabel();
		interfaceLabel.setText("Interface:");
		interfaceLabel.setBounds(10, 124, 54, 14);
		getContentPane().add(interfaceLabel);

		comboInterface = new JComboBox();
		// Only the index is sent as the third argument, so the padding in the first label has no
		// effect on the command.
		comboInterface.setModel(new DefaultComboBoxModel(new String[] {"RS232      ",
				"IBM OEM USB",
				"POS USB"}));
		comboInterface.setBounds(95, 118, 208, 22);
		getContentPane().add(comboInterface);

		final JLabel portNumLabel = new JLabel();
		portNumLabel.setText("Port Number:");
		portNumLabel.setBounds(10, 160, 78, 14);
		getContentPane().add(portNumLabel);

		comboPortNum = new JComboBox();
		// Entries start at "0" and rise by one, so the selected index, sent as the fourth
		// argument, equals the shown port number.
		comboPortNum.setModel(new DefaultComboBoxModel(new String[] {"0",
				"1", 
				"2", 
				"3",
				"4", 
				"5", 
				"6", 
				"7",
				"8", 
				"9", 
				"10", 
				"11",
				"12", 
				"13", 
				"14"
				})); 
		comboPortNum.setBounds(95, 152, 208, 22);
		getContentPane().add(comboPortNum);

		final JLabel processorTypeLabel = new JLabel();
		processorTypeLabel.setText("Processor Type:");
		processorTypeLabel.setBounds(10, 198, 78, 14);
		getContentPane().add(processorTypeLabel);

		comboProcessorType = new JComboBox();
		// Sent as the fifth argument by index, for example COPROCESSOR_BOOT goes out as "2".
		comboProcessorType.setModel(new DefaultComboBoxModel(new String[] {"MAIN",
				"COPROCESSOR_MAIN", 
				"COPROCESSOR_BOOT", 
				"MAIN_BOOT"
		}));
		comboProcessorType.setBounds(95, 195, 208, 22);
		getContentPane().add(comboProcessorType);

		final JLabel funcModeLabel = new JLabel();
		funcModeLabel.setText("Function Mode:");
		funcModeLabel.setBounds(10, 230, 78, 14);
		getContentPane().add(funcModeLabel);

		comboFuncMode = new JComboBox();
		// Sent as the sixth argument by index, for example FORCE_DOWNLOAD goes out as "3".
		comboFuncMode.setModel(new DefaultComboBoxModel(new String[] {"NOT_NEEDED",
				"CHECK_AND_DOWNLOAD", 
				"CHECK_AND_DOWNLOAD_FAST", 
				"FORCE_DOWNLOAD",
				"CONFIG_MAP_DEFAULT", 
				"CONFIG_MAP_ALL"
		}));
		comboFuncMode.setBounds(95, 225, 208, 22);
		getContentPane().add(comboFuncMode);

		final JLabel logFileModeLabel = new JLabel();
		logFileModeLabel.setText("LogFile Mode:");
		logFileModeLabel.setBounds(10, 264, 78, 14);
		getContentPane().add(logFileModeLabel);

		comboLogFileMode = new JComboBox();
		// Sent as the seventh argument by index, with NONE as "0".
		comboLogFileMode.setModel(new DefaultComboBoxModel(new String[] {"NONE",
				 "USER",
				 "RETURNCODE",
				 "DEBUG"
		}));
		comboLogFileMode.setBounds(95, 260, 208, 22);
		getContentPane().add(comboLogFileMode);
		
		final JLabel logFilePathLabel = new JLabel();
		logFilePathLabel.setText("LogFile Path:");
		logFilePathLabel.setBounds(10, 295, 78, 14);
		getContentPane().add(logFilePathLabel);
		
		textLogFilePath = new JTextField();
		textLogFilePath.setBounds(95, 293, 308, 19);
		getContentPane().add(textLogFilePath);
		
		btnLogFile = new JButton();
		btnLogFile.setText("Browse");
		btnLogFile.setBounds(411, 293, 80, 19);
		getContentPane().add(btnLogFile);
		// Fills the log path field, which becomes the last argument after trimming; cancelling the
		// chooser leaves the field unchanged.
		btnLogFile.addActionListener(new ActionListener() 
				 {
				 	public void actionPerformed(ActionEvent e) 
				 	{
				 		fTextFileDialog = new JFileChooser();
				    	int result = fTextFileDialog.showOpenDialog(frame);
				    	if(result == JFileChooser.APPROVE_OPTION)
				    	{
				 			String fname = fTextFileDialog.getSelectedFile().getPath();
				 			textLogFilePath.setText(fname);
				    	}
				 	 }
				 }
		 );

		final JLabel testCountLabel = new JLabel();
		testCountLabel.setText("Test Count:");
		testCountLabel.setBounds(10, 326, 78, 14);
		getContentPane().add(testCountLabel);

		comboTestCount = new JComboBox();
		// Adds "1" through "999", so index plus one is the count; index 0 means one run and the
		// last index means 999.
		for(int i = 1 ;i<1000;i++){
			comboTestCount.addItem(String.valueOf(i));
		}
		comboTestCount.setBounds(95, 326, 208, 22);
		getContentPane().add(comboTestCount);

		final JLabel labelTestResult = new JLabel();
		labelTestResult.setText("Failure Result:");
		labelTestResult.setBounds(10, 357, 81, 14);
		getContentPane().add(labelTestResult);
		
		// The two numbers are rows and columns; the on-screen size comes from the scroll pane
		// bounds below.
		txtResult = new JTextArea(308, 150);
		JScrollPane resultScroll = new JScrollPane(txtResult);
		resultScroll.setBounds(95, 357, 308, 150);
		getContentPane().add(resultScroll);
		
		
		btnOK = new JButton();
		// Disabling OK and Cancel keeps a second worker from starting and the dialog from being
		// disposed mid-run; only the worker turns them back on.
		btnOK.addActionListener(new ActionListener() 
				{
				 	public void actionPerformed(ActionEvent e) 
				 	{
						txtResult.setText("");
						btnOK.setEnabled(false);
				    	btnCancel.setEnabled(false);
				    	DirectIOThread dt = new DirectIOThread(ScannerDirectIODlg.this);
				    	dt.start();
				 	 }
				 }
		 );
		btnOK.setText("OK");
		btnOK.setBounds(95, 537, 93, 23);
		getContentPane().add(btnOK);

		
		btnStop = new JButton("Stop");
		btnStop.setBounds(200, 537, 93, 23);
		getContentPane().add(btnStop);
		btnStop.addActionListener(new ActionListener() 
				{
				 	public void actionPerformed(ActionEvent e) 
				 	{
				 		// The loop sees this on its next condition check, so the current command
				 		// and its 20-second pause still finish; the buttons stay disabled until
				 		// the worker ends.
				 		iTestCount = 0;
				 	 }
				 }
		 );
		btnCancel = new JButton("Cancel");
		btnCancel.setBounds(300, 537, 93, 23);
		getContentPane().add(btnCancel);
		btnCancel.addActionListener(new ActionListener() 
				{
				 	public void actionPerformed(ActionEvent e) 
				 	{
				 		dialog.dispose();
				 	 }
				 }
		 );

	}

	/**
	 * Static so it holds the dialog only through owner, from which it reads the controls and the
	 * shared count.
	 */
	static class DirectIOThread extends Thread
	    {
	    	final ScannerDirectIODlg owner;
	    	DirectIOThread(final ScannerDirectIODlg dlg){
	    		owner = dlg;
	    	}
	    	
	    	public void run() {
				// A scanner that is not claimed only raises a notice; the run is not stopped and
				// still goes on to send commands.
				if (owner.m_scanner != null) {
					try {
						if (!owner.m_scanner.getClaimed()) {
							JOptionPane.showMessageDialog(null,	"Please claim service object at first", "Info", JOptionPane.INFORMATION_MESSAGE);
						}
					} catch (HeadlessException e) {
						e.printStackTrace();
					} catch (JposException e) {
						e.printStackTrace();
					}
				}
				
				// Argument order is file path, then the scanner, interface, port, processor,
				// function mode and log mode indices as strings, then the log path.
				String[] args = {owner.textFilePath.getText().trim(), 
						String.valueOf(owner.comboScanner.getSelectedIndex()),
						String.valueOf(owner.comboInterface.getSelectedIndex()),
						String.valueOf(owner.comboPortNum.getSelectedIndex()),
						String.valueOf(owner.comboProcessorType.getSelectedIndex()),
						String.valueOf(owner.comboFuncMode.getSelectedIndex()),
						String.valueOf(owner.comboLogFileMode.getSelectedIndex()),
						owner.textLogFilePath.getText().trim()};
				
				// Re-read from the combo on every run, which also resets any earlier Stop.
				owner.iTestCount = owner.comboTestCount.getSelectedIndex() + 1;
				
				// value[0] receives the status, and non-zero counts as a failure. info has one
				// slot for the text returned by information-type operations.
				int[] value = new int[2];
				String[] info = new String[1];
				String strFailureResult = "[Failure Result]";
		    	String strResult = "[Test Result]\n";
				// The bound is read from the field on every pass rather than cached, which is what
				// lets Stop end the run early.
				for (int i = 0; i < owner.iTestCount; i++) 
				{
					if (owner.m_scanner != null) {
						try {
							// An index outside 0 to 15 matches no case, so nothing is sent and
							// value keeps what it held before.
							switch (owner.comboOper.getSelectedIndex()) {
							case 0:
								owner.m_scanner.directIO(8,value, args);
								break;
							case 1:
								owner.m_scanner.directIO(9,value, args);
								break;
							case 2:
								owner.m_scanner.directIO(10,value, args);
								break;
							case 3:
								owner.m_scanner.directIO(11, value,info);
								break;
							case 4:
								owner.m_scanner.directIO(12, value,info);
								break;
							case 5:
								owner.m_scanner.directIO(13, value,info);
								break;
							case 6:
								owner.m_scanner.directIO(14, value,info);
								break;
							case 7:
								owner.m_scanner.directIO(15, value,info);
								break;
							case 8:
								owner.m_scanner.directIO(16, value,info);
								break;
							case 9:
								owner.m_scanner.directIO(17, value,info);
								break;
							case 10:
								owner.m_scanner.directIO(18, value,info);
								break;
							case 11:
								owner.m_scanner.directIO(19, value,info);
								break;
							case 12:
								owner.m_scanner.directIO(20, value,info);
								break;
							case 13:
								owner.m_scanner.directIO(21, value,info);
								break;
							case 14:
								owner.m_scanner.directIO(27, value,info);
								break;
							case 15:
								owner.m_scanner.directIO(28, value,info);
								break;
							}
							
							// For example a status of 5 on the third pass appends "3th Failure --
							// 5".
							if(value[0] != 0) {
								strResult += String.valueOf(i+1) +	"th Failure -- " +	String.valueOf(value[0])+"\n";
							}
							else {
								// For DI-COMMON-DOWNLOAD, DI-COMMON_UPLOAD, DI-COMMON-FLASH, success only.
								if (owner.comboOper.getSelectedIndex() == 0 || owner.comboOper.getSelectedIndex() == 1 || owner.comboOper.getSelectedIndex() == 2) {
									strResult += String.valueOf(i+1) + "th Success\n";
								}
								else {
									// Replaces the whole accumulated text, so only the newest
									// reply shows and earlier pass lines are lost.
									strResult = info[0];  // for information type of DirectIO.
								}
							}
							
							// The area is rewritten after each successful call, so progress shows
							// while the loop runs.
							String strTxt = strFailureResult + "\n\n" + strResult;
							owner.txtResult.setText(strTxt);
						}
						catch (JposException je) 
						{
							// The pass is skipped without adding a result line, and the loop goes
							// on to the next pass.
							JOptionPane.showMessageDialog(null, "clearInputProperties threw a JposException: " + je.getMessage(), "Exception", JOptionPane.ERROR_MESSAGE);
						}
					}
					try {
						// The pause follows every pass, the last one included, so N runs take at
						// least N times 20 seconds.
						Thread.sleep(20000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Runs once the loop ends, whether all passes finished or Stop cut it short, then
				// hands the buttons back to the user.
				JOptionPane.showMessageDialog(null,	strFailureResult + "\n\n" + strResult, "Result", JOptionPane.INFORMATION_MESSAGE);
				owner.btnOK.setEnabled(true);
				owner.btnCancel.setEnabled(true);
	    	}
	    }
	 
	 
}
