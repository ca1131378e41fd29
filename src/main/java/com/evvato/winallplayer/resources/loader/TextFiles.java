package com.evvato.winallplayer.resources.loader;

import com.io.util.FileUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Text files loading abstraction
 *
 */
public class TextFiles {

	/**
	 * 读取文件内容
	 * 
	 * @return 文件内容
	 */
	public static String readFile(String path) throws IOException {
		StringBuffer sb = new StringBuffer();
		readFileInto(sb, path);
		return (sb.toString());
	}

	/**
	 * 读取文件内容
	 * 
	 * @param buffer
	 *            保存内容
	 * @param path
	 *            文件路径
	 */
	public static void readFileInto(StringBuffer buffer, String path)
			throws IOException {
		InputStream is = null;
		// Open and read errors are printed and then thrown to the caller, as are
		// close() errors.
		try {
			is = new FileInputStream(path);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			String line = null;
			// Every line gets "\n", so CRLF becomes LF and non-empty output ends with a newline.
			while ((line = reader.readLine()) != null) {
				buffer.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * 将内容写入到文件
	 * 
	 * @return 写入结果
	 */
	public final static boolean writeFile(String path,String text) {
		// Encodes with the platform default charset.
		byte[] xml = text.getBytes();
		
		File f = new File(path);
		if(f.exists()){
			f.delete();
		}

		return FileUtils2.writeBytesToFile(path, xml);
	}
}
