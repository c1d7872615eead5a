/*
 * Application entry that initializes the chat helper singleton once per process, before any
 * activity is created.
 */
package com.dalnetix.egeanoutpatient.chat;

import android.app.Application;

/**
 * 应用入口：启动聊天辅助类
 */
public class OutpatientApplication extends Application {
	/** 当前用户昵称（推送显示用），取到医生资料后设置 **/
	public static String currentUserNick = "";

	@Override
	public void onCreate() {
		super.onCreate();
		OutpatientHelper.getInstance().init(this);
	}
}
