/*
 * Shows the chat with one patient and sends text messages to them through the chat SDK. onCreate
 * reads the patient's id and name from the intent and binds a ChatAdapter to two parallel lists,
 * one of message beans and one of time labels. onResume rebuilds both lists from the stored
 * conversation each time the screen returns, and each send appends to the same lists through
 * addMessage, so the two stay the same length and in order.
 */
package com.dalnetix.egeanoutpatient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalnetix.egeanoutpatient.adapter.ChatAdapter;
import com.dalnetix.egeanoutpatient.bean.MessageBean;
import com.dalnetix.egeanoutpatient.util.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 与患者聊天
 *
 */
public class ChatMessageActivity extends BaseActivity implements View.OnClickListener {
	/** 与上一条相隔超过5分钟的消息显示时间 **/
	private static final long TIME_SPAN = 5 * 60 * 1000;
	/** 患者聊天账号（会话id） **/
	private String userId;
	/** 患者姓名 **/
	private String name;
	private ListView mListView;
	private EditText mContentTxt;
	private Button mSendBtn;
	private ChatAdapter chatAdapter;
	/**
	 * Shared with the adapter by reference; it is cleared and refilled in place rather than
	 * replaced, so the adapter sees changes after notifyDataSetChanged.
	 */
	private List<MessageBean> messageList = new ArrayList<MessageBean>();
	/** 每条消息是否显示时间，"0" 不显示 **/
	private List<String> timeList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatmessage);
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		name = intent.getStringExtra("name");
		titleView(name);
		mListView = (ListView) findViewById(R.id.listview);
		mContentTxt = (EditText) findViewById(R.id.content);
		mSendBtn = (Button) findViewById(R.id.sendBtn);
		mSendBtn.setOnClickListener(this);
		chatAdapter = new ChatAdapter(this, messageList, null, null, null, timeList, userId);
		mListView.setAdapter(chatAdapter);
	}

	/**
	 * 显示会话的全部消息并置为已读
	 */
	@Override
	protected void onResume() {
		super.onResume();
		messageList.clear();
		timeList.clear();
		// 还没有消息往来时会话为 null
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
		if (conversation != null) {
			for (EMMessage message : conversation.getAllMessages()) {
				addMessage(message);
			}
			conversation.markAllMessagesAsRead();
		}
		showMessages();
	}

	/**
	 * Appends one message and its time label, comparing with the previous message only: messages
	 * at 10:00, 10:03 and 10:09 get a label, "0" and a label, since 10:09 is 6 minutes after
	 * 10:03; a gap of exactly 5 minutes gets "0".
	 */
	private void addMessage(EMMessage message) {
		MessageBean bean = new MessageBean();
		bean.type = message.direction() == EMMessage.Direct.RECEIVE ? 1 : 0;
		bean.setTime(message.getMsgTime());
		bean.setMessage(message.getText());
		int size = messageList.size();
		if (size == 0 || bean.getTime() - messageList.get(size - 1).getTime() > TIME_SPAN) {
			timeList.add(String.valueOf(bean.getTime()));
		} else {
			timeList.add("0");
		}
		messageList.add(bean);
	}

	private void showMessages() {
		chatAdapter.notifyDataSetChanged();
		// Scrolls to the newest message at the bottom.
		mListView.setSelection(messageList.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendBtn:
			if (mContentTxt.getText().length() == 0) {
				ToastUtil.showToast(ChatMessageActivity.this, "请输入消息内容！", Toast.LENGTH_SHORT);
				return;
			}
			// The message is added to the local list right after sendMessage is called, without
			// waiting for a delivery result.
			EMMessage message = EMMessage.createTextSendMessage(mContentTxt.getText().toString(), userId);
			EMClient.getInstance().chatManager().sendMessage(message);
			addMessage(message);
			showMessages();
			mContentTxt.setText("");
			break;
		default:
			break;
		}
	}
}
