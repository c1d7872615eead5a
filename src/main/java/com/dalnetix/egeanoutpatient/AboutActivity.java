/*
 * Shows the about screen, whose confirm button records an update choice and starts an update check
 * behind a wait dialog. The check runs through AutoUpdateUtil with this activity's handler.
 * Message 111 hands the handler a value that a worker thread passes to AutoUpdate, and message 112
 * closes the dialog. The back image and the title text both just close the screen.
 */
package com.dalnetix.egeanoutpatient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.autoUpdate.AutoUpdate;
import com.dalnetix.egeanoutpatient.util.AutoUpdateUtil;
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.SharedPre;
import com.dalnetix.egeanoutpatient.util.ShowProgressDialog;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled from message 111's object just before MyThread starts, so the thread reads the value
	 * that message carried; it stays empty until then.
	 */
	String data = "";

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				data = msg.obj + "";
				MyThread myth = new MyThread();
				myth.start();
				break;
			case 112:
				// The dialog exists only after the confirm button has been pressed, so this check
				// avoids dismissing a null dialog if 112 arrives without it.
				if(dialog != null){
					dialog.dismiss();
				}
				break;
			}
		}
	};

	private LoadingDialog dialog ;
	/**
	 * Runs AutoUpdate off the main thread and hands it this handler, which gets message 112 when
	 * the check ends.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			new AutoUpdate(AboutActivity.this, handler, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		titleView();
		Button okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
	}

	/**
	 * 自定义标题
	 */
	private void titleView() {
		ImageView backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		TextView englishTxt=(TextView)findViewById(R.id.englishTxt);
		TextView titleTxt = (TextView) findViewById(R.id.tileTxt);
		englishTxt.setText(R.string.com_titel);
		titleTxt.setText("关于");
		englishTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			SharedPre.save(this, SharedPre.user_update_status, "next");
			showProgressDialog();
			break;
		case R.id.backImg:
			finish();
			break;
		}
	}
	
	private void showProgressDialog() {
		// Kept in the field so that message 112 can dismiss it later.
		dialog = ShowProgressDialog.showWaitDialog(this, this.getResources().getString(R.string.wit));
		AutoUpdateUtil.autoUpdateUtil(handler);
	}
}
