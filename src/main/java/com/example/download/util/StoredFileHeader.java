/*
 * Reads two 8-byte fields from a header file, a timestamp at byte offset 40 and a length at 48. It
 * decides whether a downloaded file matches by comparing the stored length with that file's
 * length. Each read opens and closes the file itself and returns -1 on a read error.
 */
package com.example.download.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class StoredFileHeader {

    /*
     * timestamp  40-48
     * size       48-56
     */

    static {
        new LoggingBlockingQueue<>();
    }

    /**
     * 读取时间戳
     *
     */
    public static long readStoredTimestamp(File file) throws FileNotFoundException {
        RandomAccessFile randomAcessFile = new RandomAccessFile(file,"r");
        try {
            int count = 40;
            randomAcessFile.seek(count);
            // readLong reads big-endian, then longToBytes reverses the bytes and bytesToLong reads
            // them big-endian again, so in effect the field is read little-endian. Example: bytes
            // 01 00 00 00 00 00 00 00 give 1.
            byte[] info = ByteConverter.longToBytes(randomAcessFile.readLong());
            long timstamp = ByteConverter.bytesToLong(info);
            // Scales down by 10000 and shifts by the constant. /1000*1000 then truncates toward
            // zero to whole thousands, so 1234567 becomes 1234000.
            timstamp = timstamp/10000;
            timstamp = timstamp+-11644502400000L;
            timstamp = timstamp/1000;
            timstamp =timstamp * 1000;
            randomAcessFile.close();
            return timstamp;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;

        } finally {
            try { randomAcessFile.close(); } catch (IOException ignored) { }
        }
    }

    public static long readStoredLength(File file) throws FileNotFoundException {
        RandomAccessFile randomAcessFile = new RandomAccessFile(file,"r");
        try {
            int count = 48;
            randomAcessFile.seek(count);
            byte[] info = ByteConverter.longToBytes(randomAcessFile.readLong());
            long length = ByteConverter.bytesToLong(info);
            randomAcessFile.close();
            randomAcessFile.close();
            return length;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            try { randomAcessFile.close(); } catch (IOException ignored) { }
        }
    }


    public static boolean matchesStoredFile(File file, File targetFile) throws FileNotFoundException {
        long storedLength = readStoredLength(file);
        // The timestamp is only printed, so the result depends on the length and the '.tp_' file
        // alone.
        long lastTime = readStoredTimestamp(file);
        long lastModified = targetFile.lastModified();
        long fileLength = targetFile.length();
        System.out.println(storedLength+" fileLength " + fileLength +" lastTime " + lastTime+ "  lastModified  "+lastModified);

        // Example: a stored 1048576 and a target length of 1048576 match unless targetFile +
        // '.tp_' exists. A -1 read result never equals File.length(), which is 0 or more.
        if(storedLength==fileLength){
            System.out.println("MD5与本地文件匹配");

            return !(new File(targetFile+".tp_").exists());
        }else{
            System.out.println("MD5与本地文件不---匹配");

            return false;
        }

    }


}
