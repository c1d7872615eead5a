/*
 * Lists PatientBean records with their name and avatar, and marks patients who have unread chat
 * messages. The third constructor copies the given EMConversation list into copyConversationList.
 * For each row, getView scans that copy for a conversation whose id equals "u-" plus the patient's
 * guid in lower case. On a match with a nonzero unread count, the row shows the count and the
 * item_set view, and the bean is flagged through setRead(1). With either of the other constructors
 * the copy stays null, so no badge is shown.
 */
package com.dalnetix.egeanoutpatient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnetix.egeanoutpatient.R;
import com.dalnetix.egeanoutpatient.bean.PatientBean;
import com.dalnetix.egeanoutpatient.view.CircleImageView;
import com.hyphenate.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者列表适配器
 */
@SuppressWarnings("rawtypes")
public class PatientAdapter extends android.widget.BaseAdapter
{
	private float mDownX;
	private float mUpX;
	private Context mContext;
	class ViewHolder
	{
		TextView name;
		TextView onclikTxt;
		TextView item_set;
		TextView unread_msg_number;
		// 个人信息
		CircleImageView photoImg;
	}
	public List<PatientBean> mData;
	public PatientAdapter(Context context, List<PatientBean> data, Handler mHandlers)
	{
		mData = data;
		mContext = context;
		mHandler = mHandlers;
	}
	public PatientAdapter(Context context, List<PatientBean> data)
	{
		mData = data;
		mContext = context;
	}
	private List<EMConversation> conversationList;
	private List<EMConversation> copyConversationList;
	public PatientAdapter(Context context, List<PatientBean> data,List<EMConversation> objects)
	{
		mData = data;
		mContext = context;
		this.conversationList = objects;
		copyConversationList = new ArrayList<EMConversation>();
		// The copy is taken once, here, so adding or removing conversations in the passed list
		// later does not change what getView scans.
		copyConversationList.addAll(objects);
	}
	

	@Override
    public int getCount()
	{
	    return mData.size();
	}

	@Override
    public Object getItem(int Index)
	{
	    return mData.get(Index);
	}

	@Override
    public long getItemId(int Index)
	{
	    return Index;
	}
	
	Handler mHandler;
	public static int pont = -1;
	@SuppressLint("NewApi")
	@Override
	public View getView(final int mPosition, View mConvertView,ViewGroup parent)
	{
		final ViewHolder mHolder;
		if(mConvertView == null)
		{
			mConvertView = LayoutInflater.from(mContext).inflate(R.layout.activity_patientitem, null);
			mHolder = new ViewHolder();
			mHolder.name = (TextView) mConvertView.findViewById(R.id.name);
			mHolder.onclikTxt = (TextView) mConvertView.findViewById(R.id.onclikTxt);
			mHolder.item_set = (TextView) mConvertView.findViewById(R.id.item_set);
			mHolder.unread_msg_number = (TextView) mConvertView.findViewById(R.id.unread_msg_number);
			mHolder.photoImg=(CircleImageView) mConvertView.findViewById(R.id.photoImg);
			mConvertView.setTag(mHolder);
		}else
		{
			mHolder = (ViewHolder) mConvertView.getTag();
		}

		// Both badge views are hidden first, so a recycled row drops an earlier patient's badge;
		// only a match in the loop below shows them again.
		mHolder.unread_msg_number.setVisibility(View.GONE);
		mHolder.item_set.setVisibility(View.GONE);
		PatientBean data = mData.get(mPosition);
		mHolder.name.setText(data.getpName()+"");
		if(data.getPicBitmap()!=null){
			byte[] bis=data.getPicBitmap();
			// The avatar bytes are decoded on every bind. Bytes that do not form a decodable image
			// give a null Bitmap, which leaves the ImageView empty rather than showing the default
			// icon.
			Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
			mHolder.photoImg.setImageBitmap(bitmap);
		}else{
			mHolder.photoImg.setImageResource(R.drawable.item_photo_ico);
		}

		if (copyConversationList != null && copyConversationList.size() > 0) {
			for (int i = 0; i < copyConversationList.size(); i++) {
				EMConversation conversation = copyConversationList.get(i);
				String username = conversation.conversationId();
				System.out.println(String.valueOf(conversation.getUnreadMsgCount())+"=="+username);
				// For example, guid "ABC-12" gives "u-abc-12", so a conversation id matches only
				// in lower case; a null guid gives "u-null".
				String uguid=("u-"+data.getpGuId()).toLowerCase();
				if (username.equals(uguid)&&conversation.getUnreadMsgCount() > 0) {
					System.out.println("=="+String.valueOf(conversation.getUnreadMsgCount()));
					mHolder.unread_msg_number.setVisibility(View.VISIBLE);
					mHolder.unread_msg_number.setText(String.valueOf(conversation.getUnreadMsgCount()));
					mHolder.item_set.setVisibility(View.VISIBLE);
					data.setRead(1);
					// The first matching conversation wins, and setRead(1) changes the bean held
					// in mData, not just the row's view.
					break;
				}
			}
		}
		return mConvertView;
	}
}
