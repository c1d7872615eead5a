/*
 * Shows the profile fields stored in SharedPre, loads the avatar image in the background and
 * routes taps to the password, phone, QR-code, about and logout actions. intView fills the text
 * views. A worker thread then downloads the photo into photoBitmap and signals the handler with
 * message 2, which sets the image on the UI thread. logout shows a progress dialog and calls
 * OutpatientHelper. On success it clears stored preferences, finishes MainActivity's instance and
 * this screen, and opens the login screen; on error it shows a toast.
 */
package com.dalnetix.egeanoutpatient;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.egeanoutpatient.chat.OutpatientHelper;
import com.dalnetix.egeanoutpatient.tool.Common;
import com.dalnetix.egeanoutpatient.util.FileUtil;
import com.dalnetix.egeanoutpatient.util.SharedPre;
import com.dalnetix.egeanoutpatient.view.CircleImageView;
import com.hyphenate.EMCallBack;

/**
 * 个人信息: profile screen showing stored user fields and avatar, with links to account settings
 * and logout.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	/** 头像 */
	private CircleImageView photoImg;
	private TextView updatepwd, updatephone;
	private TextView mEwmTxt;
	private Bitmap photoBitmap;
	private String accGuid;
	/** 名称 */
	private TextView mNameTxt;
	/** 科室 */
	private TextView mDivisionText;
	/** 职位 */
	private TextView mPositionTxt;
	/** 地址 */
	private TextView mAddressTxt;
	/** 擅长 */
	private TextView mGoodTxt;
	/** 介绍 */
	private TextView mDescriptionTxt;
	/**
	 * Raw values read from SharedPre in intView, kept only to decide which text views get filled.
	 */
	private String mName, mDivision, mPosition, mAddress, mGood, mDescription;
	/** 退出 */
	private TextView mBackTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		accGuid = SharedPre.get(UserInfoActivity.this, SharedPre.user_guId);
		titleView();
		// 修改密码
		updatepwd = (TextView) findViewById(R.id.updatepwd);
		// 修改手机号
		updatephone = (TextView) findViewById(R.id.updatephone);
		// 二维码
		mEwmTxt = (TextView) findViewById(R.id.ewmbtn);
		updatepwd.setOnClickListener(this);
		updatephone.setOnClickListener(this);
		mEwmTxt.setOnClickListener(this);
		// 关于
		TextView abuotTxt = (TextView) findViewById(R.id.abuotTxt);
		abuotTxt.setOnClickListener(this);
		intView();
	}

	/** 顶部 */
	private void titleView() {
		ImageView backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		TextView englishTxt = (TextView) findViewById(R.id.englishTxt);
		TextView titleTxt = (TextView) findViewById(R.id.tileTxt);
		englishTxt.setText(R.string.com_titel);
		titleTxt.setText("我的信息");
		englishTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void intView() {
		mNameTxt = (TextView) findViewById(R.id.name);
		mDivisionText = (TextView) findViewById(R.id.division);
		mPositionTxt = (TextView) findViewById(R.id.position);
		mAddressTxt = (TextView) findViewById(R.id.address);
		mGoodTxt = (TextView) findViewById(R.id.good);
		mDescriptionTxt = (TextView) findViewById(R.id.description);
		photoImg = (CircleImageView) findViewById(R.id.photoImg);
		mBackTxt = (TextView) findViewById(R.id.backTxt);
		mBackTxt.setOnClickListener(this);
		mName = SharedPre.get(UserInfoActivity.this, SharedPre.user_name);
		mDivision = SharedPre.get(UserInfoActivity.this, SharedPre.user_division);
		mPosition = SharedPre.get(UserInfoActivity.this, SharedPre.user_position);
		mAddress = SharedPre.get(UserInfoActivity.this, SharedPre.user_address);
		mGood = SharedPre.get(UserInfoActivity.this, SharedPre.user_good);
		mDescription = SharedPre.get(UserInfoActivity.this, SharedPre.user_description);
		// A stored value may be the literal string "null"; such values and missing ones leave the
		// text view with its layout text.
		if (mDivision != null && !mDivision.equals("null")) {
			mDivisionText.setText(mDivision);
		}
		if (mName != null && !mName.equals("null")) {
			mNameTxt.setText(mName);
		}
		if (mPosition != null && !mPosition.equals("null")) {
			mPositionTxt.setText(mPosition);
		}
		if (mAddress != null && !mAddress.equals("null")) {
			mAddressTxt.setText(mAddress);
		}
		if (mGood != null && !mGood.equals("null")) {
			mGoodTxt.setText(mGood);
		}
		if (mDescription != null && !mDescription.equals("null")) {
			mDescriptionTxt.setText(mDescription);
		}
		// The photo is fetched on a worker thread and handed over through the photoBitmap field;
		// message 2 asks the UI-thread handler to show it.
		new Thread() {
			public void run() {
				String imgs = SharedPre.get(UserInfoActivity.this, SharedPre.user_photo);
				// With no stored photo name no message is sent, so photoImg keeps whatever the
				// layout sets.
				if (imgs != null && imgs.length() > 0) {
					// The address is Common.PhotoService, then the account guid, then "/Face/",
					// then the stored file name.
					String photoUrl = Common.PhotoService + accGuid + "/Face/" + imgs;
					photoBitmap = FileUtil.getImageURIPIC(photoUrl, imgs, 100, 100);
					handler.sendEmptyMessage(2);
				}
			};
		}.start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// When getImageURIPIC yields null, the default user_photo drawable is shown
				// instead.
				if (photoBitmap != null) {
					photoImg.setImageBitmap(photoBitmap);
				} else {
					photoImg.setImageResource(R.drawable.user_photo);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			// 返回
			finish();
			break;
		case R.id.updatepwd:
			startActivity(new Intent(UserInfoActivity.this, ChangePasswordActivity.class));
			break;
		case R.id.updatephone:
			startActivity(new Intent(UserInfoActivity.this, ChangePhoneActivity.class));
			break;
		case R.id.ewmbtn:
			startActivity(new Intent(UserInfoActivity.this, MyErwmActivity.class));
			break;
		case R.id.abuotTxt:
			startActivity(new Intent(UserInfoActivity.this, AboutActivity.class));
			break;
		case R.id.backTxt:
			logout();
			break;
		default:
			break;
		}
	}

	/** 退出 */
	private void logout() {
		// The dialog cannot be closed by touching outside it; only the success or error callback
		// dismisses it.
		final ProgressDialog pd = new ProgressDialog(this);
		String st = getResources().getString(R.string.Are_logged_out);
		pd.setMessage(st);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		OutpatientHelper.getInstance().logout(false, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Both callbacks post their work with runOnUiThread, since the dialog, toast and
				// activity calls must run on the UI thread.
				UserInfoActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						// Preferences are cleared first so the login screen starts with no stored
						// user; finishing MainActivity as well leaves no screen of the old session
						// behind.
						SharedPre.clear(UserInfoActivity.this);
						MainActivity.instance.finish();
						finish();
						startActivity(new Intent(UserInfoActivity.this, LoginActivity.class));
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				UserInfoActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						// On error nothing is cleared; only the dialog closes and a failure toast
						// appears.
						Toast.makeText(UserInfoActivity.this, "退出失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
}
