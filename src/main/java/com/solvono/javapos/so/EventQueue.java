package com.solvono.javapos.so;

import java.util.Iterator;
import java.util.LinkedList;

import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

/**
 * A service's event queue. Event kinds are bits: 1 data, 2 status update, 4 error, 8 output
 * complete, 16 direct IO. Events are handed in order, on the queue's own thread, to the target once
 * their kind is enabled; the lock is not held while the target runs, so it may call back in.
 */
public class EventQueue implements Runnable
{
	private final IJposEvent m_Target;
	private final LinkedList m_Events = new LinkedList();
	private int m_AllowableEvents = 0;
	private int m_EnabledEvents = 0;
	private boolean m_bClosed = false;

	public EventQueue(IJposEvent target)
	{
		m_Target = target;
		Thread thread = new Thread(this, "Solvono Event Queue Thread");
		thread.setDaemon(true);
		thread.start();
	}

	private static int KindOf(JposEvent evt)
	{
		if (evt instanceof DataEvent) return 1;
		if (evt instanceof StatusUpdateEvent) return 2;
		if (evt instanceof ErrorEvent) return 4;
		if (evt instanceof OutputCompleteEvent) return 8;
		if (evt instanceof DirectIOEvent) return 16;
		return 0;
	}

	public synchronized void InsertEnd(JposEvent evt) throws EventQueueException
	{
		if (m_bClosed)
			throw new EventQueueException("The event queue is closed.");
		if ((KindOf(evt) & m_AllowableEvents) == 0)
			return;
		m_Events.addLast(evt);
		notifyAll();
	}

	public synchronized void SetAllowableEvents(int kinds) throws EventQueueException
	{
		m_AllowableEvents = kinds;
	}

	public synchronized void SetEnabledEvents(int kinds) throws EventQueueException
	{
		m_EnabledEvents = kinds;
		notifyAll();
	}

	public synchronized int GetEnabledEvents() throws EventQueueException
	{
		return m_EnabledEvents;
	}

	public synchronized int GetEventCount(int kind)
	{
		int count = 0;
		for (Iterator it = m_Events.iterator(); it.hasNext();)
			if ((KindOf((JposEvent)it.next()) & kind) != 0)
				count++;
		return count;
	}

	public synchronized void ClearQueue()
	{
		m_Events.clear();
	}

	public synchronized void ClearQueue(int kind)
	{
		for (Iterator it = m_Events.iterator(); it.hasNext();)
			if ((KindOf((JposEvent)it.next()) & kind) != 0)
				it.remove();
	}

	public synchronized void CloseQueue()
	{
		m_bClosed = true;
		m_Events.clear();
		notifyAll();
	}

	// The first queued event whose kind is enabled, taken off the queue, or null once closed.
	private synchronized JposEvent Next() throws InterruptedException
	{
		while (!m_bClosed)
		{
			for (Iterator it = m_Events.iterator(); it.hasNext();)
			{
				JposEvent evt = (JposEvent)it.next();
				if ((KindOf(evt) & m_EnabledEvents) != 0)
				{
					it.remove();
					return evt;
				}
			}
			wait();
		}
		return null;
	}

	public void run()
	{
		try
		{
			for (JposEvent evt = Next(); evt != null; evt = Next())
				m_Target.NewJposEvent(evt);
		}
		catch (InterruptedException e)
		{
		}
	}
}
