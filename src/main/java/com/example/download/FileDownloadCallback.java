/*
 * Declares an abstract CommonCallback over java.io.File that adds no members, so each subclass
 * implements every callback itself.
 */
package com.example.download;

import org.xutils.common.Callback.CommonCallback;

import java.io.File;

abstract class FileDownloadCallback implements CommonCallback<File> {
}
