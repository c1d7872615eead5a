// Stand-in for the chat SDK (its cloud chat service and native library can't run here): only what this app calls.
package com.hyphenate.chat;

/**
 * 群组管理：本应用没有群组
 */
public class EMGroupManager {
	EMGroupManager() {
	}

	/** 没有群组可加载 **/
	public void loadAllGroups() {
	}
}
