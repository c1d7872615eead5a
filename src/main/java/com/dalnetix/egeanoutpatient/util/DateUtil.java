/*
 * Formats times with a new SimpleDateFormat per call, in the device's default locale and time
 * zone.
 */
package com.dalnetix.egeanoutpatient.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 *
 */
public class DateUtil {

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	/**
	 * 聊天时间：今天为 HH:mm，其他为 MM-dd HH:mm
	 * 
	 * @param time 毫秒
	 */
	public static String getChatTime(long time) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date date = new Date(time);
		// Today is decided by calendar date, not a 24-hour window: a message from 23:50 yesterday
		// shows as MM-dd HH:mm even ten minutes later.
		String pattern = day.format(date).equals(day.format(new Date())) ? "HH:mm" : "MM-dd HH:mm";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
