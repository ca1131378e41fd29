/*
 * Verifies a transferred file against a companion file named by appending ".md5". The header
 * fields and per-block hashes in that companion are read at fixed offsets, and each reader opens
 * the file on its own and returns -1 or null when a read fails. computeMd5 hashes any byte range.
 * It is used both to check the companion's own header hash and to check a block of the data file.
 * verifyFileIntegrity chains these steps, while isLocalFileComplete relies only on the stored
 * length and a ".tp_" marker file.
 */
package com.evvato.filetransfer.consts;

import android.util.Log;

import com.io.util.ByteConverter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * @despions : 验证传输文件的完整性
 * <p>
 * .md5 文件布局: 偏移16处为偏移64之后内容的MD5（16个字节），偏移40处为最后更新时间（8个字节），
 * 偏移48处为文件长度（8个字节），偏移56处为分段数据块大小（4个字节），
 * 偏移64之后为每段分块的MD5哈希（16字节*N）
 */
public class FileIntegrityChecker {

    /**
     * 计算文件中从 offset 开始、长度为 blockSize 的数据块的MD5
     */
    public static byte[] computeMd5(String filepath, long offset, int blockSize) throws
            FileNotFoundException {

        // A non-positive size or negative offset returns null before the file is opened, so no
        // FileNotFoundException is thrown for those inputs.
        if (blockSize <= 0 || offset < 0) {
            Log.d("fuck", "fuck me");
            return null;
        }

        // The buffer is always blockSize long; if the read returns fewer bytes, the rest stays
        // zero, so the digest covers blockSize bytes however many were actually read.
        byte[] fileBlock = new byte[blockSize];
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        final RandomAccessFile file;
        // Opening here passes FileNotFoundException to the caller when the path can't be opened
        // for reading.
        file = new RandomAccessFile(filepath, "r");

        try {
            file.seek(offset);
            file.read(fileBlock, 0, blockSize);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                file.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        digest.update(fileBlock);
        byte[] md5 = digest.digest();

        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return md5;
    }

    /**
     * 判断当前的文件是否完整下载完毕
     *
     * @param localfilePath
     * @return true 完整
     */
    public static boolean isLocalFileComplete(File md5File, File localfilePath) throws FileNotFoundException {

        // A read failure yields -1, which never equals a File.length() value, so the result is
        // then false.
        long fileLength = readFileLength(md5File);
        long lastTime = readLastModified(md5File);
        long timeStamp = localfilePath.lastModified();

        long localFileLength = localfilePath.length();

        System.out.println(fileLength + " fileLength " + localFileLength + " lastTime " + lastTime + "  lastModified  " + timeStamp);

        // Equal lengths still count as incomplete while a sibling with the ".tp_" suffix exists,
        // e.g. "a.bin.tp_" next to "a.bin".
        if (fileLength == localFileLength) {
            System.out.println("MD5与本地文件匹配");
            //临时文件不存在
            return !new File(localfilePath + ".tp_").exists();
        }  else {

            System.out.println("MD5与本地文件不---匹配");
            return false;
        }

    }

    /**
     * The companion path is the data path plus ".md5", e.g. "/x/a.bin" gives "/x/a.bin.md5".
     */
    public static String getMd5FilePath(String filepath){
        return (filepath + ".md5");
    }

    /**
     * Closes the file and only prints a close failure; the readers below use it on their error
     * paths.
     */
    private static void closeQuietly(RandomAccessFile file) {
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static byte[] readBlockHash(File path, int fileBlockIndex) throws
            FileNotFoundException {

        final RandomAccessFile file;
        file = new RandomAccessFile(path, "r");


        byte[] md5 = new byte[16];
        // Block hashes are 16 bytes each and start at offset 64, so block 2 is at 2*16+64 = 96;
        // the product is computed in int before widening to long.
        long index = (fileBlockIndex) * 16 + 64;
        try {
            file.seek(index);
            file.read(md5, 0, md5.length);
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return md5;
    }

    public static long readFileLength(File path) throws
            FileNotFoundException {

        final RandomAccessFile file;
        file = new RandomAccessFile(path, "r");

        try {
            // RandomAccessFile.readLong takes the eight bytes at offset 48 as a big-endian long;
            // an EOFException from a short file is an IOException, so the method then returns -1.
            file.seek(48);
            final long lastModified = ByteConverter.bytesToLong(ByteConverter.longToBytes(file
                    .readLong()));

            file.close();
            file.close();
            return lastModified;
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(file);
            return -1L;
        }
    }
    public static long readLastModified(File path) throws
            FileNotFoundException {

        //获取最后更新时间
        final RandomAccessFile file;
        file = new RandomAccessFile(path, "r");
        try {
            file.seek(40);
            long lastModified = ByteConverter.bytesToLong(ByteConverter.longToBytes(file
                    .readLong()));
            // The stored value is divided by 10000 and shifted by a fixed offset, then truncated
            // to whole seconds, e.g. 1234567 becomes 1234000.
            lastModified = (lastModified / 10000) + (-11644502400000L);
            lastModified = (lastModified / 1000) * 1000;

            file.close();
            return lastModified;
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(file);
            return -1L;
        }
    }

    public static int readBlockSize(File path) throws
            FileNotFoundException {

        final RandomAccessFile file;
        file = new RandomAccessFile(path, "r");
        try {
            // The block size is the 4-byte big-endian int at offset 56; -1 is returned when it
            // can't be read.
            file.seek(56);
            final int lastModified = ByteConverter.bytesToInt(ByteConverter.intToBytes(file
                    .readInt()));
            file.close();
            return lastModified;
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(file);
            return -1;
        }
    }

    public static byte[] readFileMd5(File path) throws
            FileNotFoundException {

        byte[] md5 = new byte[16];
        final RandomAccessFile file;
        file = new RandomAccessFile(path, "r");

        try {
            // The 16-byte header hash at offset 16 is compared by verifyFileIntegrity with a fresh
            // hash of everything from offset 64 onward.
            file.seek(16);
            file.read(md5, 0, md5.length);
            file.close();
            return md5;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 检测文件是否完整
     */
    public static boolean verifyFileIntegrity(String filepath) {

            // Any transfer task for this path is stopped before either file is read.
            FileTransferManager.getInstance().stopTask(filepath);

        final String md5Path = getMd5FilePath(filepath);

        File file = new File(filepath);
        File tmpMD5File = new File(md5Path);

        if (file.exists() && tmpMD5File.exists()) {

            try {

                byte[] lastTimeMd5 = readFileMd5(tmpMD5File);
                // Hashes the block-hash table from offset 64 to the end; a companion of 64 bytes
                // or less gives a size of 0 or less, so computeMd5 returns null and the comparison
                // fails when a stored hash was read.
                byte[] localMd5 = computeMd5(md5Path,64,(int)(tmpMD5File.length() - 64));

                if(!Arrays.equals(lastTimeMd5,localMd5)){
                   return false;
                }

                long fileLength = readFileLength(tmpMD5File);
                int blockSize = readBlockSize(tmpMD5File);
                // A file shorter than one block is treated as a single block of its own length,
                // e.g. length 3 with block size 4 gives block size 3; length 0 gives 0, which
                // returns false below.
                blockSize = fileLength < blockSize ? (int) fileLength : blockSize;
                if (blockSize == 0) {
                    return false;
                }

                // Finds the index of the last block: length 10 with size 4 gives 10/4 = 2, and 2*4
                // != 10, so block 2 covers bytes 8..9; length 8 gives 2, but 2*4 == 8, so it drops
                // to block 1 covering bytes 4..7.
                int fileBlockIndex = (int) (fileLength / blockSize);
                fileBlockIndex = (long) fileBlockIndex * blockSize == fileLength ? fileBlockIndex - 1 :
                        fileBlockIndex;


                byte[] tmpMd5 = readBlockHash(tmpMD5File,fileBlockIndex);
                // Only the last block is hashed, using its own remaining length, e.g. offset 8 and
                // size 2 in the first case above.
                byte[] localFileBlockMd5 = FileIntegrityChecker.computeMd5(filepath, (long) fileBlockIndex * blockSize, (int) (fileLength - (long) fileBlockIndex * blockSize));

                if (!(Arrays.equals(tmpMd5, localFileBlockMd5))) {
                    return false;
                }else{
                    return true;
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
