/*
 * Binds a list of Map records to rows that show name, jfdata, reason, datetime and consumption as
 * text, plus a status label driven by the "isGive" entry. Each value becomes text by concatenation
 * with "", so a missing key shows as the word null instead of throwing. When isGive is "0", the
 * label gets one text and colour and the isGetLayout block is hidden. Any other value, including a
 * missing key, gets the other text and colour and shows the block. Both branches set all three
 * properties, so a recycled row never keeps the previous row's state.
 */
package com.dalnetix.egeanoutpatient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetix.egeanoutpatient.R;

import java.util.List;
import java.util.Map;

/**
 * 收取列表适配器
 */

public class GetlistAdapter extends android.widget.BaseAdapter
{
	public List<Map<String, Object>> mData;
	private Context mContext;
	class ViewHolder
	{
		TextView name;
		TextView jfdata;
		TextView consumption;
		TextView isGive;
		TextView datetime;
		TextView reason;
		LinearLayout isGetLayout;
	}
	public GetlistAdapter(Context context, List<Map<String, Object>> data)
	{
		mData = data;
		mContext = context;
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
	public static int pont = -1;
	@SuppressLint("NewApi")
	@Override
	public View getView(final int mPosition, View mConvertView,ViewGroup parent)
	{
		final ViewHolder mHolder;
		if(mConvertView == null)
		{
			mConvertView = LayoutInflater.from(mContext).inflate(R.layout.activity_getitem, null);
			mHolder = new ViewHolder();
			mHolder.name = (TextView) mConvertView.findViewById(R.id.name);
			mHolder.jfdata = (TextView) mConvertView.findViewById(R.id.jfdata);
			mHolder.reason = (TextView) mConvertView.findViewById(R.id.reason);
			mHolder.datetime = (TextView) mConvertView.findViewById(R.id.datetime);
			mHolder.consumption = (TextView) mConvertView.findViewById(R.id.consumption);
			mHolder.isGive = (TextView) mConvertView.findViewById(R.id.isGive);
			mHolder.isGetLayout = (LinearLayout) mConvertView.findViewById(R.id.isGetLayout);
			mConvertView.setTag(mHolder);
		}else
		{
			mHolder = (ViewHolder) mConvertView.getTag();
		}
		Map<String, Object> data = mData.get(mPosition);
		mHolder.name.setText(data.get("name")+"");
		mHolder.jfdata.setText(data.get("jfdata")+"");
		mHolder.reason.setText(data.get("reason")+"");
		mHolder.datetime.setText(data.get("datetime")+"");
		mHolder.consumption.setText(data.get("consumption")+"");
		// Concatenation makes an Integer 0 and a String "0" compare alike here. A null entry
		// becomes "null" and falls to the else branch.
		String giveFlag=data.get("isGive")+"";
		if(giveFlag.equals("0")){
			mHolder.isGive.setText("赠送");
			mHolder.isGive.setTextColor(Color.parseColor("#61b663"));
			mHolder.isGetLayout.setVisibility(View.GONE);
		}else{
			mHolder.isGive.setText("已赠");
			mHolder.isGive.setTextColor(Color.parseColor("#aaa9a9"));
			mHolder.isGetLayout.setVisibility(View.VISIBLE);
		}
		return mConvertView;
	}
}
