/*
 * Shows a non-modal dialog holding one text label, placed over the owner frame while work runs;
 * only goAway removes it.
 */
package com.solvono.javapos.config;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressBox extends JDialog {
	 JProgressBar progressBar;
	 private static final int ProgWidth = 180;
	 private static final int ProgHeight = 20;
	 public ProgressBox(Frame aFrame, String aTitle, String aText) {
	    // Non-modal, so the setVisible(true) below returns at once and the caller keeps working.
	    super(aFrame, aTitle, false);
	    if (aFrame != null) {
	      Dimension oc = aFrame.getSize();
	      Point op =aFrame.getLocation();
	      // Offsets from the frame's corner: a frame at (100,100) sized 800x600 puts the dialog at
	      // (180,250).
	      setLocation(op.x+(oc.width/10), op.y+(oc.height/4));
	    }
	    JPanel panel = new JPanel();
	    JLabel label = new JLabel(aText);
	    panel.add(label);
	    getContentPane().add(panel,BorderLayout.CENTER);
	    // The user cannot close it.
	    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	    pack();
	    setVisible(true);
	  }

	 public void goAway() {
		 setVisible(false);  // hide the Dialog
		 dispose();          // destroy it and clean up
	 }

}
