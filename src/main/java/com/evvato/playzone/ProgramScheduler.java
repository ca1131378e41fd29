/*
 * Runs timed programs held in a SparseQueue of PlayItem2 on one java.util.Timer. start drops
 * leading items whose end time has passed. It then schedules a PollTask at the head item's
 * timeout, which removes that item and hands it to the listener for loading. scheduleItem arms a
 * PlayTask that fires the listener's timed switch and then schedules a PollTask for the new head
 * item. A cancelled Timer cannot take new tasks, so start always creates a fresh one.
 */
package com.evvato.playzone;

import com.NiisLog;
import com.io.util.DateFormatter;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.playdispatch.SparseQueue;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ProgramScheduler {
	protected BasePlayController listener;
	private SparseQueue<PlayItem2> programQueue;
	private boolean running = false;
	private Timer timer;
    public ProgramScheduler(BasePlayController listener){
        this.listener=listener;
        setQueue(new SparseQueue<PlayItem2>());
    }

	/**
	 * Offset and duration are epoch milliseconds; offset 1000 with duration 500 counts as expired
	 * from time 1500 on.
	 */
	private boolean isExpired(long offset, long duration) {
		long endTime = offset + duration;
		long currentTime = System.currentTimeMillis();
		return endTime <= currentTime;
	}

	/**
	 * Recurses once per expired head item, so only the leading run of expired items is dropped; an
	 * unexpired or missing head stops it.
	 */
	private void removeExpired() {
		PlayItem2 item = programQueue.peek();
		if (item == null){
			return;
		}
		if (isExpired(item.getOffset(),item.getDuration())){
			NiisLog.logWarn("当前时间:"+ DateFormatter.format(new Date(System.currentTimeMillis()))+" 节目结束时间:"+DateFormatter.format(new Date(item.getOffset() + item.getDuration())));
			NiisLog.logWarn("定时节目"+item.getPath()+" 已过时，移除");
			programQueue.poll();
			removeExpired();	
		}
		
	}

	/**
	 * Does nothing unless running; from the constructor it is always a no-op because running
	 * starts false.
	 */
	private void restart() {
		if (running) {
			this.stop();
			this.start();
		}

	}

	public Date toDate(long timestamp) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timestamp);
		return c.getTime();
	}

	public void start() {
		if (running) {
			return;
		}
		running = true;
		timer = new Timer();
		removeExpired();
		PlayItem2 item = programQueue.peek();
		if (item != null) {
			NiisLog.logWarn("加载定时节目 "+item.getPath());
			timer.schedule(new PollTask(), toDate(item.getTimeout()));
		}
	}

	public void setQueue(SparseQueue<PlayItem2> queue) {
		programQueue = queue;
		restart();
	}

	public void stop() {
		if (!running) {
			return;
		}
		running = false;
		if (timer != null)
			this.timer.cancel();
	}

	
	/**
	 * Requires start to have run first, since timer is null before that.
	 */
	protected void scheduleItem(long timeout) {
		 timer.schedule(new PlayTask(timeout), toDate(timeout));
	}
	
	private class PlayTask extends TimerTask {
		private long scheduledTime;
        public PlayTask(long time){
            scheduledTime=time;
        }
		@Override
		public void run() {
			listener.scheduleTimedSwitch(scheduledTime);
			PlayItem2 item = programQueue.peek();
			if (item != null) {
				timer.schedule(new PollTask(),toDate(item.getTimeout()));
			}
		}
	}
	
	private class PollTask extends TimerTask {
    	@Override
    	public void run() {
    		PlayItem2 item= programQueue.poll();
    		if(item!=null){
				NiisLog.logWarn("加载定时节目 "+item.getPath());
    			listener.sendLoadMessage(item);		
    		}
    	}
    }

}
