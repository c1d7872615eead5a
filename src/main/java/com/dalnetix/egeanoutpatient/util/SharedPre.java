/*
 * Stores the user's profile and login fields as strings in one private SharedPreferences file
 * named by shared_name, using the public static key names as entry keys. save writes one entry,
 * get reads one back, and clear wipes the whole file.
 */
package com.dalnetix.egeanoutpatient.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * key-value存储
 *
 */
public class SharedPre {
	public static String shared_name = "sharedlocation";
	public static String user_orgId = "user_orgId";
	public static String user_account ="user_account";//用户名
	public static String user_pwd ="user_pwd";
	public static String user_guId ="user_guId";
	public static String user_phone ="user_phone";
	public static String user_name ="user_name";
	public static String user_division="user_division";
	public static String user_position="user_position";
	public static String user_address="user_address";
	public static String user_good="user_good";
	public static String user_description="user_description";//简介
	public static String user_photo="user_photo";
	public static String user_birthday ="user_birthday";
	public static String user_update_status="user_update_status";//用户审核状态
	
	@SuppressLint("InlinedApi")
	public static void save(Context context, String key, String value) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				shared_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked, so a failed write goes unreported.
		editor.commit();

	}

	@SuppressLint("InlinedApi")
	public static String get(Context context, String key) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				shared_name, Context.MODE_MULTI_PROCESS);
		// Returns null when the key was never saved or after clear, which callers such as the
		// popup utility check for.
		return mySharedPreferences.getString(key, null);
	}

	@SuppressLint("InlinedApi")
	public static void clear(Context context) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				shared_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// Removes every entry in the file, the stored account and password included, not only the
		// listed keys.
		editor.clear();
		editor.commit();
	}
}
