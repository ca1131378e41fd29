/*
 * Gates an Android activity on a license tied to this device: the hex text in a fixed file is
 * decrypted with an RSA private key and compared with a code derived from the CPU serial. The
 * expected code chains an uppercase MD5, a lowercase SHA-256 hex digest and a CRC32, prefixed with
 * "mst:". A missing file, a missing serial, a decryption error or a mismatch all count as invalid.
 * When the license is invalid, the activity is finished and the process is ended. checkLicense
 * stores the activity that killApp later uses, so it must run first.
 */
package com.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LicenseChecker {
    private Activity activity;

    /**
     * The file is read in full as hex text by readLicenseFile.
     */
    private String licenseFilePath = "/data/system/mstcg.dat";
    /**
     * Hex of a PKCS#8-encoded private key, decoded by hexToBytes before use.
     */
    private String privateKeyHex = "YOUR_PRIVATE_KEY_HEX";
    /**
     * Lookup table for hexToBytes: a character's index in this string is its nibble value.
     */
    private String hexChars = "0123456789ABCDEF";

    private String keyAlgorithm = "RSA";
    /**
     * The license is decrypted in a single doFinal call, so the ciphertext must be no longer than
     * one RSA block or decryption throws.
     */
    private String cipherTransformation = "RSA/ECB/PKCS1Padding";

    /**
     * MD5 摘要，返回大写十六进制字符串
     */
    private String md5(String s) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9','A', 'B', 'C', 'D', 'E', 'F'};

        try {
            byte[] btInput = s.getBytes("utf-8");
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            char buf[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int, but >>> 4 then & 0xf keeps only its high
                // nibble; for example 0xA3 becomes 'A' then '3'.
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(buf);
        }
        catch (Exception e) {
            // On failure an empty string is returned, and computeLicenseCode still hashes it
            // further.
            return "";
        }
    }

    // 字节数组转换为小写十六进制字符串
    private String toHexString(byte[] bs){
        StringBuffer buf = new StringBuffer();
        for(int i=0;i<bs.length;i++){
            // Masking with 0xff stops negative bytes printing as eight digits (-1 gives "ff"), and
            // one-digit results are zero-padded (0x0a gives "0a").
            String str = Integer.toHexString(bs[i] & 0xff);
            if(str.length()==1){
                buf.append("0");
            }
            buf.append(str);
        }
        return buf.toString();
    }

    // 私钥解密
    private byte[] rsaDecrypt(byte[] cryptedMessageBytes, byte[] privateKeyBytes) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
        PrivateKey key = keyFactory.generatePrivate(privateKeySpec);
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // The PKCS#1 padding is stripped here; a wrong key or bad padding throws, and
        // isLicenseValid turns that into false.
        byte[] plainMessageBytes = cipher.doFinal(cryptedMessageBytes);

        return plainMessageBytes;
    }

    // SHA-256 算法
    private String sha256Hex(String str)
    {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(str.getBytes(StandardCharsets.UTF_8));
            byte crypto[] = digest.digest();
            return toHexString(crypto);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    private boolean isLicenseValid()
    {
        try {
            String licensestr = readLicenseFile();
            String codeKey = computeLicenseCode();
            // Either value is null when the license file can't be read or no Serial line is found.
            if(licensestr == null || codeKey == null){
                return false;
            }
            // 解密以获得明文
            byte[] licensebyte = rsaDecrypt(hexToBytes(licensestr), hexToBytes(getPrivateKeyHex()));
            if (licensebyte == null) {
                return false;
            }

            // Decoded with the platform default charset, then compared with the ASCII "mst:..."
            // code.
            String licenseCode = new String(licensebyte);

            if (licenseCode.equals(codeKey)) {
                return true;
            }
        } catch(Exception x)   {
        }
        return false;
    }

    private void killApp() {
        // 这种方式属于正常关闭
        System.exit(0);

        // 自杀进程
        android.os.Process.killProcess(android.os.Process.myPid());

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(activity.getPackageName());
    }
    public String getPrivateKeyHex() {
        return privateKeyHex;
    }

    // 16 进制字符串转换为 字节数组
    private byte[] hexToBytes(String hex) {
        // Input is read in pairs, so a trailing odd character is dropped; for example "ABC" gives
        // one byte, 0xAB.
        byte[] result = new byte[hex.length() / 2];
        char[] chars = hex.toCharArray();
        for (int j = 0; j < result.length; j++) {
            int pos = j * 2;

            // For example "3F" gives (3 << 4) | 15 = 0x3F.
            int value1 = (hexChars.indexOf(chars[pos]) << 4);
            int value2 = hexChars.indexOf(chars[pos + 1]);

            result[j] = (byte)(value1 | value2);
        }

        return result;
    }

    private String readCpuSerial() {
        String serial = null;
        InputStreamReader ir;
        LineNumberReader input;
        try
        {
            // Takes the first line containing "Serial" and keeps the trimmed text after its first
            // colon; for example "Serial : 0000abcd" gives "0000abcd". Returns null when there is
            // no such line or an IOException occurs.
            Process p = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            ir = new InputStreamReader(p.getInputStream());
            input = new LineNumberReader(ir);
            String line;
            while ((line = input.readLine()) != null)
            {
                if (line.contains("Serial"))
                {
                    serial = line.substring(line.indexOf(":")+1).trim();
                    break;
                }
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return serial;
    }

    private String computeLicenseCode() {
        String cpuSerial = null;
        if (readCpuSerial() != null) {
            // Uppercasing before hashing means the serial's letter case does not change the code.
            cpuSerial = readCpuSerial().toUpperCase();
        }

        if(cpuSerial != null) {
            String md5Str = md5(cpuSerial);
            String sha256 = sha256Hex(md5Str);

            CRC32 crc32 = new CRC32();
            crc32.update(sha256.getBytes(StandardCharsets.UTF_8));

            // CRC32 gives an unsigned 32-bit value in a long, and toHexString drops leading zeros;
            // for example 0x0ABC1234 yields "mst:ABC1234", which the decrypted license must match
            // exactly.
            return "mst:" +Long.toHexString(crc32.getValue()).toUpperCase();
        }

        return null;
    }

    private String readLicenseFile() {
        try{
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(licenseFilePath)));
            StringBuilder resultHex = new StringBuilder();
            String str;

            // Lines are joined with no separator, so hex split over several lines still decodes.
            while((str = br .readLine()) != null){
                resultHex.append(str);
            }

            br.close();

            return resultHex.toString();
        }catch(Exception e){
            // Any read failure leads to a null return.
            System.out.println();
        }

        return null;
    }

    public boolean checkLicense(Activity act) {
        // Kept in the field because killApp reads it.
        activity = act;

        boolean licenseValid = isLicenseValid();
        if (!licenseValid) {
            activity.finish();
            killApp();

            return false;
        }

        return true;
    }
}
