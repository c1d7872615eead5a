/*
 * Binds credit records held in Maps to rows showing name, jfdata, a type label and datetime,
 * reusing cached views through a ViewHolder tag. The "type" entry, turned into text, selects one
 * of four fixed labels for the values 1 to 4.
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
 * 总积分汇总适配器
 */

public class TotalCreditsAdapter extends android.widget.BaseAdapter
{
	public List<Map<String, Object>> mData;
	private Context mContext;
	class ViewHolder
	{
		TextView name;
		TextView jfdata;
		TextView type;
		TextView datetime;
	}
	public TotalCreditsAdapter(Context context, List<Map<String, Object>> data)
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
			mConvertView = LayoutInflater.from(mContext).inflate(R.layout.activity_creditsitem, null);
			mHolder = new ViewHolder();
			mHolder.name = (TextView) mConvertView.findViewById(R.id.name);
			mHolder.jfdata = (TextView) mConvertView.findViewById(R.id.jfdata);
			mHolder.type = (TextView) mConvertView.findViewById(R.id.type);
			mHolder.datetime = (TextView) mConvertView.findViewById(R.id.datetime);
			mConvertView.setTag(mHolder);
		}else
		{
			mHolder = (ViewHolder) mConvertView.getTag();
		}
		Map<String, Object> data = mData.get(mPosition);
		mHolder.name.setText(data.get("name")+"");
		mHolder.jfdata.setText(data.get("jfdata")+"");
		// For example, a type stored as Integer 2 becomes "2" and gets the second label. Any other
		// value, null included, matches no branch and sets no text, so a recycled row keeps the
		// label of the row it last showed.
		String type=data.get("type")+"";
		if(type.equals("1")){
			mHolder.type.setText("系统赠送");
		}else if(type.equals("2")){
			mHolder.type.setText("医生赠送");
		}else if(type.equals("3")){
			mHolder.type.setText("患者索取");
		}else if(type.equals("4")){
			mHolder.type.setText("医生购买");
		}
		mHolder.datetime.setText(data.get("datetime")+"");
		return mConvertView;
	}
}
