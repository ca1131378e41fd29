/*
 * Turns a string into 16-pixel-high glyph bitmaps read from font files in the app's assets. ASCII
 * characters take 16 bytes from ASC16. Chinese characters take 32 bytes from an HZK16 file chosen
 * by font name, at an offset worked out from their GB2312 code. Chinese glyphs are then repacked
 * column by column. All other characters are skipped, and the callback is told after each glyph
 * that is kept.
 */
package com.meltevan.playcore.player.feixian.f;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FontLoader {
    /**
     * Maps a Chinese font name to an asset file name; any unknown name falls back to hzk16s.
     */
    private static Map<String, String> fontFiles = new HashMap<String, String>();

    static {
        fontFiles.put("仿宋", "hzk16f");
        fontFiles.put("黑体", "hzk16h");
        fontFiles.put("楷体", "hzk16k");
        fontFiles.put("宋体", "hzk16s");
        fontFiles.put("粗宋", "HZK16C");
        fontFiles.put("幼圆", "hzk16y");
    }

    /**
     * Zone is the high byte minus 160 and position is the low byte minus 160. The glyph index is
     * (zone-1)*94 + position-1, and each glyph takes 32 bytes. For example, bytes B0 A1 give zone
     * 16 and position 1, so index 1410 and offset 45120. If the first byte is below 0xA1 the
     * offset comes out negative, and if the encoding is missing the result is 0.
     */
    private static long getGlyphOffset(String character) {
        long lc2 = 0;
        long loa = 0;

        try {
            byte[] temp = character.getBytes("GB2312");
            int high = temp[0];
            if (high < 0) {
                high = 256 + temp[0];
            }
            int low = temp[temp.length - 1];
            if (low < 0) {
                low = 256 + temp[temp.length - 1];
            }
            int highByte = high - 160;
            int lowByte = low - 160;
            lc2 = (highByte - 1) * 94 + lowByte - 1;
            loa = lc2 * 32;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        return loa;
    }

    static List<byte[]> renderText(Context context, String fontName, String text, ProgressListener callback) {
        List<byte[]> result = new ArrayList<>();

        long offset;
        String filename;
        int length;

        try {
            // Works one UTF-16 unit at a time, so a surrogate pair is neither ASCII nor Chinese
            // and is skipped.
            for (int i = 0; i < text.length(); i++) {
                String s = text.substring(i, i + 1);
                char ch = s.charAt(0);
                offset = 0;
                length = 0;
                filename = null;
                if (FontUtils2.isAscii(ch)) {
                    // ASCII characters read an 8x16 glyph of 16 bytes, already column by column
                    filename = "font/16x16/ASC16";
                    offset = ch * 16;
                    length = 16;
                } else if (FontUtils2.isChinese(ch)) {
                    filename = "font/16x16/" + (fontFiles.containsKey(fontName) ? fontFiles.get(fontName) : "hzk16s");
                    offset = getGlyphOffset(s);
                    if (offset < 0) {
                        continue;
                    }
                    length = 32;
                } else {
                    continue;
                }

                // The asset is opened, skipped to the offset and closed again for every character.
                InputStream inputStream = context.getResources().getAssets().open(filename);
                inputStream.skip(offset);
                byte[] glyph = new byte[length];
                inputStream.read(glyph);
                inputStream.close();

                // Only Chinese glyphs get here, because ASCII is below 128 and everything else was
                // skipped.
                if (ch > 128) {
                    // Transpose the 16x16 glyph from row-major to column-major bits
                    boolean[][] backup = new boolean[16][16];
                    for (int j = 0; j < 16; j++) {
                        for (int k = 0; k < 2; k++) {
                            for (int r = 0; r < 8; r++) {
                                int x = 128 >> r;
                                // Bit r of byte k in row j becomes pixel backup[8k+r][j], so
                                // backup is indexed by column first and then by row.
                                if ((glyph[(2 * j) + k] & x) >= 1) {
                                    backup[(8 * k) + r][j] = true;
                                } else {
                                    backup[(8 * k) + r][j] = false;
                                }
                            }
                        }
                    }

                    Arrays.fill(glyph, (byte) 0);

                    for (int y = 0; y < backup.length; y++) {
                        for (int z = 0; z < backup[y].length; z++) {
                            // Column y is packed into bytes 2y and 2y+1, top pixel in the most
                            // significant bit.
                            int index = (backup[y].length * y + z) / 8;
                            if (backup[y][z]) {
                                glyph[index] = (byte) (glyph[index] | (1 << (7 - z % 8)));
                            }
                        }
                    }
                }

                result.add(glyph);
                // Reports the index of the character just handled; skipped characters report
                // nothing.
                if (callback != null)
                    callback.onProgress(i, text.length());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
}
