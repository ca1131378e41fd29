/*
 * Stand-in for a device's short storage paths as xUtils' process lock sees them. xUtils locks the
 * file of each download under a name from ProcessLock.customHash, a double in which every character
 * of the path weighs 1.275 times the next one, so past about 120 characters the last ones no longer
 * change it. A device's paths (/storage/emulated/0/Meltevan/resource/...) stay below that;
 * Robolectric's folder for each test (/tmp/robolectric-<class>_<method><number>/external-cache/...)
 * makes every path longer, so two downloads at once of different files in one folder got one lock
 * name and the second failed with FileLockedException "download exists". This shadow names the
 * lock by the MD5 of the whole path, so there is one lock per file, as on a device.
 * Use: @Config(shadows = ShadowProcessLock.class, instrumentedPackages = "org.xutils.common.util")
 */
package org.xutils.common.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Implements(className = "org.xutils.common.util.ProcessLock", isInAndroidSdk = false)
public class ShadowProcessLock {

    @Implementation
    protected static String customHash(String str) throws NoSuchAlgorithmException {
        if (str == null || str.isEmpty()) {
            return "0";
        }
        return new BigInteger(1, MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8))).toString(16);
    }
}
