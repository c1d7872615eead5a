// Stand-in for the chat SDK (its cloud chat service and native library can't run here): only what this app calls.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个用户的会话，id 是对方的聊天账号
 */
public class EMConversation {
	private final String id;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	/** 未读的收到消息数 **/
	private int unreadCount;

	EMConversation(String id) {
		this.id = id;
	}

	public String conversationId() {
		return id;
	}

	/** 按时间先后的全部消息（副本） **/
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/** 最后一条消息，没有消息时为 null **/
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		return unreadCount;
	}

	public synchronized void markAllMessagesAsRead() {
		unreadCount = 0;
	}

	/** 加入一条消息，收到的计为未读 **/
	synchronized void addMessage(EMMessage message) {
		messages.add(message);
		if (message.direction() == EMMessage.Direct.RECEIVE) {
			unreadCount++;
		}
	}
}
