/*
 * Turns a list of MessageBean chat messages into list rows, using the left-side layout for
 * messages whose type is 1 and the right-side layout for every other type. getItemViewType and
 * getViewTypeCount report the same two kinds, so the list only hands getView a recycled row built
 * for the same side. getView binds the message text and its time, and hides the time where the
 * optional timeList marks that position with "0". The constructors store their arguments and
 * obtain a LayoutInflater; the message list is kept by reference, so the caller's later changes
 * show once the list redraws.
 */
package com.dalnetix.egeanoutpatient.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetix.egeanoutpatient.R;
import com.dalnetix.egeanoutpatient.bean.MessageBean;
import com.dalnetix.egeanoutpatient.util.DateUtil;

import java.util.List;

/**
 * The adapter class for the message history.
 */
public class ChatAdapter extends android.widget.BaseAdapter {
	public static View tView;
	public static MediaPlayer player;
	public AnimationDrawable play_Animation;// 播放语音动画图片

	public boolean isAudio = false;
	public boolean isPlay = false;
	private static int mPositions = 0;
	String photo = null;
	String rPhoto = null;
	String lastTime = null;
	List<MessageBean> mBeans;
	private LayoutInflater layoutInflater;
	private Context context;
	private Handler mHandler;
	private TextView lastText;
	private int lastType;
	private String cId;
	private int mPosition = 0;

	AudioRecord mRecord = null; // 录音的引用
	private int leght = 0;

	/**
	 * View type ids returned by getItemViewType; they must stay in the range 0 to
	 * getViewTypeCount() - 1.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * 构造函数
	 */
	public ChatAdapter(Context ct, List<MessageBean> listMessageBeans,
			Handler mHandlers, String photos, String rPhotos) {
		context = ct;

		layoutInflater = LayoutInflater.from(ct);
		mBeans = listMessageBeans;

		mHandler = mHandlers;
		photo = photos;
		rPhoto = rPhotos;
	}
	List<String> timeList;
	/**
	 * Only this constructor sets timeList; with the other one, getView shows every row's time.
	 */
	public ChatAdapter(Context ct, List<MessageBean> listMessageBeans,
			Handler mHandlers, String photos, String rPhotos,List<String> listTime,String cid) {
		context = ct;

		layoutInflater = LayoutInflater.from(ct);
		mBeans = listMessageBeans;

		mHandler = mHandlers;
		photo = photos;
		rPhoto = rPhotos;
		timeList=listTime;
		cId=cid;
	}

	/**
	 * 获取的条数
	 */
	@Override
	public int getCount() {
		return mBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mBeans.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 maps to IMVT_COM_MSG, which getView draws with the left layout; 0, 2 or any other
		// value maps to IMVT_TO_MSG and the right layout.
		MessageBean entity = mBeans.get(position);

		if (entity.type == 1) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}

	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, because the list
		// keeps one recycle pool per view type.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		/**
		 * 一些初始化
		 */
		MessageBean entity = mBeans.get(position);
		int msgtype = entity.type;
		ChatHolder chatHolder = null;
		/**
		 * 如果缓存为空的话，就是用LayoutInflater动态加载这个布局
		 */
		if (convertView == null) {
			boolean isComMsg = false;
			/**
			 * 依据消息的来源，设置不同的布局
			 */
			if (msgtype == 1) {
				convertView = layoutInflater.inflate(
						R.layout.chat_item_left_layout, null);
				isComMsg = true;
			} else {
				convertView = layoutInflater.inflate(
						R.layout.chat_item_right_layout, null);
				isComMsg = false;
			}
			/**
			 * 设置ChatHolder中的组件
			 */
			chatHolder = new ChatHolder();
			// The same ids are looked up in both the left and the right layout, so each layout
			// must define all of them.
			chatHolder.messageLayout = (LinearLayout) convertView
					.findViewById(R.id.messagelayout);
			chatHolder.rImage = (ImageView) convertView
					.findViewById(R.id.receiveImg);
			chatHolder.statusImage = (ImageView) convertView
					.findViewById(R.id.sendstaus);
			chatHolder.timeTxt = (TextView) convertView
					.findViewById(R.id.chatTime);
			chatHolder.messageTxt = (TextView) convertView
					.findViewById(R.id.message);
			
			chatHolder.isComMsg = isComMsg;
			convertView.setTag(chatHolder);
		} else {
			chatHolder = (ChatHolder) convertView.getTag();
		}
		// Reset first because the row may be recycled; the time shows unless the entry at the same
		// index in timeList is "0", so a given timeList must be at least as long as mBeans.
		chatHolder.timeTxt.setVisibility(View.GONE);
		if(timeList == null || !timeList.get(position).equals("0")){
			chatHolder.timeTxt.setVisibility(View.VISIBLE);
		}
		// The text is set even when the time view is hidden, so a row made visible later never
		// shows a stale time. The text is whatever DateUtil.getChatTime returns for
		// entity.getTime().
		chatHolder.timeTxt.setText(DateUtil.getChatTime(entity.getTime()));
		// Shows this row's text and resets status and bubble background left from a recycled row.
		chatHolder.statusImage.setVisibility(View.GONE);
		chatHolder.messageTxt.setText(entity.getMessage());
		chatHolder.messageTxt.setBackgroundDrawable(null);
		chatHolder.messageTxt.setBackgroundResource(0);
		chatHolder.messageTxt.setGravity(Gravity.TOP);

		return convertView;
	}

	class ChatHolder {
		public LinearLayout messageLayout;
		public TextView messageTxt;
		public ImageView rImage;
		public ImageView statusImage;
		public TextView timeTxt;
		public boolean isComMsg = false;
	}
}
