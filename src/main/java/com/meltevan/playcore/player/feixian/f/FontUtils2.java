/*
 * Entry point for glyph rendering, plus the character tests FontLoader relies on. render hands off
 * to FontLoader only for size 16 and returns null for any other size. toMatrix lays the returned
 * glyphs side by side in a boolean grid indexed by column and then by row.
 */
package com.meltevan.playcore.player.feixian.f;

import android.content.Context;

import java.util.List;

public class FontUtils2 {
    public static List<byte[]> render(Context context, int size, String fontName, String text, ProgressListener callback) {
        if (size == 16) {
            return FontLoader.renderText(context, fontName, text, callback);
        }

        return null;
    }

    static boolean isAscii(char a) {
        return a < 128;
    }

    /**
     * True only for code points in the CJK unified or compatibility ideograph blocks; CJK
     * punctuation is not included.
     */
    static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_C
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_D
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
                ) {
            return true;
        }
        return false;
    }

    /**
     * Each glyph is glyph.length*8/fontSize columns wide, and each column is cols bytes tall, most
     * significant bit at the top. At size 16, "A中" gives 8 + 16 = 24 columns, so boolean[24][16].
     * rowStart is the first column of the current glyph.
     */
    public static boolean[][] toMatrix(int fontSize, List<byte[]> glyphs) {
        int totalWidth = 0;
        for (byte[] glyph : glyphs) {
            totalWidth += (glyph.length * 8 / fontSize);
        }

        boolean[][] result = new boolean[totalWidth][fontSize];
        int rowStart = 0;

        for (byte[] glyph : glyphs) {
            int cols = (fontSize / 8);
            int rows = fontSize;

            // A 16-byte glyph is the 8-column ASCII form, two bytes per column. A 36-byte glyph is
            // read as 12 columns of three bytes.
            if (glyph.length == 16) {
                rows = 8;
                cols = 2;
            } else if (glyph.length == 36) {
                rows = 12;
                cols = 3;
            }

            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    for (int k = 0; k < 8; k++) {
                        int mask = 128 >> k;
                        if ((glyph[(i * cols) + j] & mask) >= 1) {
                            result[i + rowStart][(8 * j) + k] = true;
                        } else {
                            result[i + rowStart][(8 * j) + k] = false;
                        }
                    }
                }
            }

            rowStart += rows;
        }

        return result;
    }
}
