/*
 * Lets a signed-in user move the account to a new mobile number confirmed by an SMS code. onCreate
 * reads the account guid, then intView binds the form, shows the stored name and starts a thread
 * that loads the profile photo. The code button runs sendMsg, which asks AccountDao to send a code
 * to the typed number. The save button runs save, which sends the guid, number and code. Both
 * callbacks turn the server's resultCode into a string and post it to handler: message 0 for
 * sending, 1 for saving, and 2 for the photo. handler closes the wait dialog and updates the
 * views.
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
import com.dalnetix.egeanoutpatient.util.TimerCount;
import com.dalnetix.egeanoutpatient.util.ToastUtil;
import com.dalnetix.egeanoutpatient.view.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;

// 修改手机号码
public class ChangePhoneActivity extends BaseActivity implements OnClickListener {
	private String accguid;// accguid
	private TextView mNameTxt;// 姓名
	private String mName;
	private EditText mPhonetxt;// 手机号码
	private EditText mVcodeTxt; // 验证码
	private String mPhone;
	private String mVcode;
	private CircleImageView photoImg;
	private Bitmap photoBitmap;// 头像

	private Button mSaveBtn;
	private Button phoneyzmbtn; // 手机验证码
	private LoadingDialog loadingDialog;
	private AccountDao accountdao;
	/**
	 * Replaced by a new TimerCount on each successful code send.
	 */
	private TimerCount timer = null;

	/**
	 * Created with the activity on the main thread, so every view update from the photo thread and
	 * the two request callbacks runs here; each message first dismisses the wait dialog, the photo
	 * message included.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				// String concatenation gives the text "null" instead of throwing if obj is null;
				// "1" means the code was sent.
				String sendResult = msg.obj + "";
				if (sendResult.equals("1")) {
					// The countdown runs 60000 ms in 1000 ms steps and is given the code button.
					timer = new TimerCount(60000, 1000, phoneyzmbtn);
					timer.start();
					ToastUtil.showToast(ChangePhoneActivity.this, "发送成功！", Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(ChangePhoneActivity.this, sendResult, Toast.LENGTH_SHORT);
				}
				break;
			case 1:
				// Case 1 is the save outcome: "1" means success and closes the screen, any other
				// string is shown as a toast.
				String data = msg.obj.toString();
				if (data.equals("1")) {

					ToastUtil.showToast(ChangePhoneActivity.this, "修改成功！", Toast.LENGTH_SHORT);
					finish();
				} else {
					ToastUtil.showToast(ChangePhoneActivity.this, data, Toast.LENGTH_SHORT);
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
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changephone);
		accountdao = AccountDaoFactory.newInstance();
		// Read before intView, whose photo thread builds the URL from it.
		accguid = SharedPre.get(ChangePhoneActivity.this, SharedPre.user_guId);
		titleView();
		intView();
	}

	private void titleView() {
		ImageView backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);

		TextView englishTxt = (TextView) findViewById(R.id.englishTxt);
		TextView titleTxt = (TextView) findViewById(R.id.tileTxt);

		englishTxt.setText(R.string.com_titel);
		titleTxt.setText("修改手机");

		englishTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	private void intView() {
		photoImg = (CircleImageView) findViewById(R.id.photoImg);
		mNameTxt = (TextView) findViewById(R.id.name);
		mVcodeTxt = (EditText) findViewById(R.id.phoneyzm);
		mPhonetxt = (EditText) findViewById(R.id.phone);
		phoneyzmbtn = (Button) findViewById(R.id.phoneyzmbtn);
		phoneyzmbtn.setOnClickListener(this);
		mSaveBtn = (Button) findViewById(R.id.okBtn);
		mSaveBtn.setOnClickListener(this);

		// A stored text "null" counts as no name and leaves the layout's text in place.
		mName = SharedPre.get(this, SharedPre.user_name);
		if (null != mName && !mName.equals("null")) {
			mNameTxt.setText(mName);
		}

		// Loads the 100 by 100 photo off the main thread; with no stored photo name nothing is
		// posted and the layout image stays.
		new Thread() {
			public void run() {
				String imgs = SharedPre.get(ChangePhoneActivity.this, SharedPre.user_photo);
				if (imgs != null && imgs.length() > 0) {
					String photoUrl = Common.PhotoService + accguid + "/Face/" + imgs;
					photoBitmap = FileUtil.getImageURIPIC(photoUrl, imgs, 100, 100);
					handler.sendEmptyMessage(2);
				}
			};
		}.start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			save();
			break;
		case R.id.phoneyzmbtn:
			sendMsg();
			break;
		case R.id.backImg:
			finish();
			break;
		}
	}

	/**
	 * Stops at the first failure with a toast: number present, not 1 to 10 characters long,
	 * network up. For example, a 10-digit number is rejected, while an entry of 11 or more
	 * characters goes on to the request.
	 */
	private void sendMsg() {
		if (mPhonetxt.getText().length() == 0) {
			ToastUtil.showToast(ChangePhoneActivity.this, "请输入手机号！", Toast.LENGTH_SHORT);
		} else {
			mPhone = mPhonetxt.getText().toString();
			if (mPhone.length() > 0 && mPhone.length() < 11) {
				ToastUtil.showToast(ChangePhoneActivity.this, "请输入正确的手机号码，长度为11位！", Toast.LENGTH_SHORT);
			} else {
				if (!MNetUtils.isConnected(this)) {
					ToastUtil.showToast(ChangePhoneActivity.this, "网络出现异常，请检查网络！", Toast.LENGTH_SHORT);
					return;
				}

				// Kept in the field so handler can dismiss it on reply.
				loadingDialog = ShowProgressDialog.showWaitDialog(ChangePhoneActivity.this, getResources().getString(R.string.sendwits));

				// Sends the typed number with the fixed argument "1".
				accountdao.Vcode_Add(mPhone, "1", new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {

						Message msg = new Message();
						String str = "发送失败！";
						// A null, empty or "-1" result posts the default failure text without
						// parsing.
						if (result != null && result.length() > 0 && !result.equals("-1")) {
							JSONArray jsonArray;
							try {
								// Message 0 routes the reply to the handler's send branch; on a
								// JSONException the default failure text is still posted with this
								// code.
								msg.what = 0;
								jsonArray = new JSONArray(result);
								String resultCode = jsonArray.getJSONObject(0).getString("resultCode");
								switch (resultCode) {
								case "0":
									str = "1";
									break;
								// Code 3004 is reported to the user as the number already being in
								// use.
								case "3004":
									str = "该手机号码已经存在，请重新输入！";

									break;
								case "9000":
									str = "服务器繁忙，请稍后操作！";
									break;
								default:
									str = "发送失败！";
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							str = "发送失败！";
						}
						msg.obj = str;
						handler.sendMessage(msg);

					}
				});

			}
		}

	}

	/**
	 * Checks the number as sendMsg does, then the code field: it must be present and must not be 1
	 * to 5 characters long, and both failures show the same prompt. For example, a four-digit code
	 * is rejected. The network check comes last, before the wait dialog and the request.
	 */
	private void save() {
		if (mPhonetxt.getText().length() == 0) {
			ToastUtil.showToast(ChangePhoneActivity.this, "请输入手机号！", Toast.LENGTH_SHORT);
		} else {
			mPhone = mPhonetxt.getText().toString();
			if (mPhone.length() > 0 && mPhone.length() < 11) {
				ToastUtil.showToast(ChangePhoneActivity.this, "请输入正确的手机号码，长度为11位！", Toast.LENGTH_SHORT);
			} else {
				if (mVcodeTxt.getText().length() == 0) {
					ToastUtil.showToast(ChangePhoneActivity.this, "请输入验证码！", Toast.LENGTH_SHORT);
				} else {
					mVcode = mVcodeTxt.getText().toString();
					if (mVcode.length() > 0 && mVcode.length() < 6) {
						ToastUtil.showToast(ChangePhoneActivity.this, "请输入验证码！", Toast.LENGTH_SHORT);
					} else {
						if (!MNetUtils.isConnected(this)) {
							ToastUtil.showToast(ChangePhoneActivity.this, "网络出现异常，请检查网络！", Toast.LENGTH_SHORT);
							return;
						}

						loadingDialog = ShowProgressDialog.showWaitDialog(ChangePhoneActivity.this, getResources().getString(R.string.wits));

						// The request sends the guid from onCreate, the number and the code; the
						// code is not checked here against an earlier send.
						accountdao.ModCustMobileByGuid(accguid, mPhone, mVcode, new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {

								Message msg = new Message();
								String str = "修改失败！";
								if (result != null && result.length() > 0 && !result.equals("-1")) {
									JSONArray jsonArray;
									try {
										// Set before parsing, so a JSONException still posts
										// message 1 with the default failure text.
										msg.what = 1;
										jsonArray = new JSONArray(result);
										String resultCode = jsonArray.getJSONObject(0).getString("resultCode");
										switch (resultCode) {
										case "0":
											// On success the new number is stored under both the
											// phone key and the account key before "1" is posted.
											SharedPre.save(ChangePhoneActivity.this, SharedPre.user_phone, mPhone);
											SharedPre.save(ChangePhoneActivity.this, SharedPre.user_account, mPhone);
											str = "1";
											break;
										// Code 3043 is shown as a wrong code, and code 3004 as a
										// number already in use.
										case "3043":
											str = "验证码错误，请重新获取！";
											break;
										case "3004":
											str = "该手机号已存在！";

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
