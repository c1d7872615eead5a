/*
 * Reads the installed app's own package info from the PackageManager on every call to report its
 * versionCode and versionName, with a fallback value when the lookup throws.
 */
package com.android.autoUpdate;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 当前安装的版本信息
 *
 */
public class Config {

	/**
	 * 版本号 versionCode，取不到时为-1
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 版本名 versionName，取不到时为""
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
