/*
 * Stand-in for the device's log daemon: what the app logs (android.util.Log, printed by Robolectric's
 * ShadowLog as "L/TAG: message") goes on to the stream it went to before and, in logcat's threadtime
 * form "MM-dd HH:mm:ss.SSS  PID  TID L TAG: message", into the log buffer file that the logcat
 * stand-in (device.Logcat) reads: $LOGCAT_BUFFER, by default target/logcat.buffer.
 */
package device;

import android.os.Process;

import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogBuffer extends OutputStream {
    private final PrintStream previous;
    private final FileOutputStream file;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();
    private String header = "I/System.out";

    private LogBuffer(PrintStream previous, File buffer) throws IOException {
        this.previous = previous;
        buffer.getAbsoluteFile().getParentFile().mkdirs();
        file = new FileOutputStream(buffer, true);
    }

    /** From now on the app's log also goes into the log buffer. */
    public static void attach() throws IOException {
        String path = System.getenv("LOGCAT_BUFFER");
        File buffer = new File(path != null ? path : "target/logcat.buffer");
        ShadowLog.stream = new PrintStream(new LogBuffer(ShadowLog.stream, buffer), true, "UTF-8");
    }

    @Override
    public synchronized void write(int b) throws IOException {
        if (b != '\n') {
            line.write(b);
            return;
        }
        String text = line.toString("UTF-8");
        line.reset();
        if (previous != null) {
            previous.println(text);
        }
        int colon = text.indexOf(": ");
        if (text.length() > 2 && text.charAt(1) == '/' && "VDIWEFA".indexOf(text.charAt(0)) >= 0 && colon > 0) {
            header = text.substring(0, colon);
            text = text.substring(colon + 2);
        }
        String entry = new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date()) + "  " + Process.myPid() + "  "
                + Thread.currentThread().getId() + " " + header.charAt(0) + " " + header.substring(2) + ": " + text + "\n";
        file.write(entry.getBytes("UTF-8"));
        file.flush();
    }
}
