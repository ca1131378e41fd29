/*
 * Copies this process's logcat output into size-limited text files inside a folder for each day.
 * The constructor creates the base directory and reads the level from logConfig.properties, or
 * writes a default file with level 2. It then creates the day folder and deletes old day folders.
 * start runs a LogcatWriter thread that clears logcat, launches logcat at the configured level and
 * appends matching lines with a timestamp. When a file reaches maxSizeMb it moves on to a new
 * numbered file. stop only asks that thread to finish.
 */
package com.m.logging;

import android.util.Log;

import com.io.util.DateFormatter;
import com.io.util.FileUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Properties;

public class FileLogger {

	public String configPath;

	/** 基本目录 */
	private String baseDir;
	private LogcatWriter writer = null;
	private int pid = android.os.Process.myPid();
	private String logDir;
	/** 日志级别 */
	private int level = 0;
	/** 单个日志文件最大大小(MB) */
	private int maxSizeMb = 10;
	/** 日志保存天数 */
	private int keepDays = 3;
	private String prefix;

	public FileLogger(String baseDir, String prefix) {
		this.baseDir = baseDir;
		this.prefix = prefix;
		init();
	}

	private void logMessage(String message) {
		Log.d(FileLogger.class.getSimpleName(), message);
	}

	/**
	 * 解析级别, 去掉小数部分, 解析失败返回0
	 */
	private int parseLevel(String s) {
		try {
			int dot = s.indexOf(".");
			if (dot >= 0) {
				s = s.substring(0, dot);
			}
			return Integer.parseInt(s);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

	}

	private void init() {
		File f = new File(baseDir);
		f.mkdirs();

		// The config is read only here, from the constructor, so edits to the file apply to a new
		// FileLogger.
		loadConfig();

		logDir = baseDir + File.separator + DateFormatter.today();
		f = new File(logDir);
		f.mkdirs();
		
		cleanOldLogs();
	}

	private void loadConfig() {
		configPath = baseDir + File.separator + "logConfig.properties";
		File f = new File(configPath);
		if (!f.exists()) {
			setDefaultLevel();
			writeDefaultConfig();
		} else {
			readConfig();
		}
	}

	private void readConfig() {
		// 加载日志属性
		Properties properties;
		try {
			properties = PropertiesLoader.loadProperties(configPath);
		} catch (IOException e) {
			e.printStackTrace();
			// An unreadable file falls back to level 2 and is not rewritten.
			setDefaultLevel();
			return;
		}
		level = parseLevel(properties.getProperty("level"));
	}

	/**
	 * 设置默认信息输出
	 */
	private void setDefaultLevel() {
		level = 2;
	}

	private void writeDefaultConfig() {
		File f = new File(configPath);
		FileOutputStream fos = null;

		logMessage("config file path: " + configPath);

		try {
			if (!f.exists()) {
				// 不存在创建该文件
				if (!f.getParentFile().exists()) {
					f.getParentFile().mkdirs();
				}
				f.createNewFile();
			}
			fos = new FileOutputStream(f);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		Properties properties = new Properties();
		properties.setProperty("level", level + "");

		try {
			if (fos != null) {
				// The usage notes go first; store then adds its own header comments and the level
				// entry, so a later load reads only level.
				fos.write(("#  日志配置文件使用说明\n"
						+ "# level\t\tvalue\n"
						+ "# debug\t\t0\n"
						+ "# info\t\t1\n"
						+ "# warning\t2\n"
						+ "# error\t\t3\n"
						+ "# 填写对应的级别,输出相应级别的日志")
						.getBytes());
				properties.store(fos, "");
			} else {
				logMessage("fos  为空!");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	public void cleanOldLogs() {
		File root = new File(baseDir);
		File[] children = root.listFiles();
		String currentDay = DateFormatter.today();//今天
		// Only children whose names, with dashes removed, parse as integers below the number of
		// the date keepDays days before today are deleted. Other names are skipped through the
		// caught NumberFormatException.
		Calendar limitCal = Calendar.getInstance();
		limitCal.add(Calendar.DAY_OF_MONTH, -keepDays);
		// Calendar months are zero-based, hence the +1; the result is a yyyyMMdd number.
		int limitDayInt = limitCal.get(Calendar.YEAR) * 10000
				+ (limitCal.get(Calendar.MONTH) + 1) * 100 + limitCal.get(Calendar.DAY_OF_MONTH);
		// listFiles returns null when baseDir is not a readable directory, and then cleaning is
		// skipped.
		if(children == null) {
			return;
		}
		for (File f : children) {
			try {
				String dayStr = f.getName().replace("-", "");
				int day = Integer.parseInt(dayStr);
				if(day < limitDayInt ) {
					FileUtils2.deleteFile(f);
				}
			}catch(NumberFormatException e) {
			}
		}
	}

	public void start() {
		// A thread can be started only once, so a finished writer is replaced; a writer that is
		// still alive is left running.
		if (writer == null || writer.getState() == Thread.State.TERMINATED) {
			writer = new LogcatWriter(String.valueOf(pid), logDir);
		}
		if (!writer.isAlive()) {
			writer.start();
		}
	}

	public void stop() {
		if (writer != null) {
			// The loop sees the cleared flag only after the next line arrives or logcat's stream
			// ends; pipeLogcat's finally then closes everything.
			writer.requestStop();
			writer = null;
		}
	}

	/**
	 * 捕获logcat日志并输出到指定文件
	 */
	class LogcatWriter extends Thread {
		private BufferedReader reader = null;
		private Process process;
		private volatile boolean running = true;
		String command = null;
		private FileOutputStream output = null;
		private String logDir;
		private int fileIndex = 0;
		private File currentFile;

		public LogcatWriter(String pid, String logDir) {

			this.logDir = logDir;

			try {
				// 获取未用的日志文件
				while (new File(logDir, prefix + "_" + fileIndex + ".txt").exists()) {
					// fileIndex moves past each file that already exists.
					fileIndex++;
				}

				currentFile = new File(logDir, prefix + "_" + fileIndex
						+ ".txt");
				if (!currentFile.exists()) {
					currentFile.createNewFile();
				}
				// Opened in append mode; if opening fails, output stays null and pipeLogcat stops
				// at the first line read.
				output = new FileOutputStream(currentFile, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		private synchronized void pipeLogcat() {
			String curPid = String.valueOf(android.os.Process.myPid());
			try {
				// 筛选出本进程输出的日志
				switch (level) {
				case 0://debug
					command = "logcat  *:D | grep " + curPid;
					break;
				case 1://info
					command = "logcat  *:I | grep " + curPid;
					break;
				case 2://warning
					command = "logcat  *:W | grep " + curPid;
					break;
				case 3://error
					command = "logcat  *:E | grep " + curPid;
					break;
				default:
					command = "logcat  *:W | grep " + curPid;
					break;
				}

				try {
					//清空logcat
					Runtime.getRuntime().exec("logcat -c").waitFor();
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				process = Runtime.getRuntime().exec(command);
				reader = new BufferedReader(
						new InputStreamReader(process.getInputStream()), 1024);

				String line = null;
				while (running && (line = reader.readLine()) != null) {
					if (output == null) {
						break;
					}
					// A line is kept only if it contains the process id as text.
					if (!line.contains(curPid)) {
						continue;
					}
					output.write((DateFormatter.timestamp() + "  " + line+"\n").getBytes());
					// Size is counted in whole megabytes by integer division: 10485760 bytes gives
					// 10 and rotates at the default of 10, while 10485759 gives 9.
					long length = currentFile.length() / 1024 / 1024;
					if (length >= maxSizeMb) {
						output.close();
						// Moves to the first index with no existing file, so rotation never
						// overwrites an earlier file.
						do {
							fileIndex++;
							currentFile = new File(logDir, prefix + "_"
									+ fileIndex + ".txt");
						} while (currentFile.exists());
						output = new FileOutputStream(currentFile);
						logMessage("----------------------");
						logMessage("创建新日志文件 " + currentFile);
						logMessage("----------------------");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on normal end, on a stop request or after an IOException, ending the logcat
				// process and closing its reader and the current file.
				if (process != null) {
					process.destroy();
					process = null;
				}
				if (reader != null) {
					try {
						reader.close();
						reader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					output = null;
				}
			}
		}

		public void requestStop() {
			running = false;
		}

		@Override
		public void run() {
			pipeLogcat();
		}
	}

}
