/*
 * Lazily created process-wide singleton that holds the application context, a UserProfileManager
 * and the current user name for the chat layer. init must run first, since getAppContext and
 * getUserProfileManager return null until then, and DemoDBManager reads the context and user name
 * from here to name its database. logout wraps the SDK logout so local state is cleared before the
 * caller's callback runs.
 */
package com.dalnetix.egeanoutpatient.chat;

import android.content.Context;

import com.dalnetix.egeanoutpatient.db.DemoDBManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

/**
 * 聊天辅助类：登录状态、当前用户、用户资料和退出
 */
public class OutpatientHelper {
	private static OutpatientHelper instance = null;
	private Context appContext;
	private UserProfileManager userProManager;
	/** 当前用户名（登录手机号） **/
	private String username;

	private OutpatientHelper() {
	}

	public synchronized static OutpatientHelper getInstance() {
		if (instance == null) {
			instance = new OutpatientHelper();
		}
		return instance;
	}

	/**
	 * 由 OutpatientApplication 调用
	 */
	public void init(Context context) {
		// Keeps the application context rather than the caller's, so the singleton holds no
		// activity.
		appContext = context.getApplicationContext();
		userProManager = new UserProfileManager(appContext);
	}

	public Context getAppContext() {
		return appContext;
	}

	/** 聊天服务器是否已登录 **/
	public boolean isLoggedIn() {
		return EMClient.getInstance().isLoggedInBefore();
	}

	public void setCurrentUserName(String username) {
		this.username = username;
	}

	public String getCurrentUserName() {
		return username;
	}

	public UserProfileManager getUserProfileManager() {
		return userProManager;
	}

	/**
	 * 退出聊天服务器，成功后关闭该用户的数据库
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {

			@Override
			public void onSuccess() {
				DemoDBManager.getInstance().closeDB();
				OutpatientApplication.currentUserNick = "";
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}
		});
	}
}
