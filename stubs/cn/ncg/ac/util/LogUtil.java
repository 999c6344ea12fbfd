/*
 * Stand-in for cn.ncg.ac.util.LogUtil, a library no registry serves: the app's log calls,
 * written to android.util.Log under one tag.
 */
package cn.ncg.ac.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "melroto";

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void error(String msg, Throwable e) {
		Log.e(TAG, String.valueOf(msg), e);
	}
}
