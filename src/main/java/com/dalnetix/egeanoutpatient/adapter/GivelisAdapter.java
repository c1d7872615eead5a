/*
 * Shows a list of Map records as rows of four text fields (name, jfdata, reason and datetime) from
 * one inflated layout. The ViewHolder caches the four TextViews in the row's tag, so a recycled
 * row only has its text replaced. mData is public and is read on every getCount and getView call,
 * so the caller can change it and then ask the list to redraw.
 */
package com.dalnetix.egeanoutpatient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnetix.egeanoutpatient.R;

import java.util.List;
import java.util.Map;

/**
 * 赠送列表适配器
 */
@SuppressWarnings("rawtypes")
public class GivelisAdapter extends android.widget.BaseAdapter
{
	private Context mContext;
	class ViewHolder
	{
		TextView name;
		TextView jfdata;
		TextView datetime;
		TextView reason;
		
	}
	public List<Map<String, Object>> mData;
	public GivelisAdapter(Context context, List<Map<String, Object>> data)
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
			mConvertView = LayoutInflater.from(mContext).inflate(R.layout.activity_giveitem, null);
			mHolder = new ViewHolder();
			mHolder.name = (TextView) mConvertView.findViewById(R.id.name);
			mHolder.jfdata = (TextView) mConvertView.findViewById(R.id.jfdata);
			mHolder.reason = (TextView) mConvertView.findViewById(R.id.reason);
			mHolder.datetime = (TextView) mConvertView.findViewById(R.id.datetime);
			mConvertView.setTag(mHolder);
		}else
		{
			mHolder = (ViewHolder) mConvertView.getTag();
		}
		Map<String, Object> data = mData.get(mPosition);
		// Every field is set on each call, so no text carries over from a recycled row; a missing
		// key prints as null.
		mHolder.name.setText(data.get("name")+"");
		mHolder.jfdata.setText(data.get("jfdata")+"");
		mHolder.reason.setText(data.get("reason")+"");
		mHolder.datetime.setText(data.get("datetime")+"");
		return mConvertView;
	}
	
}
