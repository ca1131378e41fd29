/*
 * Stand-in for the serial-port library (com.microsmart.serialportlib.SerialPortHelper). It uses
 * the device convention of the com.jerome.serialport stand-in: the device /dev/<name> is present
 * when <serial.dir>/<name>.in exists; what a test or the start appends to <name>.in is read by a
 * reader thread and handed to onDataReceived in the chunks it finds. Line settings are kept only.
 */
package com.microsmart.serialportlib;

import com.jerome.serialport.SerialPortUtil;
import com.microsmart.serialportlib.listener.OnOpenSerialPortListener;
import com.microsmart.serialportlib.listener.OnSerialPortDataListener;
import com.microsmart.serialportlib.listener.Status;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class SerialPortHelper {

    private String port;
    private int baudRate;
    private int stopBits;
    private int dataBits;
    private int parity;
    private int flowCon;
    private OnOpenSerialPortListener onOpenSerialPortListener;
    private OnSerialPortDataListener onSerialPortDataListener;
    private volatile Thread readThread;

    public void setPort(String port) {
        this.port = port;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public void setFlowCon(int flowCon) {
        this.flowCon = flowCon;
    }

    public void setOnOpenSerialPortListener(OnOpenSerialPortListener listener) {
        this.onOpenSerialPortListener = listener;
    }

    public void setOnSerialPortDataListener(OnSerialPortDataListener listener) {
        this.onSerialPortDataListener = listener;
    }

    private static File input(String port) {
        return new File(SerialPortUtil.device(new File(port).getName()).getPath() + ".in");
    }

    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<>();
        File[] files = SerialPortUtil.device("x").getParentFile().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".in")) {
                    paths.add("/dev/" + file.getName().substring(0, file.getName().length() - 3));
                }
            }
        }
        return paths.toArray(new String[0]);
    }

    public boolean open() {
        File device = new File(port);
        final File in = input(port);
        if (!in.exists()) {
            if (onOpenSerialPortListener != null) {
                onOpenSerialPortListener.onFail(device, Status.OPEN_FAIL);
            }
            return false;
        }
        Thread thread = new Thread("serial " + port) {
            @Override
            public void run() {
                long offset = 0;
                while (readThread == this) {
                    try {
                        if (in.length() > offset) {
                            try (RandomAccessFile file = new RandomAccessFile(in, "r")) {
                                file.seek(offset);
                                byte[] data = new byte[(int) (file.length() - offset)];
                                file.readFully(data);
                                offset += data.length;
                                if (onSerialPortDataListener != null) {
                                    onSerialPortDataListener.onDataReceived(data);
                                }
                            }
                        }
                        Thread.sleep(20);
                    } catch (IOException | InterruptedException e) {
                        return;
                    }
                }
            }
        };
        thread.setDaemon(true);
        readThread = thread;
        thread.start();
        if (onOpenSerialPortListener != null) {
            onOpenSerialPortListener.onSuccess(device);
        }
        return true;
    }

    public void close() {
        Thread thread = readThread;
        readThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
