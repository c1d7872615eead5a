// Stand-in for the chat SDK (its cloud chat service and native library can't run here): only what this app calls.
package com.hyphenate.chat;

/**
 * 一条文字消息
 */
public class EMMessage {
	/** 发出的 / 收到的 **/
	public enum Direct {
		SEND, RECEIVE
	}

	private final String from;
	private final String to;
	private final String text;
	private final Direct direction;
	private final long msgTime;

	EMMessage(String from, String to, String text, Direct direction) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.direction = direction;
		this.msgTime = System.currentTimeMillis();
	}

	/**
	 * 创建一条由当前用户发给 to 的文字消息（用 chatManager().sendMessage 发送）
	 */
	public static EMMessage createTextSendMessage(String text, String to) {
		return new EMMessage(EMClient.getInstance().getCurrentUser(), to, text, Direct.SEND);
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public Direct direction() {
		return direction;
	}

	public String getText() {
		return text;
	}
}
