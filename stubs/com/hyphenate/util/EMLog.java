// Stand-in for the chat SDK (its cloud chat service and native library can't run here): only what this app calls.
package com.hyphenate.util;

import android.util.Log;

/**
 * 日志
 */
public class EMLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
