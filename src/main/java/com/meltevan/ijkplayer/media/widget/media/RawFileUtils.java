package com.meltevan.ijkplayer.media.widget.media;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * raw 资源文件工具
 */
public class RawFileUtils {

    /**
     * 把 raw 资源复制到指定文件，父目录不存在时创建
     */
    public static void copyRawFile(Context context, int rawId, String destPath) {
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        try (InputStream in = context.getResources().openRawResource(rawId);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1)
                out.write(buffer, 0, len);
        } catch (IOException e) {
            Log.e("RawFileUtils", "copy raw " + rawId + " to " + destPath + " failed", e);
        }
    }
}
