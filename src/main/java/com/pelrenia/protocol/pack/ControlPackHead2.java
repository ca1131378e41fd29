/*
 * Control message header, serialized through ByteConverter as timestamp, protocol, command,
 * parameter count, data size and return code, in that order. A new header holds the current time
 * cut to an int and return code 1. ControlPack.toBytes later replaces the timestamp with a
 * sequence id and fills in the count and size.
 */
package com.pelrenia.protocol.pack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.io.util.ByteConverter;

public class ControlPackHead2 implements Packable {
    private short command;
    private int dataSize;
    private short paramCount;
    private short protocol;
    private int returnCode;
    /**
     * Holds either a clock value or a sequence id, depending on the last setter call.
     */
    private int timestamp;

    public ControlPackHead2() {
        // The cast keeps only the low 32 bits of the millisecond clock, so the value can be
        // negative.
        setTimestamp((int) System.currentTimeMillis());
        setReturnCode(1);
    }

    public short getCommand() {
        return this.command;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public void setCommand(short command) {
        this.command = command;
    }

    public short getParamCount() {
        return this.paramCount;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setParamCount(short paramCount) {
        this.paramCount = paramCount;
    }

    public short getProtocol() {
        return this.protocol;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setProtocol(short protocol) {
        this.protocol = protocol;
    }

    public int getTimestamp() {
        return this.timestamp;
    }

    /**
     * Field order here fixes the wire layout; the parameter count and data size must already be
     * set, as ControlPack does.
     */
    public byte[] toBytes() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(ByteConverter.intToBytes(this.timestamp));
            bos.write(ByteConverter.shortToBytes(this.protocol));
            bos.write(ByteConverter.shortToBytes(this.command));
            bos.write(ByteConverter.shortToBytes(this.paramCount));
            bos.write(ByteConverter.intToBytes(this.dataSize));
            bos.write(ByteConverter.intToBytes(this.returnCode));
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        String protocolString = "protocol: " + this.protocol + "\n";
        String commandString = "command: " + this.command + "\n";
        String paramCountString = "param_count: " + this.paramCount + "\n";
        String dataSizeString = "data_size: " + this.dataSize + "\n";
        // The timestamp is left out of this text.
        return "ControlPackHead.toString(): \n" + protocolString + commandString + paramCountString + dataSizeString + ("return: " + this.returnCode + "\n");
    }
}
