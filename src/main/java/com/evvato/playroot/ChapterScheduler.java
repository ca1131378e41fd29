/*
 * Schedules timed programmes from a SparseQueue of PlayItem2 on a java.util.Timer. start drops
 * expired items at the head of the queue and schedules a LoadTask at the timeout of the new head.
 * The LoadTask polls that item and hands it to the listener's sendLoadMessage. schedulePlayback
 * schedules a PlayTask, which sends the listener a time check and then schedules a load for the
 * next queued item. The started flag keeps start and stop from running twice, and replacing the
 * queue restarts a running scheduler.
 */
package com.evvato.playroot;

import com.NiisLog;
import com.io.util.DateFormatter;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.playdispatch.SparseQueue;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时播放节目管理
 */
public class ChapterScheduler {
    protected AbstractPlayRoot listener;
    private boolean started = false;
    private SparseQueue<PlayItem2> queue;
    private Timer timer;

    public ChapterScheduler(AbstractPlayRoot l) {
        listener = l;
        // This runs while started is still false, so it only stores the empty queue and does not
        // restart.
        setQueue(new SparseQueue<>());
    }

    /**
     * An item is expired when its end is at or before now. For example, start 1000 and duration
     * 500 with the clock at 1500 gives expired.
     */
    private boolean isExpired(long startTime, long duration) {
        return (startTime + duration) <= System.currentTimeMillis();
    }

    /**
     * 移除过时项
     */
    private void removeExpired() {
        // Recurses through the head items, polling each one whose end has passed, and stops at the
        // first live item or an empty queue.
        PlayItem2 item = queue.peek();
        if (item == null) return;
        // 检查是否过时了
        if (isExpired(item.getOffset(), item.getDuration())) {
            NiisLog.logWarn("当前时间:" + DateFormatter.format(new Date(System.currentTimeMillis()))
                    + " 节目结束时间:" + DateFormatter.format(new Date(item.getOffset() + item.getDuration())));
            NiisLog.logWarn("定时节目" + item.getPath() + " 已过时，移除");
            queue.poll();
            removeExpired();
        }
    }

    /**
     * Stopping and then starting again gives a fresh Timer and schedules a load for the head of
     * the new queue.
     */
    private void restartIfStarted() {
        if (started) {
            stop();
            start();
        }
    }

    public Date toDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.getTime();
    }

    /**
     * 获取播放项，加载定时节目
     */
    public void start() {
        if (started) return;
        started = true;
        // A cancelled Timer cannot take new tasks, so each start makes a new one.
        timer = new Timer();
        removeExpired();
        PlayItem2 item = queue.peek();
        if (item != null) {
            NiisLog.logWarn("加载定时节目 " + item.getPath());
            // The load fires at the item's timeout, not at its offset, which is used only for
            // expiry.
            timer.schedule(new LoadTask(), toDate(item.getTimeout()));
        }
    }

    public void setQueue(SparseQueue<PlayItem2> queue) {
        this.queue = queue;
        restartIfStarted();
    }

    public void stop() {
        if (!started) return;
        started = false;
        // Cancelling drops every pending LoadTask and PlayTask on this timer.
        if (timer != null) timer.cancel();
    }

    protected void schedulePlayback(long time) {
        timer.schedule(new PlayTask(time), toDate(time));
    }

    //播放时发送信号
    private class PlayTask extends TimerTask {
        private long time;

        public PlayTask(long time) {
            this.time = time;
        }

        /**
         * 在此处理播放任务
         */
        @Override
        public void run() {
            NiisLog.logWarn("播放插播节目 ");
            listener.sendTimeCheck(time);
            // Only peeks here, because the LoadTask it schedules is what removes the item from the
            // queue.
            PlayItem2 item = queue.peek();
            if (item != null) {
                // 加载任务
                timer.schedule(new LoadTask(), toDate(item.getTimeout()));
            }
        }
    }

    //加载定时发送信号
    private class LoadTask extends TimerTask {
        /**
         * 在此处理加载任务
         */
        @Override
        public void run() {
            // Polling here consumes the item, so the next PlayTask peek sees the following entry.
            PlayItem2 item = queue.poll();
            if (item != null) {
                NiisLog.logWarn("加载定时节目 " + item.getPath());
                listener.sendLoadMessage(item);
            }
        }
    }
}
