/*
 * Decides whether the device holds a license. It reads a hex-encoded file from a fixed system
 * path, RSA-decrypts it with a PKCS#8 key stored as hex in a field, and compares the plaintext
 * with an identifier derived from the CPU serial. The identifier chains MD5 hex, SHA-256 hex and a
 * CRC32 over the serial string. isLicenseValid is the only public entry and returns false on any
 * missing input or exception.
 */
package com.evvato.playdispatch;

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
    /**
     * Hex text of a PKCS#8-encoded key; hexToBytes turns it into key bytes, so it must be
     * even-length uppercase hex.
     */
    private String publicKey = "PKCS8_PRIVATE_KEY_HEX_PLACEHOLDER";
    /**
     * Alphabet for hexToBytes; indexOf gives each character's nibble value, so only uppercase
     * digits map to 10-15.
     */
    private String hexDigits = "0123456789ABCDEF";
    private String keyAlgorithm = "RSA";
    private String cipherTransform = "RSA/ECB/PKCS1Padding";
    private String licensePath = "/data/system/mstcg.dat";

    /**
     * Returns the 32-character uppercase hex MD5 of the UTF-8 bytes, or an empty string if hashing
     * throws.
     */
    private String md5Hex(String src) {
        char[] md5String = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] strTemp = src.getBytes("utf-8");
            //使用 MessageDigest 类，创建指定算法的摘要
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            //使用指定的字节数组更新摘要
            mdTemp.update(strTemp);
            //通过执行诸如填充之类的最终操作完成哈希计算。在调用此方法之后，摘要被重置
            byte[] md = mdTemp.digest();
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // High nibble first. Byte 0xA7 gives 'A' then '7'; masking with 0xf after the
                // shift drops the sign extension of negative bytes.
                str[k++] = md5String[byte0 >>> 4 & 0xf];
                str[k++] = md5String[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Two lowercase hex digits per byte, zero-padded, so 0x0F becomes "0f"; sha256Hex output is
     * therefore lowercase, unlike md5Hex.
     */
    private String toHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        String tmp = null;
        for (int i = 0; i < bytes.length; i++) {
            tmp = Integer.toHexString(bytes[i] & 0xFF);
            if (tmp.length() == 1) {
                buffer.append("0");
            }
            buffer.append(tmp);
        }
        return buffer.toString();
    }

    /**
     * Runs one doFinal, so the data must fit a single RSA block of the key's size. Every checked
     * exception propagates to isLicenseValid, which turns it into false.
     */
    private byte[] rsaDecrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        Cipher cipher = Cipher.getInstance(cipherTransform);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        return cipher.doFinal(data);
    }


    /**
     * Returns 64 lowercase hex characters, or "" when SHA-256 is unavailable.
     */
    private String sha256Hex(String input) {
        MessageDigest digest = null;
        String s = "";
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(input.getBytes(StandardCharsets.UTF_8));
            String hash = toHex(digest.digest());
            s = hash;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns the trimmed text after the first colon of the first cpuinfo line containing
     * "Serial", e.g. "Serial : abc" gives "abc". Returns null if no such line exists or reading
     * fails.
     */
    private String readCpuSerial() {
        String ret = null;
        try {
            Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line;
            while ((line = input.readLine()) != null) {
                if (line.contains("Serial")) {
                    ret = line.substring(line.indexOf(":") + 1).trim();
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Each pair of characters becomes one byte, e.g. "3F" gives 0x3F; a trailing odd character is
     * dropped by the integer division.
     */
    private byte[] hexToBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        char[] chars = str.toCharArray();
        for (int i = 0; i < bytes.length; i++) {
            int n = hexDigits.indexOf(chars[2 * i]) << 4;
            n |= hexDigits.indexOf(chars[2 * i + 1]);
            bytes[i] = (byte) n;
        }
        return bytes;
    }

    /**
     * Produces "mst:" plus the uppercase CRC32 hex of SHA-256(MD5(uppercased serial)), with no
     * zero padding. A CRC of 0x0001ABCD gives "mst:1ABCD"; without a serial it returns null.
     */
    private String deviceId() {
        String s11 = null;
        if (readCpuSerial() != null) {
            String s1 = readCpuSerial().toUpperCase();
            CRC32 crc32 = new CRC32();
            crc32.update(sha256Hex(md5Hex(s1)).getBytes(StandardCharsets.UTF_8));
            String crc32String = Long.toHexString(crc32.getValue()).toUpperCase();
            String s22 = "mst:" + crc32String;
            s11 = s22;
        }
        return s11;
    }

    /**
     * Appends lines without their breaks, so a hex payload split over several lines is rejoined;
     * returns null if the file can't be opened or read.
     */
    private String readLicenseFile() {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(licensePath)));
            StringBuilder builder = new StringBuilder();
            String getLine;
            while ((getLine = br.readLine()) != null) {
                builder.append(getLine);
            }
            br.close();
            return builder.toString();
        } catch (Exception e) {
            System.out.println();
            return null;
        }

    }

    public boolean isLicenseValid() {
        try {
            String s1 = readLicenseFile();
            String s2 = deviceId();
            if (s1 != null && s2 != null) {
                byte[] bytes1 = hexToBytes(s1);
                byte[] bytes2 = hexToBytes(getPublicKey());
                byte[] bytes3 = rsaDecrypt(bytes1, bytes2);
                if (bytes3 != null) {
                    // The decrypted bytes are decoded with the platform default charset and must
                    // equal the device identifier exactly.
                    String str = new String(bytes3);
                    return str.equals(s2);
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
