/*
 * Holds at most one DataSetObserver and forwards change notices to it; registering again replaces
 * the earlier observer, and notifying with none registered does nothing.
 */
package com.app.base.common.adapter;

import android.database.DataSetObserver;

/**
 * 带Observer的Adapter
 */

public abstract class ObserverAdapter {

    private DataSetObserver observer;

    /**
     * 通知改变
     */
    public void notifyChanged() {
        if (observer != null) {
            observer.onChanged();
        }
    }

    /**
     * 注册观察者
     */
    public void registerObserver(DataSetObserver observer) {
        this.observer = observer;
    }

}
