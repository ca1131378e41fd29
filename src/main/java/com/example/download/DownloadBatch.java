/*
 * Tracks one batch of downloads: the dispatcher adds each started request's handle and bumps a
 * counter as each item ends, and the batch counts as done when the counter equals the number of
 * handles added.
 */
package com.example.download;

import android.util.Log;

import org.xutils.common.Callback.Cancelable;

import java.util.ArrayList;
import java.util.List;

public class DownloadBatch {
    private List<Cancelable> tasks = new ArrayList<>();
    private int completedCount = 0;

    public void cancelAll() {
        for (Cancelable task : tasks) {
            if (task != null) task.cancel();
        }
        tasks.clear();
    }

    public boolean addTask(Cancelable task) {
        return tasks.add(task);
    }

    public synchronized int getCompletedCount() {
        return completedCount;
    }

    public boolean isAllDone() {
        Log.i("niamniam ", getCompletedCount() + " " + tasks.size());
        // Null handles from deduplicated requests still count in tasks.size(), and after cancelAll
        // clears the list the size is 0.
        return getCompletedCount() == tasks.size();
    }

    public synchronized void incrementCompleted() {
        completedCount++;
    }
}
