/*
 * Collects items and hands them to consume in batches on a background PeriodicThread. enqueue adds
 * to the incoming list and remove takes an item out of both lists. flush moves incoming items into
 * flushItems and starts a new flusher thread if the old one has ended, and that flusher consumes
 * flushItems once no incoming items are waiting.
 */
package com.evvato.filetransfer.consts;

import com.example.thread.PeriodicThread;

import java.util.ArrayList;
import java.util.List;

public abstract class BatchQueue<T>
{
	private List<T> flushItems = new ArrayList<T>();
	private List<T> incoming = new ArrayList<T>();
	private Object lock = new Object();
	private FlushTask flusher;
	
	public BatchQueue()
	{
		flusher = new FlushTask();
	}
	
	public abstract void consume(List<T> items);
	
	public void enqueue(T item)
	{
		synchronized (lock)
		{
			incoming.add(item);
			// Dropping the item from flushItems keeps it in only one of the two lists at a time.
			flushItems.remove(item);
		}
	}
	
	public void remove(T item)
	{
		synchronized (lock)
		{
			incoming.remove(item);
			flushItems.remove(item);
		}
	}
	
	public void flush()
	{
		synchronized (lock)
		{
			for (T msg : incoming)
			{
				flushItems.add(msg);
			}
			incoming.clear();
			
			// A FlushTask halts itself after a tick that finds incoming empty, so each flush after
			// that point starts a fresh thread.
			if (!flusher.isAlive())
			{
				flusher.halt();
				flusher.interrupt();
				flusher = new FlushTask();
				flusher.start();
			}
		}
		
	}
	
	private class FlushTask extends PeriodicThread
	{
		@Override
		public void onTick()
		{
			if (incoming.size() <= 0)
			{
				if (flushItems.size() > 0)
				{
					synchronized (lock)
					{
						// consume receives the live flushItems list while the lock is held, and
						// enqueue and remove block until it returns.
						consume(flushItems);
					}
				}
				halt();
			}
		}
	}
	
}
