/*
 * Shared parent for the app's screens that wires a common header; titleView must be called after
 * setContentView with a layout containing backImg, englishTxt and tileTxt, and both back controls
 * share one listener that finishes the activity.
 */
package com.dalnetix.egeanoutpatient;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * 所有界面的父类
 */
public class BaseActivity extends Activity {

	/**
	 * 页面头部：显示标题，返回图标和左上文字都关闭本页
	 */
	protected void titleView(String title) {
		View.OnClickListener back = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.backImg).setOnClickListener(back);
		TextView englishTxt = (TextView) findViewById(R.id.englishTxt);
		englishTxt.setText(R.string.com_titel);
		englishTxt.setOnClickListener(back);
		((TextView) findViewById(R.id.tileTxt)).setText(title);
	}
}
