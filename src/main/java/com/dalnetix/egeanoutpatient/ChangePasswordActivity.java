/*
 * Lets a signed-in user change their password. onCreate binds the form, shows the stored name and
 * starts a background thread that loads the profile photo; the save button runs updatePwd.
 * updatePwd checks the three fields and the network, shows a wait dialog and sends the account
 * guid with the old and new passwords through AccountDao. The request callback turns the server's
 * resultCode into one message string and posts it to handler, which closes the dialog and then
 * either shows a toast or closes the screen. The photo thread posts to the same handler, so all
 * view updates go through it.
 */
package com.dalnetix.egeanoutpatient;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.egeanoutpatient.dal.AccountDao;
import com.dalnetix.egeanoutpatient.dal.AccountDaoFactory;
import com.dalnetix.egeanoutpatient.tool.Common;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.util.FileUtil;
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.MNetUtils;
import com.dalnetix.egeanoutpatient.util.SharedPre;
import com.dalnetix.egeanoutpatient.util.ShowProgressDialog;
import com.dalnetix.egeanoutpatient.util.ToastUtil;
import com.dalnetix.egeanoutpatient.view.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;

//修改密码界面
public class ChangePasswordActivity extends BaseActivity implements OnClickListener {
	private AccountDao accountdao;
	/**
	 * Read once from SharedPre in onCreate; used both in the photo URL and in the password
	 * request.
	 */
	private String accguid;// accguid
	private String mOldpwd;// 原始密码
	private String mNewPwd;// 新密码
	private String mConfirmpwd;// 确认密码
	private EditText mOldpwdTxt;
	private EditText mNewPwdTxt;
	private EditText mConfirmpwdTxt;
	private Button mSaveBtn;
	private CircleImageView photoImg;
	private TextView mNameTxt;// 姓名
	private String mName;
	private LoadingDialog loadingDialog;
	/**
	 * Written on the photo thread and read in handler case 2; a null value makes case 2 show the
	 * default image.
	 */
	private Bitmap photoBitmap;// 头像
	/**
	 * Built with the activity on the main thread, so this no-argument Handler runs messages there;
	 * the photo thread and the request callback post here instead of touching views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the wait dialog, the photo message 2 included.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			// Case 1 carries the request outcome: the string "1" means success, and any other
			// string is the text to show.
			case 1:
				String data = msg.obj.toString();
				if (data.equals("1")) {

					ToastUtil.showToast(ChangePasswordActivity.this, "修改成功！", Toast.LENGTH_SHORT);
					finish();
				} else {
					ToastUtil.showToast(ChangePasswordActivity.this, data, Toast.LENGTH_SHORT);
				}

				break;
			case 2:
				if (photoBitmap != null) {
					photoImg.setImageBitmap(photoBitmap);

				} else {
					photoImg.setImageResource(R.drawable.user_photo);
				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		accountdao = AccountDaoFactory.newInstance();
		titleView();
		photoImg = (CircleImageView) findViewById(R.id.photoImg);
		mNameTxt = (TextView) findViewById(R.id.name);
		mOldpwdTxt = (EditText) findViewById(R.id.oldpwd);
		mNewPwdTxt = (EditText) findViewById(R.id.newpwd);
		mConfirmpwdTxt = (EditText) findViewById(R.id.confirmpwd);
		mSaveBtn = (Button) findViewById(R.id.okBtn);
		mSaveBtn.setOnClickListener(this);
		accguid = SharedPre.get(ChangePasswordActivity.this, SharedPre.user_guId);
		mName = SharedPre.get(this, SharedPre.user_name);
		// A stored text "null" counts as no name, and the layout's own text stays.
		if (null != mName && !mName.equals("null")) {
			mNameTxt.setText(mName);
		}
		// Loads the photo off the main thread and hands the result to handler as message 2.
		new Thread() {
			public void run() {
				String imgs = SharedPre.get(ChangePasswordActivity.this, SharedPre.user_photo);
				// With no stored photo name no message is posted, so the layout's image stays as
				// it is.
				if (imgs != null && imgs.length() > 0) {
					String photoUrl = Common.PhotoService + accguid + "/Face/" + imgs;
					// The bitmap is requested at 100 by 100; the URL is PhotoService, then the
					// guid, then "/Face/", then the file name.
					photoBitmap = FileUtil.getImageURIPIC(photoUrl, imgs, 100, 100);
					handler.sendEmptyMessage(2);
				}
			};
		}.start();

	}

	private void titleView() {
		ImageView backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);

		TextView englishTxt = (TextView) findViewById(R.id.englishTxt);
		TextView titleTxt = (TextView) findViewById(R.id.tileTxt);

		englishTxt.setText(R.string.com_titel);
		titleTxt.setText("修改密码");

		// The title text closes the screen just as backImg does through onClick.
		englishTxt.setOnClickListener(new OnClickListener() {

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
			updatePwd();
			break;
		case R.id.backImg:
			finish();
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: old password
	 * present, not 1 to 5 characters long, then the same two checks for the new and confirm
	 * fields, then confirm equal to new, then network. For example, an old password "abc12" stops
	 * at the second check, and any six-character entry passes on.
	 */
	private void updatePwd() {
		if (mOldpwdTxt.getText().length() == 0) {
			ToastUtil.showToast(ChangePasswordActivity.this, "请输入原始密码！", Toast.LENGTH_SHORT);
		} else {
			mOldpwd = mOldpwdTxt.getText().toString();
			if (mOldpwd.length() > 0 && mOldpwd.length() < 6) {
				ToastUtil.showToast(ChangePasswordActivity.this, "密码位数为6~16位，请重新输入密码！", Toast.LENGTH_SHORT);
			} else if (mNewPwdTxt.getText().length() == 0) {
				ToastUtil.showToast(ChangePasswordActivity.this, "请输入新密码！", Toast.LENGTH_SHORT);
			} else {
				mNewPwd = mNewPwdTxt.getText().toString();
				if (mNewPwd.length() > 0 && mNewPwd.length() < 6) {
					ToastUtil.showToast(ChangePasswordActivity.this, "密码位数为6~16位，请重新输入密码！", Toast.LENGTH_SHORT);
				} else if (mConfirmpwdTxt.getText().length() == 0) {
					ToastUtil.showToast(ChangePasswordActivity.this, "请输入密码！", Toast.LENGTH_SHORT);
				} else {
					mConfirmpwd = mConfirmpwdTxt.getText().toString();
					if (mConfirmpwd.length() > 0 && mConfirmpwd.length() < 6) {
						ToastUtil.showToast(ChangePasswordActivity.this, "密码位数为6~16位，请重新输入密码！", Toast.LENGTH_SHORT);
					} else {
						// An exact, case-sensitive string comparison.
						if (!mConfirmpwd.equals(mNewPwd)) {
							ToastUtil.showToast(ChangePasswordActivity.this, "密码输入不一致，请重新输入密码！", Toast.LENGTH_SHORT);
						} else {
							if (!MNetUtils.isConnected(this)) {
								ToastUtil.showToast(ChangePasswordActivity.this, "网络出现异常，请检查网络！", Toast.LENGTH_SHORT);
								return;
							}
							// Kept in a field so handler can dismiss it when the result arrives.
							loadingDialog = ShowProgressDialog.showWaitDialog(ChangePasswordActivity.this, getResources().getString(R.string.wits));
							accountdao.ModCustPwdByGuid(accguid, mOldpwd, mNewPwd, new HttpUtils.CallBack() {

								@Override
								public void onRequestComplete(String result) {

									Message msg = new Message();
									String str = "修改失败！";
									// A null, empty or "-1" result skips parsing and posts the
									// failure text.
									if (result != null && result.length() > 0 && !result.equals("-1")) {
										JSONArray jsonArray;
										try {
											// Set before parsing, so a JSONException still posts
											// message 1 with the default failure text.
											msg.what = 1;
											jsonArray = new JSONArray(result);
											// Only the first object's resultCode is read.
											String resultCode = jsonArray.getJSONObject(0).getString("resultCode");
											switch (resultCode) {
											case "0":
												// The new password is stored locally only for code
												// 0, before success is posted.
												SharedPre.save(ChangePasswordActivity.this, SharedPre.user_pwd, mNewPwd);
												str = "1";
												break;
											case "3013":
												str = "原始密码错误，请重新输入密码！";
												break;
											case "9000":
												str = "服务器繁忙，请稍后操作！";
												break;
											default:
												str = "修改失败！";
												break;
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										msg.what = 1;
										str = "修改失败！";
									}
									msg.obj = str;
									handler.sendMessage(msg);

								}
							});

						}
					}
				}
			}
		}
	}

}
