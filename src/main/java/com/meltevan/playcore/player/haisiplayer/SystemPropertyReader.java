/*
 * Reads an Android system property by calling SystemProperties.get(key, default) through
 * reflection. If lookup or invocation throws, it returns defaultValue.
 */
package com.meltevan.playcore.player.haisiplayer;

import java.lang.reflect.Method;

public class SystemPropertyReader {
    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = c.getMethod("get", String.class, String.class);
            value = (String)(method.invoke(c, key, defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
