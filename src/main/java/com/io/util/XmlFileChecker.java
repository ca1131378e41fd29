package com.io.util;

import java.io.File;

public class XmlFileChecker {

	public static boolean isXmlFile(String xmlFilePath) {
		// 拒绝空指针传入
		if (xmlFilePath == null) {
			return false;
		}
		
		// The path must end with ".xml", so "a.xml.bak" is rejected. An index below 1 rejects
		// a missing suffix and a name that is only ".xml".
		int lastIndexOfDotXml = xmlFilePath.lastIndexOf(".xml");
		// 此类文件的后缀至少要是.xml
		if (lastIndexOfDotXml < 1 || !xmlFilePath.endsWith(".xml")) {
			return false;
		}

		File xmlFile = new File(xmlFilePath);
		// 检查文件或目录是否存在
		if (!xmlFile.exists())
			return false;

		// 文件存在且不是一个目录
		return xmlFile.isFile();
	}
	
	public static boolean isFileWithSuffix(String suffix, String file) {
		// 拒绝空指针传入
		if (file == null) {
			return false;
		}
		
		if (suffix == null || suffix.trim().equals("")) {
			suffix = ".xml";
		}
		
		// "txt" becomes ".txt". A null or blank suffix has already defaulted to ".xml" above.
		if(suffix.indexOf(".") < 0) {
			suffix = "." + suffix;
		}
		
		int lastIndexOfDotSuffix = file.lastIndexOf(suffix);
		// 文件名中须含有该后缀
		if (lastIndexOfDotSuffix < 1) {
			return false;
		}

		File pFile = new File(file);
		// 检查文件或目录是否存在
		if (!pFile.exists())
			return false;
		// 文件存在且不是一个目录
		return pFile.isFile();
	}

}
