package com.evvato.playroot.span;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpanList implements Comparator<Span> {

    /**
     * Period of time list
     */
    private List<Span> spans = new ArrayList<Span>();

    /**
     * 比较时间大小
     *
     * @param arg0 t1
     * @param arg1 t2
     * @return An integer Relative size
     */
    @Override
    public int compare(Span arg0, Span arg1) {
        // Never returns 0. Spans added only through add cannot share a start, because equal starts
        // always merge.
        if (arg0.getStart() < arg1.getStart()) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Get period list
     *
     * @return spans List
     */
    public List<Span> getSpans() {
        return spans;
    }

    /**
     * Add and sort by time
     *
     * @param ts TimeSpan
     */
    public void add(Span ts) {
        // ts absorbs every span it overlaps and grows as it does. i-- re-checks the element that
        // shifted into the removed slot.
        for (int i = 0; i < spans.size(); i++) {
            if (ts.merge(spans.get(i))) {
                // Merge and delete original
                spans.remove(i);
                i--;
            }
        }
        // Add new time period
        spans.add(ts);
        // Sort
        Collections.sort(spans, this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Span ts : spans) {
            sb.append("[");
            sb.append(ts.getStart());
            sb.append(",");
            sb.append(ts.getStart() + ts.getLength());
            sb.append("]");
        }
        return sb.toString();
    }
}
