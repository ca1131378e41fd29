/*
 * Loads a properties file into a new Properties object, throwing FileNotFoundException when the
 * path does not exist and closing the stream after reading.
 */
package com.m.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class PropertiesLoader {

	public static Properties loadProperties(String filename) throws IOException {
		Properties properties = new Properties();
		File f = new File(filename);
		if(!f.exists()) {
			throw new FileNotFoundException();
		}
		try (FileInputStream in = new FileInputStream(f)) {
			properties.load(in);
		}
		return properties;
	}
}
