/*
 * Renders sign-in rows from Map records holding name, number and total, and highlights rows whose
 * "isFlag" entry equals "1" with the color_61b663 background and white text. The last row in the
 * list also shows hintTxt and xTxt2 in place of xTxt1. Every visual property touched in either
 * branch is set on each bind, because rows are recycled between positions.
 */
package com.dalnetix.egeanoutpatient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnetix.egeanoutpatient.R;

import java.util.List;
import java.util.Map;

/**
 * 签到列表适配器
 */
@SuppressWarnings("rawtypes")
public class SignAdapter extends android.widget.BaseAdapter
{
	private float mDownX,mUpX;
	private Context mContext;
	class ViewHolder
	{
		TextView name,number,total,hintTxt,xTxt1,xTxt2;
		RelativeLayout signItme;
	}
	public List<Map<String, Object>> mData;
	public SignAdapter(Context context, List<Map<String, Object>> data)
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
			mConvertView = LayoutInflater.from(mContext).inflate(R.layout.activity_signitme, null);
			mHolder = new ViewHolder();
			mHolder.name = (TextView) mConvertView.findViewById(R.id.name);
			mHolder.number = (TextView) mConvertView.findViewById(R.id.number);
			mHolder.total = (TextView) mConvertView.findViewById(R.id.total);
			mHolder.xTxt1 = (TextView) mConvertView.findViewById(R.id.xTxt1);
			mHolder.xTxt2 = (TextView) mConvertView.findViewById(R.id.xTxt2);
			mHolder.hintTxt = (TextView) mConvertView.findViewById(R.id.hintTxt);
			mHolder.signItme = (RelativeLayout) mConvertView.findViewById(R.id.signItme);
			mConvertView.setTag(mHolder);
		}else
		{
			mHolder = (ViewHolder) mConvertView.getTag();
		}
		Map<String, Object> data = mData.get(mPosition);
		mHolder.name.setText(data.get("name")+"");
		mHolder.number.setText(data.get("number")+"");
		mHolder.total.setText(data.get("total")+"");
		// isFlag is compared with equals on the raw Object. A String "1" highlights the row, an
		// Integer 1 does not, and a missing key throws NullPointerException.
		if(data.get("isFlag").equals("1")){
			mHolder.signItme.setBackgroundResource(R.color.color_61b663);
			mHolder.name.setTextColor(Color.parseColor("#FFFFFF"));
			mHolder.number.setTextColor(Color.parseColor("#FFFFFF"));
			mHolder.total.setTextColor(Color.parseColor("#FFFFFF"));
		}else{
			// The white branch sets the layout's text colour back, for a recycled highlighted row.
			mHolder.signItme.setBackgroundResource(R.color.white);
			mHolder.name.setTextColor(Color.parseColor("#4D4948"));
			mHolder.number.setTextColor(Color.parseColor("#4D4948"));
			mHolder.total.setTextColor(Color.parseColor("#4D4948"));
		}
		// Hint and alternate text start hidden and xTxt1 shown for each row; only the last position
		// shows them and hides xTxt1.
		mHolder.xTxt1.setVisibility(View.VISIBLE);
		mHolder.xTxt2.setVisibility(View.GONE);
		mHolder.hintTxt.setVisibility(View.GONE);
		
		// mData.size() is read at bind time, so once items are appended, the old last row loses
		// these extras the next time it is rebound. In a one-item list, position 0 is both the
		// first and the last row.
		if(mPosition==(mData.size()-1)){
			mHolder.hintTxt.setVisibility(View.VISIBLE);
			mHolder.xTxt2.setVisibility(View.VISIBLE);
			mHolder.xTxt1.setVisibility(View.GONE);
		}
		return mConvertView;
	}
	
}
