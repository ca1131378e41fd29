/*
 * Assembles a control message from one header and an ordered list of byte-array bodies. Callers
 * set the protocol and command and add bodies. toBytes then stamps a fresh sequence id, the body
 * count and the total body size into the header before writing the header and each length-prefixed
 * body.
 */
package com.pelrenia.protocol.pack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.io.util.ByteConverter;

public class ControlPack {
    private List<byte[]> bodies = new ArrayList<>();
    private ControlPackHead2 head = new ControlPackHead2();

    public int getBodySize() {
        int size = 0;
        Iterator it = this.bodies.iterator();
        while (it.hasNext()) {
            // Counts raw body bytes only; the length prefixes that toBytes writes are excluded.
            size += ((byte[]) it.next()).length;
        }
        return size;
    }

    public void setCommand(short command) {
        this.head.setCommand(command);
    }

    public void addBody(byte[] bodyData) {
        this.bodies.add(bodyData);
    }

    public void setProtocol(short protocol) {
        this.head.setProtocol(protocol);
    }

    // Writes the header followed by each body, each body prefixed by its length.
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Every call draws a new id, so serializing the same pack twice gives different headers.
        this.head.setTimestamp(SequenceGenerator.nextId());
        this.head.setParamCount((short) this.bodies.size());
        this.head.setDataSize(getBodySize());
        stream.write(this.head.toBytes());
        Iterator it = this.bodies.iterator();
        while (it.hasNext()) {
            byte[] item = (byte[]) it.next();
            stream.write(ByteConverter.intToBytes(item.length));
            stream.write(item);
        }
        return stream.toByteArray();
    }

    /**
     * Header settings survive, so the pack can be refilled and sent again.
     */
    public void clearBodies() {
        this.bodies.clear();
    }
}
