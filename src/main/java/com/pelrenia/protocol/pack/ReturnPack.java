package com.pelrenia.protocol.pack;

import java.io.ByteArrayInputStream;

import com.io.util.ByteConverter;

public class ReturnPack implements Packable {
    private int value;

    public int getValue() {
        return this.value;
    }

    // Skips the first four bytes and reads the value from the next four.
    public void parse(byte[] data) {
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        byte[] buffer = new byte[4];
        stream.read(buffer, 0, buffer.length);
        stream.read(buffer, 0, buffer.length);
        // Input shorter than eight bytes leaves earlier bytes in buffer instead of throwing.
        this.value = ByteConverter.bytesToIntLittleEndian(buffer);
    }
}
