/*
 * Converts between Java integers and byte arrays. The int, long and short encoders emit
 * little-endian bytes, while bytesToInt and bytesToLong read big-endian.
 */
package com.io.util;

public class ByteConverter {

	/**
	 * data[0] is the most significant byte, and at most four bytes are expected. With fewer bytes
	 * the value is left-aligned: {0x01,0x02} gives 0x01020000.
	 */
	public static int bytesToInt(byte[] data) {
		int res = 0;
		for (int i = 0; i < data.length; ++i) {
			res += (((int) data[i]) & 0xff) << ((3 - i) * 8);
		}
		return res;
	}
	
	public static byte[] intToBytes(int value)
	{
		byte[] result = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			result[i] = (byte)((value >> ((3 - i) * 8)) & 0xff);
		}
		// Reversing the big-endian bytes gives little-endian order: 0x01020304 becomes
		// {0x04,0x03,0x02,0x01}.
		byte[] reversedArray = new byte[] { result[3], result[2], result[1],
				result[0] };
		return reversedArray;
	}
	
	public static byte[] longToBytes(long value)
	{
		byte[] result = new byte[8];
		for (int i = 0; i < 8; i++)
		{
			result[i] = (byte)((value >> ((8 - i - 1) * 8)) & 0xff);
		}
		byte[] reversedArray = new byte[8];
		for (int i = 0; i < reversedArray.length; i++)
		{
			reversedArray[i] = result[result.length - 1 - i];
		}
		return reversedArray;
	}
	
	public static byte[] shortToBytes(short value)  
    {   
        byte[] result = new byte[2];  
        for (int i = 0; i < result.length; i++) 
        {  
        	// The low byte is taken first, so the output is little-endian: 0x0102 gives
        	// {0x02,0x01}.
        	result[i] = Integer.valueOf(value&0xFF).byteValue();
        	value >>= 8;
        }  
        return  result; 
    } 
	
	public static int bytesToIntLittleEndian(byte[] data) {
		// Needs at least four bytes. Reversing them makes bytesToInt treat data[3] as the most
		// significant byte.
		byte[] reversedArray = new byte[]{data[3], data[2], data[1], data[0]};
		return bytesToInt(reversedArray);
	}
		
	public static long bytesToLong(byte[] bytes) {
		long result = 0;  
		for (int i = 0; i < 8; i++) { 
			result <<= 8;  
			result |= (bytes[i] & 0xFF); 
		} 
		return result;
	}
	
}
