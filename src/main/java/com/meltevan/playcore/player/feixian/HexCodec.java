/*
 * Converts hex text into bytes, into a string decoded as GB2312, or into a single char.
 */
package com.meltevan.playcore.player.feixian;

import java.nio.charset.Charset;

public class HexCodec {

    public HexCodec() {
    }

    /**
     * Gives a digit's value from its position in the digit string; any character not in that
     * string gives -1.
     */
    private static byte hexDigitToBytes(char ch) {
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }

    public static byte[] hexToBytes(String hexStr) {

        byte[] _data = null;

        if (hexStr != null && !hexStr.equals("")) {
            hexStr = hexStr.toUpperCase();

            // Each pair of digits becomes one byte, an odd trailing digit is dropped, and null or
            // empty input returns null. For example, "4f" is uppercased, then 4 << 4 | 15 gives
            // 0x4F.
            int length = hexStr.length() / 2;
            char[] hexChars = hexStr.toCharArray();
            _data = new byte[length];

            for (int idx = 0; idx < length; ++idx) {
                int pos = idx * 2;
                _data[idx] = (byte) (hexDigitToBytes(hexChars[pos]) << 4 | hexDigitToBytes(hexChars[pos + 1]));
            }
        }

        return _data;
    }

    public static String decodeHexGb2312(String hexStr) {
        byte[] data = hexToBytes(hexStr);
        // GB2312 uses two bytes for each Chinese character and one byte for ASCII.
        return new String(data, Charset.forName("GB2312"));
    }

    public static String hexToChar(String hexStr) {
        // Parses the whole string as one base-16 number and keeps its low 16 bits as a char, so
        // "41" gives "A".
        char c = (char) Integer.valueOf(hexStr, 16).intValue();
        return ""+c;
    }
}
