/*
 * Builds a Swing panel where the user picks or types a serial port and picks a model type from 1
 * to 3. The Configure button's listener is an MtlgProg given this panel, and the panel offers that
 * listener the chosen port, the model number and a way to turn the button off and on. main shows
 * the panel in a frame kept in the static aWindow.
 */
package com.solvono.javapos.config;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.solvono.javapos.serial.SerialPortFactory;

/**
 * The scanner configuration program: the serial port, the model type and a Configure button that
 * runs MtlgProg.
 */
public class MtlgConfig extends JPanel implements MtlgConfigConst
{
	/**
	 * Static so that code outside the panel, such as the tests, can set or reach the one frame.
	 */
	static JFrame aWindow;
	private JComboBox comboPort;
	private JComboBox comboModel;
	private JButton btnConfigure;

	public MtlgConfig()
	{
		// A port that is not listed can be typed.
		comboPort = new JComboBox(new SerialPortFactory().getAllSerialPorts());
		comboPort.setEditable(true);
		comboModel = new JComboBox(new String[] {"1", "2", "3"});
		btnConfigure = new JButton("Configure");
		btnConfigure.addActionListener(new MtlgProg(this));
		add(new JLabel("Port:"));
		add(comboPort);
		add(new JLabel("Model type:"));
		add(comboModel);
		add(btnConfigure);
	}

	public String getComPort()
	{
		// Reads the editor's text rather than the selected item, so a typed port name counts too,
		// with surrounding spaces dropped.
		return comboPort.getEditor().getItem().toString().trim();
	}

	public int getModelType()
	{
		// Index 0 to 2 becomes model 1 to 3, so choosing "3" (index 2) returns 3.
		return comboModel.getSelectedIndex() + 1;
	}

	public void disableButtons()
	{
		btnConfigure.setEnabled(false);
	}

	public void enableButtons()
	{
		btnConfigure.setEnabled(true);
	}

	public static void main(String[] args)
	{
		aWindow = new JFrame("Solvono Scanner Configuration");
		// Closing the frame ends the whole JVM.
		aWindow.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		aWindow.getContentPane().add(new MtlgConfig());
		aWindow.pack();
		aWindow.setVisible(true);
	}
}
