/*
 * Appends pipe-separated event lines with UTC timestamps to "m_events.log" in a "logs" folder
 * under the root directory, through one shared instance. Logging starts disabled in client context
 * and can be switched on or off. Before each write, a file larger than 1 MB has leading lines
 * removed in place, by copying the rest of the content forward. log is synchronized, so the size
 * check and the append of one call do not interleave with another call on the same instance.
 */
package com.evdazo.util;

import android.util.Log;

import com.evdazo.android.common.util.FileUtils;
import com.evdazo.intent.Const;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class EventLogger {

	private File logFile;
	public static final EventLogger MAIN;
	/**
	 * 1024 * 1024 = 1048576 bytes.
	 */
	private static long MAX_FILE_SIZE = 1024 * 1024;
	
	private boolean isEnabled;

	static {
		// Built at class load, which creates the folder and an empty file if they are missing.
		MAIN = new EventLogger(new File(getLogDir(), "m_events.log"));		
	}
	
	private EventLogger(File logFile) {
		// Enabled by default everywhere except client context.
		isEnabled = !Const.isClientContext();
		this.logFile = logFile;
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException ie) {
				Log.e("MclDroidJava", "Failed to create log file : " + logFile);
			}
		}
	}

	public void setEnabled(boolean enabled) {
		this.isEnabled = enabled;
	}
	
	/**
	 * Arguments pass to LogLine.make by position: transactionType becomes the source,
	 * transactionSubType the type, transactionId the subtype, req the version and resp the data.
	 */
	public synchronized void log(String transactionType, String transactionSubType, String transactionId, String req, String resp) {
		if (!isEnabled)
			return;
		
		try {
			// A failed size check is only logged; the line is still appended.
			checkFileSize();
		} catch (IOException e) {
			Log.e("MclDroidJava", "Failed to check log file size", e);
		}
		
		FileWriter writer = null;
		try {
			// A new writer is opened and closed on each call, so no file handle is held between
			// events.
			writer = new FileWriter(logFile, true); // append == true
			String logLine = LogLine.make(transactionType, transactionSubType, transactionId, req, resp).toString() + "\n"; 
			writer.append(logLine);
			writer.flush();
		} catch (IOException ie) {
			Log.e("MclDroidJava", "Failed to create log event", ie);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ie) {
					Log.e("MclDroidJava", "Failed to close log file", ie);
				}
			}
		}
	}
	
	/**
	 * Note this is "logs", not the "log" folder used by the crash handler.
	 */
	private static File getLogDir() {
		File dir = new File(FileUtils.getMCLRootDirectory(), "logs");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	private void checkFileSize() throws IOException {
		if (logFile.exists()) {
			// Trimming needs a size strictly above the limit; the call asks for 500 leading lines
			// to be dropped.
			if (logFile.length() > MAX_FILE_SIZE) {
				removeFirstLines(logFile.getAbsolutePath(), 500);
			}
		}
	}

	/**
	 * Removes the first {@code limit} lines of the file in place by shifting the rest of its content.
	 */
	private static void removeFirstLines(String pathname, int limit) throws IOException {
	  RandomAccessFile inF = new RandomAccessFile(pathname, "rw");
	  try {
	        long read = 0;
	        // A freshly opened RandomAccessFile starts at offset 0, so writing begins at the start
	        // of the file.
	        long written = inF.getFilePointer();

	        // skip over first 'limit' lines 
	        for (int i = 0; (inF.readLine()) != null && i < limit; i++)
	            ;

	        // The read position starts just after the skipped lines; the rest of the file is then
	        // copied back in 1 KB blocks.
	        read = inF.getFilePointer();
	        byte[] buf = new byte[1024];
	        int len;
	        while (-1 != (len = inF.read(buf))) {
	            // The write position never passes the read position, so each block lands only on
	            // bytes that have already been copied.
	            inF.seek(written);
	            inF.write(buf, 0, len);

	            read += len;
	            written += len;

	            inF.seek(read);
	        }
	        // Cuts off the tail that is now duplicated, leaving the file shorter by the skipped
	        // bytes.
	        inF.setLength(written);
	    } finally {
	        inF.close();
	    }
	}

	/**
	 * A class representing a log line.
	 * In the log file, the format for each line is the following:
	 * <pre>
	 * &lt;DATETIME as yyyyMMddHHmmss in UTC&gt;|&lt;source&gt;|&lt;type&gt;|&lt;subtype&gt;|&lt;version&gt;|&lt;data&gt;
	 * </pre>
	 *
	 */
	private static class LogLine {
		private static final String SEPARATOR = "|";
		private static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyyMMddHHmmss");
		private String dtm;
		private String type;
		private String source;
		private String subtype;
		private String version;
		private String data;

		static {
			// Every timestamp is rendered in UTC, whatever the device's time zone.
			FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		
		private LogLine() {
			// The timestamp is taken when the line is created, not when it is written.
			dtm = FORMATTER.format(new Date());
		}
		
		public static LogLine make(String src, String ty, String subType, String ver, String content) {
			LogLine logLine = new LogLine();
			logLine.source = src;
			logLine.type = ty;
			logLine.subtype = subType;
			logLine.version = ver;
			logLine.data = content;
			return logLine;
		}

		@Override
		public String toString() {
			// Fields are joined with "|" and not escaped, and a null field prints as "null", for
			// example "<14-digit UTC time>|A|B|null|...".
			StringBuilder sb = new StringBuilder(dtm);
			sb.append(SEPARATOR).append(source);
			sb.append(SEPARATOR).append(type);
			sb.append(SEPARATOR).append(subtype);
			sb.append(SEPARATOR).append(version);
			sb.append(SEPARATOR).append(data);
			return sb.toString();
		}
		
		
	}
}
