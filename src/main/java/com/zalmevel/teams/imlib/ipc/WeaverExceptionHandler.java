/*
 * Handles an exception that escapes a thread. It writes the stack trace to a timestamped log file
 * in the app's crash directory, logs the same throwable, then ends the process with exit status 2.
 */
package com.zalmevel.teams.imlib.ipc;

import android.content.Context;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.utils.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeaverExceptionHandler implements Thread.UncaughtExceptionHandler {

	Context mContext;

	public WeaverExceptionHandler(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		long timestamp = System.currentTimeMillis();
		Date date = new Date(timestamp);
		String dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(date);
		// The name has one-second resolution, so two crashes in the same second share a file:
		// createNewFile returns false and the new stream truncates the earlier log.
		String fileName = AppUtils.getCrashDir(mContext) + "/crash_" + dateFormat + ".log";
		File crashFile = new File(fileName);
		try {
			crashFile.createNewFile();
			FileOutputStream stream = new FileOutputStream(crashFile);
			PrintStream printStream = new PrintStream(stream);
			ex.printStackTrace(printStream);
			printStream.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		}
		// These lines run even when writing the file failed, because each checked failure is
		// caught above.
		WLog.e("WeaverExceptionHandler", "uncaughtException", ex);
		System.exit(2);
	}

}
