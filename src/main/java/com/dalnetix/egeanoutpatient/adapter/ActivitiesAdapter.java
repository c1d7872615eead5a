/*
 * Shows a list of image-only rows, each backed by a Map whose "pic" entry, when it holds a Bitmap,
 * fills the row's ImageView; otherwise a default drawable is shown. Each row is inflated once, and
 * its ImageView is cached in a ViewHolder kept as the view's tag, so recycled rows skip the
 * lookup.
 */
package com.dalnetix.egeanoutpatient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnetix.egeanoutpatient.R;

import java.util.List;
import java.util.Map;

/**
 * 活动列表适配器
 */
public class ActivitiesAdapter extends android.widget.BaseAdapter
{
	private Context mContext;
	class ViewHolder
	{
		ImageView img;
	}
	public List<Map<String, Object>> mData;
	public ActivitiesAdapter(Context context, List<Map<String, Object>> data)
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
	
	Handler mHandler;
	public static int pont = -1;
	@SuppressLint("NewApi")
	@Override
	public View getView(final int mPosition, View mConvertView,ViewGroup parent)
	{
		final ViewHolder mHolder;
		// A null convertView means the list has no row to recycle, so the layout is inflated and
		// its holder stored as the tag; otherwise the holder stored earlier is read back.
		if(mConvertView == null)
		{
			mConvertView = LayoutInflater.from(mContext).inflate(R.layout.activity_activitiesitem, null);
			mHolder = new ViewHolder();
			mHolder.img = (ImageView) mConvertView.findViewById(R.id.img);
			mConvertView.setTag(mHolder);
		}else
		{
			mHolder = (ViewHolder) mConvertView.getTag();
		}
		// A missing "pic" key gives null and so the default image; a value that is not a Bitmap
		// makes this cast throw ClassCastException.
		Bitmap b=(Bitmap) mData.get(mPosition).get("pic");
		if(b!=null){
			mHolder.img.setImageBitmap(b);
		}else{
			mHolder.img.setImageResource(R.drawable.item_img);
		}
		return mConvertView;
	}
	
}
