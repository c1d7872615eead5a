/*
 * List adapter that shows each visit record as one row holding only its date text, reusing
 * recycled rows through a ViewHolder kept in the view's tag.
 */
package com.dalnetix.egeanoutpatient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnetix.egeanoutpatient.R;
import com.dalnetix.egeanoutpatient.bean.TreatNotes;

import java.util.List;

/**
 * 就诊记录列表适配器
 */
public class TreatNotesAdapter extends BaseAdapter
{
	private List<TreatNotes> mData;
	private Context mContext;
	/**
	 * Caches the row's TextView so recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		TextView date;
	}
	public TreatNotesAdapter(Context context, List<TreatNotes> data)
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
		// The item id is just the position, so ids are not stable across changes to the list.
		return Index;
	}

	@Override
	public View getView(int mPosition, View mConvertView, ViewGroup parent)
	{
		ViewHolder mHolder;
		if (mConvertView == null)
		{
			// Inflated with a null parent, so layout parameters on the row's root element are not
			// applied by the list.
			mConvertView = LayoutInflater.from(mContext).inflate(R.layout.activity_treatnotesitem, null);
			mHolder = new ViewHolder();
			mHolder.date = (TextView) mConvertView.findViewById(R.id.date);
			mConvertView.setTag(mHolder);
		} else
		{
			mHolder = (ViewHolder) mConvertView.getTag();
		}
		mHolder.date.setText(mData.get(mPosition).getData());
		return mConvertView;
	}
}
