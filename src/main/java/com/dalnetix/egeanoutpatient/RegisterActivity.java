/*
 * Runs the sign-up screen. The code button checks the phone number and asks the server to send a
 * verification code. The OK button checks phone, code, name and password, then submits the
 * registration through the AccountDao. Both requests open a shared wait dialog and answer through
 * callbacks that turn the server's resultCode into a message string and post it to the handler,
 * what 0 for the code request and 1 for registration. The handler runs on the main thread,
 * dismisses the dialog and toasts the text; a successful code send also starts a TimerCount on the
 * code button.
 */
package com.dalnetix.egeanoutpatient;

import android.annotation.SuppressLint;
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
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.MNetUtils;
import com.dalnetix.egeanoutpatient.util.ShowProgressDialog;
import com.dalnetix.egeanoutpatient.util.TimerCount;
import com.dalnetix.egeanoutpatient.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class RegisterActivity extends BaseActivity implements OnClickListener {

	/**
	 * These are set from the text fields only as each check passes, so they hold the values last
	 * sent to the server.
	 */
	private String mPhone,mVcode,mName,mPwd;
	private EditText mPwdTxt,mNameTxt,mVcodeTxt,mPhonetxt;
	private Button mSaveBtn,phoneyzmbtn;

	private AccountDao accountdao;
	// 进度条
	private LoadingDialog loadingDialog;
	/**
	 * A new TimerCount replaces this on every successful code send; it stays null until the first
	 * one.
	 */
	private TimerCount timer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		accountdao = AccountDaoFactory.newInstance();
		
		titleView();
		
		intView();
	}
	private void titleView() {
		ImageView backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		TextView englishTxt = (TextView) findViewById(R.id.englishTxt);
		TextView titleTxt = (TextView) findViewById(R.id.tileTxt);
		englishTxt.setText(R.string.applyfor_titel);
		titleTxt.setText(R.string.applyfor_txt);

		englishTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	private void intView(){
		mPwdTxt = (EditText) findViewById(R.id.pwd);
		mNameTxt = (EditText) findViewById(R.id.name);
		mVcodeTxt = (EditText) findViewById(R.id.phoneyzm);
		mPhonetxt = (EditText) findViewById(R.id.phone);
		
		phoneyzmbtn = (Button) findViewById(R.id.phoneyzmbtn);
		phoneyzmbtn.setOnClickListener(this);
		
		mSaveBtn = (Button) findViewById(R.id.okBtn);
		mSaveBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn://确定按钮事件
			save();
			break;
		case R.id.phoneyzmbtn://获取手机验证码
			sendMsg();
			break;
		case R.id.backImg://返回
			finish();
			break;
		}

	}
	
	/**
	 * 获取手机验证码
	 */
	private void sendMsg() {
		if (mPhonetxt.getText().length() == 0) {
			ToastUtil.showToast(RegisterActivity.this, "请输入手机号！",
					Toast.LENGTH_SHORT);
		} else {
			mPhone = mPhonetxt.getText().toString();
			// Only lengths 1 to 10 are rejected; the empty case was handled above, and the field
			// holds at most 11 characters.
			if (mPhone.length() > 0 && mPhone.length() < 11) {
				ToastUtil.showToast(RegisterActivity.this, "请输入正确的手机号码，长度为11位！",
						Toast.LENGTH_SHORT);
			} else {
				// The network check comes after the input checks, so a bad number is reported even
				// when offline.
				if (!MNetUtils.isConnected(RegisterActivity.this)) {
					ToastUtil.showToast(RegisterActivity.this,
							"网络出现异常，请检查网络！", Toast.LENGTH_SHORT);
				} else {
					loadingDialog = ShowProgressDialog.showWaitDialog(
							RegisterActivity.this,
							getResources().getString(R.string.sendwits));
					// The dialog opened just above is closed only by the handler, so every path
					// through the callback below ends by sending a message.
					accountdao.Vcode_Add(mPhone,"3",
							new HttpUtils.CallBack() {
								@Override
								public void onRequestComplete(String result) {
									// A new Message has what 0, the code-request case, so it is
									// routed correctly even when what is never assigned below.
									Message msg = new Message();
									String str = "发送失败！";
									// Null, empty and "-1" results skip parsing and keep the
									// default failure text.
									if (result != null && result.length() > 0
											&& !result.equals("-1")) {
										try {
											msg.what = 0;
											String resultCode = new JSONArray(
													result).getJSONObject(0)
													.getString("resultCode");
											switch (resultCode) {
											case "0"://发送成功
												// "1" is never shown; the handler reads it as the
												// success marker, starts the countdown and shows its
												// own toast.
												str = "1";
												break; 
											case "3004"://该手机号码已经注册
												str = "您的手机号码已经注册，请直接登陆！";
												break;
											case "9000"://服务器繁忙，请稍后操作！
												str = "服务器繁忙，请稍后操作！";
												break;
											default:
												str = "发送失败！";
												break;
											}

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									msg.obj = str;
									handler.sendMessage(msg);
								}
							});
				}
			}
		}
	}
	
	
	
	/**
	 * 点击确定按钮处理事件
	 */
	private void save() {
		if (mPhonetxt.getText().length() == 0) {
			ToastUtil.showToast(RegisterActivity.this, "请输入手机号！",
					Toast.LENGTH_SHORT);
		} else {
			mPhone = mPhonetxt.getText().toString();
			// This is the same phone rule as in sendMsg: 1 to 10 characters are rejected, and 11
			// or more go on.
			if (mPhone.length() > 0 && mPhone.length() < 11) {
				ToastUtil.showToast(RegisterActivity.this, "请输入正确的手机号码，长度为11位！",
						Toast.LENGTH_SHORT);
			} else if (mVcodeTxt.getText().length() == 0) {
				ToastUtil.showToast(RegisterActivity.this, "请输入验证码！",
						Toast.LENGTH_SHORT);
			}else{
				
				mVcode = mVcodeTxt.getText().toString();
				// Codes of 1 to 5 characters are rejected; the empty case was caught just above.
				if(mVcode.length() >0 && mVcode.length() < 6){
					ToastUtil.showToast(RegisterActivity.this,"请输入验证码！",Toast.LENGTH_SHORT);
				}else if (mNameTxt.getText().length() == 0) {
					ToastUtil.showToast(RegisterActivity.this, "请输入姓名！",
							Toast.LENGTH_SHORT);
				} else {
					mName = mNameTxt.getText().toString();
					// The name must pass Common.Matcher_Name before the password is looked at.
					if (!Common.Matcher_Name(mName)) {
						ToastUtil.showToast(RegisterActivity.this, "请输入正确的姓名！",
								Toast.LENGTH_SHORT);
					} else if (mPwdTxt.getText().length() == 0) {
						ToastUtil.showToast(RegisterActivity.this, "请输入密码！",
								Toast.LENGTH_SHORT);
					} else {
						mPwd = mPwdTxt.getText().toString();
						// Passwords of 1 to 5 characters are rejected; any longer one goes on to
						// the request.
						if (mPwd.length() > 0 && mPwd.length() < 6) {
							ToastUtil
									.showToast(RegisterActivity.this,
											"密码位数为6~16位，请重新输入密码！",
											Toast.LENGTH_SHORT);
						} else {
							if (!MNetUtils.isConnected(RegisterActivity.this)) {
								ToastUtil.showToast(RegisterActivity.this,
										"网络出现异常，请检查网络！", Toast.LENGTH_SHORT);
							} else {
								loadingDialog = ShowProgressDialog
										.showWaitDialog(
												RegisterActivity.this,
												getResources().getString(
														R.string.wits));
								// Arguments are positional: phone, password, an empty string,
								// code, "AAPP", then name.
								accountdao.CustAccReg(
										mPhone, mPwd, "", mVcode, "AAPP",mName, 
										new HttpUtils.CallBack() {
											@Override
											public void onRequestComplete(
													String result) {
												// what becomes 1 only inside the try, so a null,
												// empty or "-1" result leaves it at 0, and the
												// handler's case 0 shows the failure text as a
												// toast.
												Message msg = new Message();
												String str = "注册失败！";
												if (result != null
														&& result.length() > 0
														&& !result
																.equals("-1")) {
													try {
														msg.what = 1;
														String resultCode = new JSONArray(
																result)
																.getJSONObject(0)
																.getString(
																		"resultCode");
														switch (resultCode) {
														case "0":
															str = "注册成功！";
															break; 
														case "3004":
															str = "您的手机号码已经注册，请直接登陆！";
															break;
														case "3010":
															str = "操作失败！";
															break;
														case "3043":
															str = "验证码错误，请重新获取！";
															break;
														case "9000":
															str = "服务器繁忙，请稍后操作！";
															break;
														default:
															str = "注册失败！";
															break;
														}

													} catch (JSONException e) {
														e.printStackTrace();
													}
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
	
	/**
	 * 使用Handler更新主界面
	 * */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Closes the dialog the last request opened before any toast; the null check covers a
			// message that arrives with no dialog assigned.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				// Concatenating with "" turns obj into a String; "1" starts the countdown, and any
				// other text is shown as it is.
				String text = msg.obj + "";
				if(text.equals("1")){
					// A new TimerCount is built on each successful send and tied to the code
					// button; this field then refers only to the newest one.
					timer = new TimerCount(60000, 1000,phoneyzmbtn);
					timer.start();
					ToastUtil.showToast(RegisterActivity.this, "发送成功！", Toast.LENGTH_SHORT);
				}else{
					ToastUtil.showToast(RegisterActivity.this, text, Toast.LENGTH_SHORT);
				}
				break;
			// Registration results, success included, are only toasted; the activity stays open.
			case 1:
				ToastUtil.showToast(RegisterActivity.this,""+ msg.obj,
						Toast.LENGTH_SHORT);
				break;
			}
		};

	};
	
}
