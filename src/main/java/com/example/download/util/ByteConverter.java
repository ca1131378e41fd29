package com.example.download.util;

public class ByteConverter {

    public static long bytesToLong(byte[] array) {
        long number = 0;
        for (int i = 0; i < 8; ++i) {
            number <<= 8;
            number |= (array[i] & 0xff);
        }
        return number;
    }


    /**
     * Convert a long to a byte array
     * @param number the long number
     * @return the byte array
     */
    public static byte[] longToBytes(long number) {
        byte[] bytes = new byte[8];
        for (int i=0; i<8; i++) {
            bytes[i] = (byte)((number >> (64-8*(i+1))) & 0xff);
        }
        //反序
        byte[] array = new byte[bytes.length];

        for (int i = 0; i < array.length; i++) {
            array[i] = bytes[7 - i];
        }

        return array;
    }



}
