/*
 * Reads a serial port on a background thread and turns the incoming bytes into display text or
 * alarm actions. open must run first: it stores the Context, opens the port, sets the input and
 * output streams and then calls startReader. The reader splits the byte stream into frames at 0xAA
 * bytes. Frames longer than 11 tokens with an AA ?? BB 51 54 header are decoded into five text
 * lines, which are posted as a DotTextEvent on the EventBus; other long frames are dropped. After
 * each long frame the byte 0x1B is written back. Shorter frames go to handleFrame, which starts or
 * stops a looping alarm sound through the shared MediaPlayer field.
 */
package com.meltevan.playcore.player.feixian;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.CallaNex.RobotJni.SerialPortUtil;
import com.m.player.RawRes;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class FeixianHub2 {
    /**
     * Double-checked locking on the class monitor. The volatile field keeps a thread that skips
     * the lock from seeing a half-built instance.
     */
    public static FeixianHub2 getInstance() {
        if (feixianHub == null) {
            synchronized (FeixianHub2.class) {
                if (feixianHub == null) {
                    feixianHub = new FeixianHub2();
                }
            }
        }
        return feixianHub;
    }

    public static void init() {
        
    }
    public static String devicePath = "/dev/ttyS1";
    public static int baudRate = 115200;
    public static volatile FeixianHub2 feixianHub;
    /**
     * Shared by every instance and keyed by device path; open rejects a path that is already in
     * this map.
     */
    private static Map<String, SerialPortUtil> openPorts = new ConcurrentHashMap<String, SerialPortUtil>();
    private SerialPortUtil serialPort = null;
    private InputStream input;
    private OutputStream output;
    private Context context;

    /**
     * Each call starts one more reader thread. The loop exits only when input is null at the start
     * of a pass; read errors are logged and the loop carries on.
     */
    public void startReader() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Counts polling passes that ended with more than one byte buffered but no closing
                // 0xAA. Only the flush below resets it, so the passes need not be consecutive.
                int _13FCount = 0;
                while (true) {
                    try {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The thread ends here for good; a later open does not restart it, except
                        // through its own startReader call.
                        if (input == null) {
                            return;
                        }
                        byte[] data = null;
                        // A new 0xAA byte ends the buffered frame unless it still looks like an unfinished display frame
                        while (input.available() > 0) {
                            // Every byte that is not a frame boundary adds a 10 ms pause, so a
                            // 40-byte burst takes about 400 ms to drain.
                            byte b = (byte) input.read();
                            if (b == (byte) 0xaa && bos.size() > 0) {
                                if (isValidFrame(bos.toByteArray()) && bos.toByteArray()[bos.size() - 1] != (byte) 0xff) {
                                    bos.write(b);
                                } else {
                                    data = bos.toByteArray();
                                    bos.reset();
                                    bos.write(b);
                                    // Stops reading once a frame is complete, so any later bytes
                                    // stay in the port until the next pass.
                                    break;
                                }
                            } else {
                                bos.write(b);
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // With no boundary seen, a buffer of two or more bytes is held for one
                        // pass and flushed on the next such pass. A lone byte, such as a
                        // just-written 0xAA, is kept and waits for more data.
                        if (data == null) {
                            if (bos.size() > 1) {
                                _13FCount++;
                                if (_13FCount < 2) {
                                    continue;
                                }
                                data = bos.toByteArray();
                                bos.reset();
                                _13FCount = 0;
                            } else {
                                continue;
                            }
                        }

                        String hexStr = HexFormatter.bytesToHex(data);
                        String[] bits = hexStr.split(" ");
                        Log.i("FeixianHub", "读取费显串口数据 <<< " + hexStr);

                        // Frames of 12 or more tokens are treated as display text, and shorter
                        // ones as control frames.
                        if (bits.length > 11) {
                            StringBuffer stationName = new StringBuffer();
                            StringBuffer startStation = new StringBuffer();
                            StringBuffer endStation = new StringBuffer();
                            StringBuffer pass = new StringBuffer();
                            StringBuffer lastStationName = new StringBuffer();
                            // Text starts at token 11; tokens 0 to 10 hold the header and the
                            // colour byte.
                            int i = 11;

                            // A rejected long frame still gets 0x1B written back before it is
                            // dropped.
                            if (!isValidTokens(bits)) {
                                Log.i("FeixianHub", "暂时不处理其他费显串口数据，丢弃 " + hexStr);
                                try {
                                    output.write(0x1b);
                                } catch (IOException e) {
                                    Log.e("FeixianHub", "费显串口错误");
                                }
                                continue;
                            }

                            DotTextEvent event = new DotTextEvent();

                            // Token 9 selects colour 0, 1 or 2; for any other value setColor is
                            // not called.
                            if (bits[9].equals("00")) {
                                event.setColor(0);
                            } else if (bits[9].equals("01")) {
                                event.setColor(1);
                            } else if (bits[9].equals("02")) {
                                event.setColor(2);
                            }

                            while (i < bits.length && !bits[i].equals("FF")) {
                                // Any token of 80 or above starts a two-byte
                                // GB2312 character and also consumes the next token. The line is
                                // chosen by the first token's index. If the pair runs past the
                                // last token, the exception is caught and that character is
                                // dropped.
                                if (Integer.parseInt(bits[i], 16) >= 0x80) {
                                    try {
                                        if (i < 27) {
                                            stationName.append(HexCodec.decodeHexGb2312(bits[i] + bits[++i]));
                                        } else if (i < 43) {
                                            startStation.append(HexCodec.decodeHexGb2312(bits[i] + bits[++i]));
                                        } else if (i < 59) {
                                            endStation.append(HexCodec.decodeHexGb2312(bits[i] + bits[++i]));
                                        } else if (i < 75) {
                                            pass.append(HexCodec.decodeHexGb2312(bits[i] + bits[++i]));
                                        } else if (i < 91) {
                                            lastStationName.append(HexCodec.decodeHexGb2312(bits[i] + bits[++i]));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (i < 27) {
                                        stationName.append(HexCodec.hexToChar(bits[i]));
                                    } else if (i < 43) {
                                        startStation.append(HexCodec.hexToChar(bits[i]));
                                    } else if (i < 59) {
                                        endStation.append(HexCodec.hexToChar(bits[i]));
                                    } else if (i < 75) {
                                        pass.append(HexCodec.hexToChar(bits[i]));
                                    } else if (i < 91) {
                                        lastStationName.append(HexCodec.hexToChar(bits[i]));
                                    }
                                }
                                i++;
                            }

                            // Lines are always set, even when empty, so a frame that holds only FF
                            // after the header posts five empty strings.
                            event.setLine1(stationName.toString());
                            event.setLine2(startStation.toString());
                            event.setLine3(endStation.toString());
                            event.setLine4(pass.toString());
                            event.setLine5(lastStationName.toString());
                            Log.i("FeixianHub", "显示费显串口数据：" + stationName.toString() + "   " + startStation.toString() + "   " + endStation.toString()
                                    + "   " + pass.toString() + "   " + lastStationName.toString() + "   ");
                            // Posted on the default bus from the reader thread, so subscribers run
                            // on that thread unless they choose another.
                            EventBus.getDefault().post(event);

                            try {
                                output.write(0x1b);
                            } catch (IOException e) {
                                Log.e("FeixianHub", "费显串口错误");
                            }
                        } else {
                            handleFrame(bits);
                        }
                    } catch (IOException e) {
                        Log.e("FeixianHub", "费显串口错误");
                    }
                }
            }
        }).start();

    }

    /**
     * Tokens 3–7 equal to 4B 5A 01 02 FF start the looping alarm, and 4B 5A 02 02 00 stops it. The
     * length check keeps the index reads in range. Any other control frame only reaches the log
     * line.
     */
    public void handleFrame(String[] bits) {
        if (bits.length > 7 && bits[3].equalsIgnoreCase("4B") &&
                bits[4].equalsIgnoreCase("5A") &&
                bits[5].equalsIgnoreCase("01") &&
                bits[6].equalsIgnoreCase("02") &&
                bits[7].equalsIgnoreCase("FF")) {

            playAlarm(RawRes.alarm);
            Log.i("FeixianHub", "车道报警灯亮");

        } else if (bits.length > 7 && bits[3].equalsIgnoreCase("4B") &&
                bits[4].equalsIgnoreCase("5A") &&
                bits[5].equalsIgnoreCase("02") &&
                bits[6].equalsIgnoreCase("02") &&
                bits[7].equalsIgnoreCase("00")) {

            stopAlarm();
            Log.i("FeixianHub", "车道报警灯灭");
        }

        Log.i("FeixianHub", "暂时不处理其他费显串口数据，丢弃 " + Arrays.toString(bits));
    }

    /**
     * Token 1 is not checked and may hold any value. The caller has already made sure there are
     * more than 11 tokens, so indexes 0 to 4 are in range.
     */
    private boolean isValidTokens(String[] tokens) {
        if (!tokens[0].equals("AA")) return false;
        if (!tokens[2].equals("BB")) return false;
        if (!tokens[3].equals("51")) return false;
        if (!tokens[4].equals("54")) return false;
        return true;
    }

    /**
     * The byte-level twin of isValidTokens. A buffer shorter than 5 bytes throws, is caught and
     * returns false, so a short buffer never absorbs an incoming 0xAA.
     */
    private boolean isValidFrame(byte[] data) {
        try {
            if (data[0] != (byte) 0xaa) return false;
            if (data[2] != (byte) 0xbb) return false;
            if (data[3] != (byte) 0x51) return false;
            if (data[4] != (byte) 0x54) return false;

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when the string has at least one ASCII letter, for example "K12" is true and "123" is
     * false. The pattern is compiled again on every call.
     */
    public boolean containsLetters(String s) {
        String pattern = ".*[a-zA-Z]+.*";
        Pattern regex = Pattern.compile(pattern);
        return regex.matcher(s).matches();
    }

    /**
     * Holds the one alarm player that is currently running, or null when nothing is playing.
     */
    private MediaPlayer player;

    /**
     * The field is cleared after the attempt even if stop or release threw, so the next playAlarm
     * always builds a new player.
     */
    public void stopAlarm() {
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
        }
    }

    /**
     * Stopping first means at most one alarm plays at a time. The sound loops until stopAlarm is
     * called. It needs the Context stored by open.
     */
    public void playAlarm(int resId) {
        stopAlarm();
        try {
            player = MediaPlayer.create(context, resId);
            player.setLooping(true);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure is only logged and never rethrown, so callers cannot tell whether the port
     * opened. A port is created only while this instance has none yet.
     */
    public void open(Context context, String devicePath, int baudRate, int flags) {
        try {
            this.context = context;
            SerialPortUtil sp = openPorts.get(devicePath);
            if (sp != null) {
                throw new Exception(devicePath + "串口已经在监听了");
            }
            if (serialPort == null) {
                serialPort = new SerialPortUtil(new File(devicePath), baudRate, flags);
                input = serialPort.getInputStream();
                output = serialPort.getOutputStream();
            }
            if (input == null) {
                throw new Exception(devicePath + "串口输入流有问题");
            }
            if (serialPort == null) {
                throw new Exception(devicePath + "打开串口失败");
            }

            // The path is registered before the reader starts, so a repeated open of the same path
            // is refused.
            openPorts.put(devicePath, serialPort);

            startReader();
        } catch (Exception e) {
            Log.i(e.toString(), "FeixianHub");
        }
    }
}
