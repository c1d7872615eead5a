// Stand-in for the chat SDK (its cloud chat service and native library can't run here): only what this app calls.
package com.hyphenate;

/**
 * 异步操作（登录、退出）的回调
 */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
