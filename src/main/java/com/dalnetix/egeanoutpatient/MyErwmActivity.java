package com.dalnetix.egeanoutpatient;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.egeanoutpatient.util.PopupwinUtil;
import com.dalnetix.egeanoutpatient.util.SharedPre;

/**
 * 我的二维码
 */
public class MyErwmActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myerwm);
		ImageView backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		TextView englishTxt = (TextView) findViewById(R.id.englishTxt);
		TextView titleTxt = (TextView) findViewById(R.id.tileTxt);
		englishTxt.setText(R.string.com_titel);
		titleTxt.setText("我的二维码");
		englishTxt.setOnClickListener(this);
		// 弹窗要依附窗口，窗口建好后再打开
		findViewById(R.id.all).post(new Runnable() {
			@Override
			public void run() {
				PopupwinUtil.openListPopupwin(SharedPre.get(MyErwmActivity.this, SharedPre.user_guId), MyErwmActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
