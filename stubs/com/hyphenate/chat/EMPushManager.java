// Stand-in for the chat SDK (its cloud chat service and native library can't run here): only what this app calls.
package com.hyphenate.chat;

/**
 * 推送设置
 */
public class EMPushManager {
	/** 推送时显示的昵称 **/
	private volatile String pushNickname;

	EMPushManager() {
	}

	/**
	 * 设置当前用户推送时显示的昵称；未登录时失败
	 */
	public boolean updatePushNickname(String nickname) {
		if (!EMClient.getInstance().isLoggedInBefore()) {
			return false;
		}
		pushNickname = nickname;
		return true;
	}
}
