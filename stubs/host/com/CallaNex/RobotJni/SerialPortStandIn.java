/*
 * Stand-in for the device side of com.CallaNex.RobotJni.SerialPortUtil: the native library libRobotJni
 * (its open(path, baudrate, flags)), the root shell that opens up the device node, and the serial device
 * itself. A Robolectric shadow, since the class loads the library in its static block and checks the node
 * /dev/<name> of this machine. The device /dev/<name> is the pair of files of the com.jerome.serialport
 * stand-in: the port reads what a test or the start appends to <serial.dir>/<name>.in and writes to
 * <serial.dir>/<name>.out.
 *
 * Use: @Config(shadows = SerialPortStandIn.class, instrumentedPackages = "com.CallaNex.RobotJni").
 */
package com.CallaNex.RobotJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@Implements(value = SerialPortUtil.class, isInAndroidSdk = false)
public class SerialPortStandIn {
    @RealObject
    private SerialPortUtil port;

    @Implementation
    protected static void __staticInitializer__() {
        // no libRobotJni to load here
    }

    @Implementation
    protected void __constructor__(File device, int baudrate, int flags) throws IOException {
        File files = com.jerome.serialport.SerialPortUtil.device(device.getName());
        File in = new File(files.getPath() + ".in");
        in.createNewFile();
        ReflectionHelpers.setField(port, "inputStream", new FileInputStream(in));
        ReflectionHelpers.setField(port, "outputStream", new FileOutputStream(files.getPath() + ".out", true));
    }
}
