/*
 * Path string helpers: backslashes become forward slashes, and two parts join with the platform
 * separator.
 */
package com.evvato.winallplayer.download;

import java.io.File;

public class PathUtil {
	public static String normalizeSeparators(String path) {
        return path.replace("\\","/");
    }

	public static String joinPath(String path, String sub) {
		return path + File.separator + sub;
	}
}
