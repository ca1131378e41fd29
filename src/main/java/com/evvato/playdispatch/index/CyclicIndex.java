/*
 * Counter interface that steps forward or back, wrapping within a count.
 */
package com.evvato.playdispatch.index;

/**
 * 环形计数器
 */
public interface CyclicIndex {
    int nextIndex();

    void setCount(int count);

    int previousIndex();

    int getCount();
}
