/*
 * Static file helpers for recursive deletion, recursive directory copy and writing a byte array to
 * a file. Copy and write print any exception and return false instead of throwing.
 */
package com.io.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * =============================================================
 *  
 * @ClassName: FileUtils2
 * @Description: file operation  
 * =============================================================
 */
public class FileUtils2
{
	/**
	 * Deletes depth-first. A directory itself is removed only if its listing is already empty when
	 * checked; otherwise only its contents are deleted.
	 */
	public static void deleteFile(File file){    
        if(file.isDirectory()){     
            File[] files = file.listFiles();     
            if(files.length <= 0) {
            	file.delete();
            }
            for(File f : files){     
            	deleteFile(f);     
            }     
        }else{     
        	Log.i("", "删除文件" + file.getName() + " " + file.delete());
        }     
    }
	
	/**
	 * 从sourceDir所指向的路径copy文件和文件夹到targetDir所指向的文件下
	 * @param sourceDir
	 * @param targetDir
	 */
	public static boolean copyDirectory(String sourceDir, String targetDir) {
		try {
			(new File(targetDir)).mkdirs();
			
			File sourceFile = new File(sourceDir);
			// list() returns bare names. Each name is joined to sourceDir, and a separator is
			// added only when sourceDir lacks a trailing one.
			String[] filePath = sourceFile.list();
			File temp = null;
			for (int i = 0; i < filePath.length; i++) {
				if (sourceDir.endsWith(File.separator)) {
					temp = new File(sourceDir + filePath[i]);
				} else {
					temp = new File(sourceDir + File.separator + filePath[i]);
				}

				if (temp.isFile()) {
					// Nested finally blocks close the input even if opening or writing the output
					// fails. Each target file is written into targetDir under the source file's
					// name.
					FileInputStream input = new FileInputStream(temp);
					try {
						FileOutputStream output = new FileOutputStream(targetDir
								+ "/" + (temp.getName()).toString());
						try {
							// Copies in 5 KB chunks until read returns -1.
							byte[] b = new byte[1024 * 5];
							int len = 0;
							while ((len = input.read(b)) != -1) {
								output.write(b, 0, len);
							}
							output.flush();
						} finally {
							output.close();
						}
					} finally {
						input.close();
					}
				}
				
				if (temp.isDirectory()) {// 如果是子文件夹
					// Recurses into subdirectories. The first failed subtree makes the whole copy
					// return false, and files already copied are left in place.
					if (!copyDirectory(sourceDir + "/" + filePath[i], targetDir + "/" + filePath[i])) {
						return false;
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
		
	public static final boolean writeBytesToFile(String filename, byte[] b) {
		File file = new File(filename);
		try {
			// createNewFile returns false if the file already exists. FileOutputStream then
			// truncates that file, so any existing content is replaced by b.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(b);
			} finally {
				fos.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}
}
