/*
 * Appends timestamped lines to one file; writing is off by default and is switched by a shared
 * static flag.
 */
package zenmeza.qpos.Record;

import android.content.Context;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通讯日志写入应用私有目录的 pos_log.txt；setWrite(true) 之前、或没有 context 时不写
 */
public final class Lw {

	/**
	 * Declared volatile so that a setWrite call on one thread is seen by WriteLog on another.
	 */
	private static volatile boolean mWrite = false;
	private static final String FILE_NAME = "pos_log.txt";

	private Lw() {
	}

	public static void setWrite(boolean write) {
		mWrite = write;
	}

	public static synchronized void WriteLog(Context context, String msg) {
		if (!mWrite || context == null || msg == null) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		// Passing true opens the file for appending, and the writer closes after each line.
		try (FileWriter w = new FileWriter(new java.io.File(context.getFilesDir(), FILE_NAME), true)) {
			w.write(time + " " + msg + "\n");
		} catch (IOException e) {
			L.e("日志写入失败：" + e.getMessage());
		}
	}
}
