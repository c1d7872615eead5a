// Stand-in for the chat SDK's UI kit (the chat SDK's cloud service and native library can't run here): only what this app uses.
package com.hyphenate.easeui.domain;

/**
 * 聊天用户
 */
public class EaseUser {
	/** 聊天账号 **/
	protected final String username;

	public EaseUser(String username) {
		this.username = username;
	}
}
