// Stand-in for the chat SDK's cloud server side (the cloud chat service and native library can't run here).
package chatserver;

import com.hyphenate.chat.EMClient;

/**
 * 聊天服务器一侧：把患者的消息送到登录着的医生
 */
public class ChatServer {
	private ChatServer() {
	}

	/**
	 * fromUser 发给 toUser 一条文字消息。toUser 是当前登录的账号时，消息作为未读放进与 fromUser 的会话。
	 * 
	 * @return 是否送达
	 */
	public static boolean deliver(String fromUser, String toUser, String text) {
		EMClient client = EMClient.getInstance();
		String user = client.getCurrentUser();
		if (user == null || !user.equals(toUser)) {
			return false;
		}
		client.chatManager().receiveTextMessage(fromUser, text);
		return true;
	}
}
