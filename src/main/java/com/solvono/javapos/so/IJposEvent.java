package com.solvono.javapos.so;

import jpos.events.JposEvent;

/**
 * Target of the events that an EventQueue delivers.
 */
public interface IJposEvent
{
	public void NewJposEvent(JposEvent evt);
}
