/*
 * Shows the doctor's QR code screen by opening a popup built from the user guid saved in
 * SharedPre, with the popup call queued on the root view.
 */
package com.dalnetix.egeanoutpatient;

import android.os.Bundle;

import com.dalnetix.egeanoutpatient.util.PopupwinUtil;
import com.dalnetix.egeanoutpatient.util.SharedPre;

/**
 * 我的二维码
 */
public class MyErwmActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myerwm);
		titleView("我的二维码");
		// 弹窗要依附窗口，窗口建好后再打开
		findViewById(R.id.all).post(new Runnable() {
			@Override
			public void run() {
				PopupwinUtil.openListPopupwin(SharedPre.get(MyErwmActivity.this, SharedPre.user_guId), MyErwmActivity.this);
			}
		});
	}
}
