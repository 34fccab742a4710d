/*
 * Copies this process's log lines tagged SHTest into a dated file and appends the report of any
 * uncaught exception to that same file. The private constructor picks the log directory; start
 * launches one LogDumper thread, which runs logcat and filters its output, and stop ends it by
 * clearing a flag and destroying the logcat process. Constructing a LogDumper also installs a
 * crash handler that writes to the file and then passes the crash on to the handler it replaced.
 */
package com.dornebex.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatHelper {

	/**
	 * Created lazily without locking, so only the first Context given is used.
	 */
	private static LogcatHelper INSTANCE = null;
	private static String PATH_LOGCAT;
	private File file;
	private LogDumper mLogDumper = null;
	private int mPId;

	/**
	 * 初始化目录
	 * */
	public void init(Context context) {
		// External storage is preferred when mounted; otherwise the app's internal files directory
		// is used.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 优先保存到SD卡中
			PATH_LOGCAT = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "SHLog";
		} else {// 如果SD卡不存在或无法使用，则无法把异常信息写入SD卡
			PATH_LOGCAT = context.getFilesDir().getAbsolutePath()
					+ File.separator + "SHLog";
		}
		file = new File(PATH_LOGCAT);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static LogcatHelper getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new LogcatHelper(context);
		}
		return INSTANCE;
	}

	private LogcatHelper(Context context) {
		init(context);
		mPId = android.os.Process.myPid();
	}

	/**
	 * Does nothing while a dumper exists, so repeated calls never start a second thread.
	 */
	public void start() {
		if (mLogDumper == null) {
			mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
			mLogDumper.start();
		}
	}

	/**
	 * Dropping the reference lets a later start create a fresh dumper and file.
	 */
	public void stop() {
		if (mLogDumper != null) {
			mLogDumper.stopLogs();
			mLogDumper = null;
		}
	}

	private class LogDumper extends Thread {

		private volatile Process logcatProc;
		private BufferedReader mReader = null;
		private volatile boolean mRunning = true;
		String cmds = null;
		private FileOutputStream out = null;
		private String mTag="SHTest";
		private File logFile;

		public LogDumper(String pid, String dir) {
			// One file per calendar day; an existing file for today is deleted, so a restart on
			// the same day starts an empty log.
			String fileName = "log-" + getFileName() + ".log";
			File file=new File(dir, fileName);
			Log.i("SHLog", "111"+file.isFile()+file.exists());
			if(file.isFile()&&file.exists()){
				file.delete();
			}
			logFile = new File(dir, fileName);
		
			try {
				out = new FileOutputStream(logFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			/**
			 *
			 * 日志等级：*:v , *:d , *:w , *:e , *:f , *:s
			 *
			 * 显示含 mTag 的 E和I等级的日志.
			 *
			 * */
			 cmds = "logcat *:e *:i | grep \"(" + mTag + ")\"";

			Log.i("SHLog","文件地址"+logFile.getAbsolutePath());
			// Each new dumper wraps the current default handler, so every start after stop adds
			// another crash handler to the chain.
			logMessage(logFile);
		}

		/**
		 * Destroying the process ends the blocking readLine in run, and the volatile flag stops
		 * the loop if a line is still returned.
		 */
		public void stopLogs() {
			mRunning = false;
			Process proc = logcatProc;
			if (proc != null) {
				proc.destroy();
			}
		}

		@Override
		public void run() {

			try {
				logcatProc = Runtime.getRuntime().exec(cmds);
				mReader = new BufferedReader(new InputStreamReader(
						logcatProc.getInputStream()), 1024);
				String line = null;
				while (mRunning && (line = mReader.readLine()) != null) {
					if (!mRunning) {
						break;
					}
					if (line.length() == 0) {
						continue;
					}
					// Lines are written only when they contain mTag, so the output file keeps only
					// tagged lines whatever logcat emits.
					if (out != null && line.contains(mTag)) {
						out.write((line + "\n").getBytes());

					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Cleanup runs on normal end, on stop and on IO errors, releasing the process,
				// reader and file.
				if (logcatProc != null) {
					logcatProc.destroy();
					logcatProc = null;
				}
				if (mReader != null) {
					try {
						mReader.close();
						mReader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if (out != null) {
					try {
						out.close();
						
					} catch (IOException e) {
						e.printStackTrace();
					}
					out = null;
				}

			}

		}

	}

	/**
	 * The yyyy-MM-dd pattern gives one name per day for the log file.
	 */
	public String getFileName() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 
	 * sdk出现异常，写逻辑
	 * 
	 * */
	private void logMessage(final File f) {
		final Thread.UncaughtExceptionHandler defaultHandler = Thread
				.getDefaultUncaughtExceptionHandler();

		// Builds a line of timestamp, tag, message and full stack trace, appends it to the log
		// file, then forwards the crash to the previous handler so default crash handling still
		// happens.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable throwable) {
				long timestamp = System.currentTimeMillis();
				String time = new SimpleDateFormat("MM-dd HH:mm:ss")
						.format(new Date(timestamp));
				StringBuilder sb = new StringBuilder(time);
				sb.append(": " + "SHTest" + "  : ");
				sb.append("{\"error\":\"");
				sb.append(throwable.getMessage());
				sb.append("\n");
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				throwable.printStackTrace(pw);
				String throwText = sw.toString();
				sb.append(throwText + "\"}");
				String err = sb.toString();
				setAppendFile(err, f);
				defaultHandler.uncaughtException(thread, throwable);
				Log.i("SHLog", "崩溃日志1");
			}
		});

	}

	/**
	 * Opens the file in append mode on every call and closes it at once, so earlier logcat lines
	 * are kept and each entry is flushed.
	 */
	public static void setAppendFile(String val,
			File f) {
		PrintWriter out = null;
		try {
			FileWriter fw = new FileWriter(f, true);
			BufferedWriter writer = new BufferedWriter(fw);
			out = new PrintWriter(writer);
			out.println(val);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
