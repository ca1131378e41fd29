package com.evvato.playroot.span;

/**
 * Closed interval from start to start + length.
 */
public class Span {
    /**
     * Span start time
     */
    private long start;
    /**
     * Span length
     */
    private long length;

    /**
     * Constructor
     */
    public Span() {
        super();
    }

    /**
     * Constructor
     *
     * @param start  Span start time
     * @param length Span length
     */
    public Span(long start, long length) {
        super();
        setStart(start);
        setLength(length);
    }

    /**
     * 检查两个段落之间是否重叠（相接或起点相同也算重叠）
     *
     * @param p1 First span
     * @param p2 Second span
     * @return true, overlap, false non-overlapping
     */
    private boolean overlaps(Span p1, Span p2) {

        // Touching spans overlap: [0, length 10] and [10, length 5] give 0 + 10 >= 10. Equal
        // starts always overlap, even when both lengths are zero.
        if (p1.getStart() < p2.getStart()) {

            return p1.getStart() + p1.getLength() >= p2.getStart();

        } else if (p2.getStart() < p1.getStart()) {

            return p2.getStart() + p2.getLength() >= p1.getStart();

        }

        return true;

    }

    /**
     * Get Span Length
     *
     * @return length - Span Length
     */
    public long getLength() {
        return length;
    }

    /**
     * Set Span Length
     *
     * @param length - Span Length
     */
    public void setLength(long length) {
        this.length = length;
    }

    /**
     * Merge Span
     *
     * @param p Span
     * @return boolean Whether the merger is successful
     */
    public boolean merge(Span p) {
        if (!overlaps(this, p)) {
            return false;
        }
        // The old start is saved because setStart changes getStart before the end is computed.
        // Example: this = start 10, length 5 (end 15) and p = start 0, length 12 (end 12) give
        // start 0, length max(15, 12) - 0 = 15.
        long tempStart = getStart();
        setStart(Math.min(getStart(), p.getStart()));
        setLength(Math.max(tempStart + getLength(), p.getStart() + p.getLength()) - getStart());
        return true;
    }

    /**
     * Get Span Start Time
     *
     * @return start Start time
     */
    public long getStart() {
        return start;
    }

    /**
     * Set Span start time
     *
     * @param start Start time
     */
    public void setStart(long start) {
        this.start = start;
    }
}
