package com.lanrato.riversdk.core.resupply.manager;

import com.lanrato.riversdk.core.resupply.model.ResupplyTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of pending resupply tasks. Every method locks the queue, because the UI thread and
 * request callbacks use it at the same time.
 */
public class QueueManager {
    private final List<ResupplyTask> mTasks = new ArrayList<ResupplyTask>();

    /**
     * Appends the task unless it is already queued.
     */
    public synchronized void add(ResupplyTask task) {
        if (!mTasks.contains(task)) {
            mTasks.add(task);
        }
    }

    public synchronized void remove(ResupplyTask task) {
        mTasks.remove(task);
    }

    public synchronized void insert(ResupplyTask task, int index) {
        mTasks.add(index, task);
    }

    /**
     * Removes and returns the first task; null when the queue is empty.
     */
    public synchronized ResupplyTask pop() {
        return mTasks.isEmpty() ? null : mTasks.remove(0);
    }

    public synchronized int getQueueSize() {
        return mTasks.size();
    }

    public synchronized void clear() {
        mTasks.clear();
    }
}
