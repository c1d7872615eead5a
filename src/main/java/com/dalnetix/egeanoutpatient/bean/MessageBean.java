/*
 * Plain holder for one chat row: direction as an int, send time in milliseconds and text, filled
 * by ChatMessageActivity from each SDK message.
 */
package com.dalnetix.egeanoutpatient.bean;

/**
 * 聊天消息（ChatAdapter 的一行）
 */
public class MessageBean {
	/** 1 收到的，0 自己发的 **/
	public int type;
	/** 发送时间（毫秒） **/
	private long time;
	/** 消息内容 **/
	private String message;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
