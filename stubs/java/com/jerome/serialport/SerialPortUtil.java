/*
 * Stand-in for the serial-port library behind the LED sign (com.jerome.serialport): the device
 * /dev/<path> is a pair of files under the folder named by the system property "serial.dir"
 * (default: <java.io.tmpdir>/serial): what the app writes is appended to <path>.out, and what a
 * test or the start feeds the device is read from <path>.in.
 */
package com.jerome.serialport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SerialPortUtil {

    private static SerialPortUtil instance;

    private String path = "ttyS1";
    private int baudrate = 9600;
    private boolean open;
    private long readOffset;

    public static synchronized SerialPortUtil getInstance() {
        if (instance == null) {
            instance = new SerialPortUtil();
        }
        return instance;
    }

    public static File device(String path) {
        File dir = new File(System.getProperty("serial.dir", System.getProperty("java.io.tmpdir") + "/serial"));
        dir.mkdirs();
        return new File(dir, path);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    public boolean init() {
        open = true;
        readOffset = 0;
        return true;
    }

    public void closeSerialPort() {
        open = false;
    }

    public void sendBuffer(byte[] buffer) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(device(path).getPath() + ".out"), true)) {
            out.write(buffer);
        }
    }

    /** Reads up to length bytes that were fed to the device; none when nothing is waiting. */
    public byte[] recv(int length) throws IOException {
        File in = new File(device(path).getPath() + ".in");
        if (!in.exists() || in.length() <= readOffset) {
            return new byte[0];
        }
        try (RandomAccessFile file = new RandomAccessFile(in, "r")) {
            file.seek(readOffset);
            byte[] data = new byte[(int) Math.min(length, in.length() - readOffset)];
            file.readFully(data);
            readOffset += data.length;
            return data;
        }
    }
}
