package com.meltevan.uploadlogstatistics.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要, 以小写十六进制字符串返回
 */
public class Md5Utils {

    public static String createMD5And2HexString(String text, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
