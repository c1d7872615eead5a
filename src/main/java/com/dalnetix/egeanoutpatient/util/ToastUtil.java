/*
 * Shows a toast with the given text and duration in a single call.
 */
package com.dalnetix.egeanoutpatient.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 *
 */
public class ToastUtil {

	/**
	 * 显示Toast，duration为Toast.LENGTH_SHORT(0)或Toast.LENGTH_LONG(1)
	 */
	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
