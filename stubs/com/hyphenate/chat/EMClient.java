// Stand-in for the chat SDK (its cloud chat service and native library can't run here): only what this app calls.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

/**
 * 聊天客户端（单例，内存中）：登录状态和各管理器
 */
public class EMClient {
	private static final EMClient instance = new EMClient();
	private final EMChatManager chatManager = new EMChatManager();
	private final EMGroupManager groupManager = new EMGroupManager();
	private final EMPushManager pushManager = new EMPushManager();
	/** 当前登录的聊天账号，未登录为 null **/
	private volatile String currentUser;

	private EMClient() {
	}

	public static EMClient getInstance() {
		return instance;
	}

	/**
	 * 登录：简单的替身，接受任何密码；结果在新线程上回调
	 */
	public void login(final String username, String password, final EMCallBack callback) {
		new Thread() {
			public void run() {
				currentUser = username;
				callback.onSuccess();
			}
		}.start();
	}

	/**
	 * 退出登录；这里没有推送服务，unbindToken 无需处理。结果在新线程上回调
	 */
	public void logout(boolean unbindToken, final EMCallBack callback) {
		new Thread() {
			public void run() {
				currentUser = null;
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}.start();
	}

	public boolean isLoggedInBefore() {
		return currentUser != null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	public EMPushManager pushManager() {
		return pushManager;
	}
}
