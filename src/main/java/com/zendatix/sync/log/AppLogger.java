/*
 * Writes timestamped log lines to the application's tabs and to one append-mode file per log type,
 * named after the day the logger was created. A static initializer first deletes old log files in
 * the working directory. The static log method is the entry point: it formats the line, shows it
 * in the tab for its type and in the common tab, then routes it through the lazily created single
 * instance to that type's file.
 */
package com.zendatix.sync.log;

import com.zendatix.sync.App;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AppLogger {

	public final static int COMMON_LOG = 0;
	public final static int BILL_LOG = 1;
	public final static int STOCK_LOG = 2;
	public final static int SALE_LOG = 3;

	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static SimpleDateFormat timestampFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	static {
		try {
			File dir = new File("./");
			File[] list = dir.listFiles(new LogFileFilter());
			if (list != null) {
				// 86400000 ms is one day, so files last modified more than fourteen days before
				// class loading are deleted; failures are swallowed so logging still starts.
				long maxModTime = System.currentTimeMillis() - 86400000L * 14;
				for (File f : list) {
					System.out.println(f.getAbsolutePath());
					if (f.lastModified() < maxModTime) {
						f.delete();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private File commonLogFile;
	private FileWriter commonLogWriter;
	private File billLogFile;
	private FileWriter billLogWriter;
	private File stockLogFile;
	private FileWriter stockLogWriter;
	private File saleLogFile;
	private FileWriter saleLogWriter;

	private static AppLogger instance = null;

	/**
	 * The instance is created on first use, which opens all four files at that moment.
	 */
	public static AppLogger getInstance() {
		if (instance == null)
			instance = new AppLogger();
		return instance;
	}

	private AppLogger() {
		// The date is taken once here, so a run that passes midnight keeps writing to the earlier
		// day's files.
		String commonLogFileName = "common-log-" + dateFormat.format(new Date())
				+ ".out";
		String billLogFileName = "bill-log-" + dateFormat.format(new Date())
				+ ".out";
		String stockLogFileName = "stock-log-" + dateFormat.format(new Date())
				+ ".out";
		String saleLogFileName = "sale-log-" + dateFormat.format(new Date())
				+ ".out";
		commonLogFile = new File(commonLogFileName);
		billLogFile = new File(billLogFileName);
		stockLogFile = new File(stockLogFileName);
		saleLogFile = new File(saleLogFileName);
		// Appending keeps entries from earlier runs on the same day. If a writer fails to open it
		// stays null, and writeToFile then skips that type silently; the others still open.
		try {
			// note: append = true !!!
			commonLogWriter = new FileWriter(commonLogFile, true);
		} catch (Exception e) {
			// it's ok if log file could not be written.
		}
		try {
			billLogWriter = new FileWriter(billLogFile, true);
		} catch (Exception e) {
		}
		try {
			stockLogWriter = new FileWriter(stockLogFile, true);
		} catch (Exception e) {
		}
		try {
			saleLogWriter = new FileWriter(saleLogFile, true);
		} catch (Exception e) {
		}
	}

	public static void log(int type, String content) {
		String str = timestampFormat.format(new Date()) + " " + content + "\n";
		App.logToTab(type, str);
		// Other types are echoed to the common tab, but the file write below goes only to the
		// type's own file, so the common file holds just COMMON_LOG lines.
		if (type != COMMON_LOG) {
			App.logToTab(COMMON_LOG, str);
		}
		AppLogger.write(type, str);
	};

	public static void write(int type, String content) {
		AppLogger logger = AppLogger.getInstance();
		logger.writeToFile(type, content);
	}

	private void writeToFile(int type, String content) {
		System.out.println(content);
		FileWriter logWriter = null;
		// A type outside the four constants matches no writer and is only printed to standard
		// output.
		if (type == COMMON_LOG) {
			logWriter = commonLogWriter;
		} else if (type == BILL_LOG) {
			logWriter = billLogWriter;
		} else if (type == STOCK_LOG) {
			logWriter = stockLogWriter;
		} else if (type == SALE_LOG) {
			logWriter = saleLogWriter;
		}
		if (logWriter != null) {
			try {
				logWriter.write(content);
				// Flushing every line keeps the files current if the process ends without
				// closeWriters.
				logWriter.flush();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The writers are closed but not cleared, so later writes fail inside writeToFile and are
	 * silently dropped.
	 */
	public final void closeWriters() {
		if (commonLogWriter != null) {
			try {
				commonLogWriter.close();
			} catch (Exception e) {
			}
		}
		if (billLogWriter != null) {
			try {
				billLogWriter.close();
			} catch (Exception e) {
			}
		}
		if (stockLogWriter != null) {
			try {
				stockLogWriter.close();
			} catch (Exception e) {
			}
		}
		if (saleLogWriter != null) {
			try {
				saleLogWriter.close();
			} catch (Exception e) {
			}
		}
	}

}
