/*
 * Hands the serial device to this app's uid with owner-only permissions through a root shell, then
 * opens it with the native open method. The one returned descriptor is wrapped in both an input
 * and an output stream, and the getters hand these out.
 */
package com.CallaNex.RobotJni;

import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a serial device through the native RobotJni library after a root shell gives this app, and
 * only this app, read and write access to it.
 */
public class SerialPortUtil {
    private static final String TAG = "SerialPortUtil";
    private FileDescriptor fileDescriptor;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    static {
        System.loadLibrary("RobotJni");
    }

    public SerialPortUtil(File device, int baudrate, int flags) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec("su");
        try {
            String command = "chown " + android.os.Process.myUid() + " " + device.getAbsolutePath() + "\n"
                    + "chmod 600 " + device.getAbsolutePath() + "\n" + "exit\n";
            process.getOutputStream().write(command.getBytes());
            // A non-zero exit from the shell, or a device that is still not readable and writable
            // afterwards, aborts with SecurityException before the native open is tried.
            if ((process.waitFor() != 0) || !device.canRead() || !device.canWrite()) {
                throw new SecurityException();
            }
        } finally {
            // Runs even when the check throws, so the su process is ended on every path.
            process.destroy();
        }

        fileDescriptor = open(device.getAbsolutePath(), baudrate, flags);
        // Native open signals failure with null, which is turned into an IOException here.
        if (fileDescriptor == null) {
            Log.e(TAG, "打开串口失败:" + device.getAbsolutePath());
            throw new IOException();
        }
        Log.e(TAG, "打开串口成功:" + device.getAbsolutePath());

        inputStream = new FileInputStream(fileDescriptor);
        outputStream = new FileOutputStream(fileDescriptor);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public native FileDescriptor open(String path, int baudrate, int flags);
}
