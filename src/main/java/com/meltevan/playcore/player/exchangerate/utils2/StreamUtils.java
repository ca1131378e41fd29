/*
 * Reads a whole stream into one string in the given charset, returning null for a null stream or
 * on any exception, including an unknown charset name.
 */
package com.meltevan.playcore.player.exchangerate.utils2;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 用来操作输入输出流
 */
public class StreamUtils {
	/**
	 * 获得Stream的字符串
	 * @param is 流
	 * @param code  解码字符
	 * @return String
	 */
	public static String readStreamAsString(InputStream is,String code){
		   Log.i("StringUtils", "------getStreamString()-------------");
		   if(null==is){
			   return null;
		   }
		   BufferedReader in;   
		    try {  
		    	in = new BufferedReader(new InputStreamReader(is,code));
		        StringBuffer sb=new StringBuffer("");   
		        String line;   
		        // readLine drops line terminators, so lines are joined: "a\nb" becomes "ab".
		        while((line=in.readLine())!=null){   
		        	sb.append(line);
		        }   
		        return sb.toString() ;   
		   } catch (Exception e) {   
		        e.printStackTrace();   
		    }  
		    return null;   
	}
}
