package com.pelrenia.protocol.pack;

public class SequenceGenerator {
    /**
     * The first id is Integer.MIN_VALUE, and ids are always negative.
     */
    private static int counter = Integer.MIN_VALUE;

    // Counts up through the negative ints and starts over once zero is reached.
    public static int nextId() {
        if (counter >= 0) {
            counter = Integer.MIN_VALUE;
        }
        int i = counter;
        counter = i + 1;
        return i;
    }
}
