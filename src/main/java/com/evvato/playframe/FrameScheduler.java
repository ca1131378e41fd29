/*
 * Runs timed templates from a queue on a java.util.Timer. start drops queue heads whose offset
 * plus duration has already passed, then schedules a poll task at the head's timeout. That task
 * removes the head and asks the controller to preload it. Once that template is prepared, the
 * controller calls scheduleTemplateStart; its task asks the controller to switch at the due time
 * and then schedules the poll for the next head. Replacing the queue restarts the timer only while
 * running.
 */
package com.evvato.playframe;

import com.NiisLog;
import com.io.util.DateFormatter;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.playdispatch.SparseQueue;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FrameScheduler {
    protected PlayFrameController controller;
    /**
     * Makes repeated start or stop calls no-ops.
     */
    private boolean running = false;
    private Timer timer;
    private SparseQueue<PlayItem2> queue;

    public FrameScheduler(PlayFrameController ctx) {
        this.controller = ctx;
        setQueue(new SparseQueue<PlayItem2>());
    }

    public FrameScheduler(PlayFrameController ctx, SparseQueue<PlayItem2> queue) {
        this.controller = ctx;
        setQueue(queue);
    }

    /**
     * An item ending exactly now counts as expired; start 1000 plus duration 500 is expired from
     * time 1500 on.
     */
    private boolean isExpired(long startTime, long duration) {
        return (startTime + duration) <= System.currentTimeMillis();
    }

    private void removeExpired() {
        PlayItem2 item = queue.peek();
        if (item == null) {
            return;
        }
        if (isExpired(item.getOffset(), item.getDuration())) {

            NiisLog.logWarn("当前时间:" + DateFormatter.format(new Date(System.currentTimeMillis()))
                    + " 节目结束时间:"
                    + DateFormatter
                    .format(new Date(item.getOffset() + item.getDuration())));
            // 当前时间大于定时模板结束时间
            NiisLog.logWarn("定时节目" + item.getPath() + " 已过时，移除");
            queue.poll();
            // Recurses so that every consecutive expired head is removed, stopping at the first
            // item that has not yet ended.
            removeExpired();
        }
    }

    private void restart() {
        if (running) {
            stop();
            start();
        }
    }

    public Date toDate(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return cal.getTime();
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        // A cancelled java.util.Timer accepts no new tasks, so each start creates a fresh one.
        timer = new Timer();
        removeExpired();
        PlayItem2 item = queue.peek();
        if (item != null) {

            NiisLog.logWarn("加载定时模板 " + item.getPath());

            timer.schedule(new QueuePollTask(), toDate(item.getTimeout()));
        }
    }

    /**
     * 更换播放模板队列
     */
    public void setQueue(SparseQueue<PlayItem2> queue) {
        this.queue = queue;
        restart();
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        if (timer != null) {
            timer.cancel();
        }
    }

    protected void scheduleTemplateStart(long dueTime) {
        // Uses the timer created by the last start, so start must have run first.
        timer.schedule(new ScheduledPlayTask(dueTime), toDate(dueTime));
    }

    private class ScheduledPlayTask extends TimerTask {
        private long time;

        public ScheduledPlayTask(long time) {
            this.time = time;
        }

        @Override
        public void run() {

            NiisLog.logWarn("播放定时模板 ");

            controller.scheduleSwitch(time);

            PlayItem2 item = queue.peek();
            if (item != null) {
                timer.schedule(new QueuePollTask(), toDate(item.getTimeout()));
            }
        }
    }

    private class QueuePollTask extends TimerTask {
        @Override
        public void run() {
            PlayItem2 item = queue.poll();
            if (item != null) {
                controller.sendPreload(item);
            }
        }
    }

}
