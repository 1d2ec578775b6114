/*
 * Thin wrappers over android.util.Log: debug lines with optional formatting, and errors with their
 * stack trace.
 */
package cn.syrerel.platform.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {
	private static final String TAG = "LogUtil";
	
	// 只有带参数时才格式化，应答文本里可能有%
	public static void log(String tag, String format, Object... args) {
		String text = args.length == 0 ? format : String.format(format, args);
		Log.d(tag, String.valueOf(text));
	}
	
	public static void log(Throwable throwable) {
		// A throwable without a message logs the text null.
		Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
	}
}
