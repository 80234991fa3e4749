/*
 * Appends timestamped lines to a daily text file under the given folder, through one shared
 * instance and one static writer. open must run with logging enabled and external storage mounted
 * before print writes anything; otherwise mWriter stays null and both print methods and close
 * return at once. close drops the writer, so the next open starts a file for the current date.
 */
package com.zaldalia.p27.un.lib.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {
	private static LogWriter mLogWriter = null;
	private static Writer mWriter = null;
	private static SimpleDateFormat df;
	private static SimpleDateFormat dfFileName;
	private static final String TAG = "LogWriter";

	public static LogWriter open(String pathName, String fileName)
			throws FileNotFoundException {
		if (mLogWriter == null) {
			mLogWriter = new LogWriter(pathName, fileName);
		}

		if(!DcConstant.isWriterLog){
			return mLogWriter;
		}

		if (mWriter == null) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return mLogWriter;
			}

			dfFileName = new SimpleDateFormat("yyyy-MM-dd");
			File newfile = new File(pathName);
			if (!newfile.exists()) {
				newfile.mkdirs();
			}
			// The date is fixed when the writer is made, so lines keep going to that day's file
			// past midnight until close and a later open. Append mode keeps earlier lines from the
			// same day.
			String fn = pathName + "/" + dfFileName.format(new Date())
					+ ".txt";
			File file = new File(fn);
			mWriter = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file, true)));
		}
		// hh is the 12-hour field with no AM/PM marker, so 14:05:09 is written as 02:05:09.
		df = new SimpleDateFormat("[yy-MM-dd hh:mm:ss]: ");
		return mLogWriter;
	}

	public void close() throws IOException {
		if (mWriter == null) {
			return;
		}
		mWriter.close();
		mWriter = null;
	}

	public void print(String str) throws IOException {
		if (mWriter == null) {
			return;
		}
		DCCharUtils.showLog(TAG, "logStr::" + str);
		mWriter.append(df.format(new Date()) + " ");
		mWriter.append(str);
		mWriter.append("\n");
		mWriter.flush();
	}

	public void print(Class<?> cls, String str) throws IOException {
		if (mWriter == null) {
			return;
		}
		mWriter.append(df.format(new Date()));
		mWriter.append(cls.getSimpleName() + " ");
		mWriter.append(str);
		mWriter.append("\n");
		mWriter.flush();
	}

	/**
	 * Runs only from open while mLogWriter is still null, so clearing the static writer here
	 * cannot drop a writer that is already open.
	 */
	private LogWriter(String pathName, String fileName) {
		mWriter = null;
	}
}
