/*
 * Stand-in for the device's logcat program (run by stubs/bin/logcat, which the start puts on the
 * PATH). The device's log buffer is a text file (system property logcat.buffer), one entry a line
 * in logcat's threadtime form "MM-dd HH:mm:ss.SSS  PID  TID L TAG: message"; LogBuffer writes the
 * app's log there. "logcat -c" empties the buffer. "logcat [filterspec...]" prints the buffer and
 * keeps printing what is added, as logcat does. A filterspec is TAG[:P] (P one of V D I W E F, V
 * when left out), "*" standing for every other tag: a line is printed when its level is at least
 * the P of its tag's spec. It ends when killed or when the process that started it ends.
 */
package device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class Logcat {
    private static final String LEVELS = "VDIWEF";

    public static void main(String[] args) throws Exception {
        File buffer = new File(System.getProperty("logcat.buffer"));
        if (args.length > 0 && args[0].equals("-c")) {
            new FileOutputStream(buffer).close();
            return;
        }
        Map<String, Integer> specs = new HashMap<>();
        for (String spec : args) {
            int colon = spec.lastIndexOf(':');
            String tag = colon < 0 ? spec : spec.substring(0, colon);
            int level = colon < 0 ? 0 : LEVELS.indexOf(spec.charAt(colon + 1));
            specs.put(tag, Math.max(level, 0));
        }
        ProcessHandle parent = ProcessHandle.current().parent().orElse(null);
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        long position = 0;
        StringBuilder line = new StringBuilder();
        while (parent == null || parent.isAlive()) {
            if (buffer.length() < position) {
                position = 0;
            }
            if (buffer.length() > position) {
                try (RandomAccessFile in = new RandomAccessFile(buffer, "r")) {
                    in.seek(position);
                    byte[] bytes = new byte[(int) (buffer.length() - position)];
                    in.readFully(bytes);
                    position += bytes.length;
                    for (char c : new String(bytes, "UTF-8").toCharArray()) {
                        if (c != '\n') {
                            line.append(c);
                        } else {
                            if (shown(line.toString(), specs)) {
                                out.println(line);
                            }
                            line.setLength(0);
                        }
                    }
                }
            }
            Thread.sleep(100);
        }
    }

    private static boolean shown(String line, Map<String, Integer> specs) {
        String[] fields = line.trim().split("\\s+", 6);
        if (fields.length < 6) {
            return false;
        }
        String tag = fields[5].substring(0, Math.max(fields[5].indexOf(':'), 0));
        Integer min = specs.containsKey(tag) ? specs.get(tag) : specs.get("*");
        return LEVELS.indexOf(fields[4].charAt(0)) >= (min == null ? 0 : min);
    }
}
