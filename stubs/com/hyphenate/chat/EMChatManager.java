// Stand-in for the chat SDK (its cloud chat service and native library can't run here): only what this app calls.
package com.hyphenate.chat;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 会话和消息（内存中，每个登录账号各有一份）
 */
public class EMChatManager {
	/** 账号 -> (会话id -> 会话) **/
	private final Map<String, Map<String, EMConversation>> stores = new HashMap<String, Map<String, EMConversation>>();

	EMChatManager() {
	}

	/**
	 * 当前登录账号的全部会话；遍历时需对返回的 Map 加锁
	 */
	public Map<String, EMConversation> getAllConversations() {
		String user = EMClient.getInstance().getCurrentUser();
		synchronized (stores) {
			Map<String, EMConversation> conversations = stores.get(user);
			if (conversations == null) {
				conversations = Collections.synchronizedMap(new LinkedHashMap<String, EMConversation>());
				stores.put(user, conversations);
			}
			return conversations;
		}
	}

	/** 与 id 的会话，还没有消息往来时为 null **/
	public EMConversation getConversation(String id) {
		return getAllConversations().get(id);
	}

	/** 会话都在内存中，无需从本地加载 **/
	public void loadAllConversations() {
	}

	/** 发送消息：放进与接收方的会话 **/
	public void sendMessage(EMMessage message) {
		// Only stored locally; the real SDK also sends the message to the chat server.
		conversationOf(message.getTo()).addMessage(message);
	}

	/**
	 * 服务器（chatserver.ChatServer）把 from 发来的文字消息交给当前登录的账号：放进与 from 的会话，计为未读
	 */
	public void receiveTextMessage(String from, String text) {
		String user = EMClient.getInstance().getCurrentUser();
		conversationOf(from).addMessage(new EMMessage(from, user, text, EMMessage.Direct.RECEIVE));
	}

	private EMConversation conversationOf(String id) {
		Map<String, EMConversation> conversations = getAllConversations();
		synchronized (conversations) {
			EMConversation conversation = conversations.get(id);
			if (conversation == null) {
				conversation = new EMConversation(id);
				conversations.put(id, conversation);
			}
			return conversation;
		}
	}
}
