/*
 * Progress dialog built in code: a vertical layout with a spinner above a white message on a
 * rounded translucent black panel, themed by the dialog style resource.
 */
package com.dalnetix.egeanoutpatient.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnetix.egeanoutpatient.R;

/**
 * 加载等待框（进度圈 + 提示文字）
 *
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String msg) {
		super(context, R.style.dialog);
		// 16dp in pixels; half of it serves as the corner radius and the gap above the text.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(pad / 2);
		layout.setBackground(bg);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(msg);
		text.setTextColor(Color.WHITE);
		text.setPadding(0, pad / 2, 0, 0);
		layout.addView(text);
		setContentView(layout);
	}
}
