package com.example.download;

import android.util.Log;

import d.c.d.a_2.b_2;

import java.util.ArrayList;
import java.util.List;

public class DownloadBatch {
    private List<b_2> tasks = new ArrayList<>();
    private int completedCount = 0;

    public void cancelAll() {
        for (b_2 task : tasks) {
            task.cancel();
        }
        tasks.clear();
        tasks = null;
    }

    public boolean addTask(b_2 task) {
        return tasks.add(task);
    }

    public synchronized int getCompletedCount() {
        return completedCount;
    }

    public boolean isAllDone() {
        Log.i("niamniam ", getCompletedCount() + " " + tasks.size());
        return getCompletedCount() == tasks.size();
    }

    public synchronized void incrementCompleted() {
        completedCount++;
    }
}
