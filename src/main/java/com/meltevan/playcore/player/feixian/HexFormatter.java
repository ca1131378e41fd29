/*
 * Formats bytes as uppercase hex pairs, each followed by a space.
 */
package com.meltevan.playcore.player.feixian;

public class HexFormatter {

    public HexFormatter() {
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        if (bytes != null && bytes.length > 0) {

            char[] ch = new char[2];
            for (int idx = 0; idx < bytes.length; ++idx) {
                // The byte is sign-extended to int before the shift, but masking with 0xF keeps
                // only the high nibble, so 0xFF gives 15 and 15. After upper-casing, {0x0A, 0xFF}
                // becomes "0A FF " with a trailing space; null or empty input gives "".
                ch[0] = Character.forDigit(((bytes[idx] >>> 4) & 0xF), 16);
                ch[1] = Character.forDigit((bytes[idx] & 0xF), 16);

                builder.append(ch);
                builder.append(" ");
            }
            return builder.toString().toUpperCase();
        } else {
            return "";
        }
    }
}
