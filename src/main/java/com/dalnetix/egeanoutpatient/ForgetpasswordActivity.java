/*
 * Resets a forgotten password in two server round trips: first an SMS verification code is
 * requested for the phone number, then the phone, code and new password are submitted together.
 * Clicks on the code button and the OK button go through onClick to sendMsg and save, which check
 * the inputs in order and stop at the first failure with a toast. Each then shows a wait dialog
 * and calls the account DAO with a callback. The callback turns the JSON reply into "1" for
 * success or a message, and posts it to the shared handler, which dismisses the dialog and updates
 * the screen.
 */
package com.dalnetix.egeanoutpatient;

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
import com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack;
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.MNetUtils;
import com.dalnetix.egeanoutpatient.util.ShowProgressDialog;
import com.dalnetix.egeanoutpatient.util.TimerCount;
import com.dalnetix.egeanoutpatient.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetpasswordActivity extends BaseActivity implements OnClickListener{
	/**
	 * Input fields are read fresh on each click; the String fields below hold the last values read.
	 */
	private EditText mNewPwdTxt;
	private EditText mConfirmpwdTxt;
	private EditText mVcodeTxt;
	private EditText mPhonetxt;
	private Button mSaveBtn;
	/**
	 * Overwritten by both sendMsg and save before use, so a reset may carry a different number
	 * than the one the code was sent to.
	 */
	private String mPhone;
	private String mVcode;
	private String mNewPwd;
	private String mConfirmpwd;
	private AccountDao accountdao;
	/**
	 * Holds only the most recently shown wait dialog; the handler dismisses it when any reply
	 * arrives.
	 */
	private LoadingDialog loadingDialog;
	private Button phoneyzmbtn;
	/**
	 * Stays null until a code is sent successfully; each later success replaces it with a new
	 * countdown.
	 */
	private TimerCount timer = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpword);
		// Must be set before any click can reach sendMsg or save, since both call it without a
		// null check.
		accountdao = AccountDaoFactory.newInstance();
		titleView();
		intView();
	}
	private void titleView(){
		ImageView backImg = (ImageView)findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		TextView englishTxt = (TextView)findViewById(R.id.englishTxt);
		TextView titleTxt = (TextView)findViewById(R.id.tileTxt);
		englishTxt.setText(R.string.com_titel);
		titleTxt.setText("忘记密码");
		// The English title text closes the screen just like the back image.
		englishTxt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
	}
	private void intView(){
		mNewPwdTxt = (EditText) findViewById(R.id.newpwd);
		mConfirmpwdTxt = (EditText) findViewById(R.id.confirmpwd);
		mVcodeTxt = (EditText) findViewById(R.id.phoneyzm);
		mPhonetxt = (EditText) findViewById(R.id.phone);
		phoneyzmbtn = (Button)findViewById(R.id.phoneyzmbtn);
		phoneyzmbtn.setOnClickListener(this);
		mSaveBtn = (Button)findViewById(R.id.okBtn);
		mSaveBtn.setOnClickListener(this);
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
		default:
			break;
		}
	}
	/**
	 * 发送短信验证码
	 */
	private void sendMsg(){
		// Checking the Editable length first avoids building a String for an empty field.
		if(mPhonetxt.getText().length() == 0){
			ToastUtil.showToast(this, "请输入手机号！", Toast.LENGTH_SHORT);
		}else {
			mPhone = mPhonetxt.getText().toString();
			
			// Only lengths from 1 to 10 are rejected here; the field holds at most 11 characters.
			if(mPhone.length()>0&&mPhone.length()<11){
				ToastUtil.showToast(this, "请输入正确的手机号码，长度为11位！", Toast.LENGTH_SHORT);
			}else if(!MNetUtils.isConnected(this)){
				ToastUtil.showToast(this, "网络出现异常，请检查网络！", Toast.LENGTH_SHORT);
			}
			else {
				loadingDialog = ShowProgressDialog.showWaitDialog(this,this.getResources().getString(R.string.sendwits));
				// The reply arrives through the callback, which hands its outcome to handler as a
				// Message instead of touching views itself.
				accountdao.Vcode_Add(mPhone,"4",new CallBack() {
					
					@Override
					public void onRequestComplete(String result) {
						Message msg = new Message();
						String strresult="发送失败！";
						// A null, empty or "-1" result skips parsing and keeps the default failure
						// text.
						if(result!=null&&result.length()>0&&!result.equals("-1")){
							try {
								msg.what = 0;
								// The reply must be an array whose first object has resultCode,
								// e.g. [{"resultCode":"3003"}] yields "该手机号码未注册！" and
								// [{"resultCode":"0"}] yields the success marker "1".
								JSONArray jsonArray = new JSONArray(result);
								JSONObject jsonObject = jsonArray.getJSONObject(0);
								String resultCode = jsonObject.getString("resultCode");
								switch (resultCode) {
								case "0":strresult = "1";
									break;
								case "9000":
									strresult = "服务器繁忙，请稍后操作！";
									break;
								case "3003":
									strresult = "该手机号码未注册！";
									break;
								default:
									strresult = "发送失败！";
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
						
						msg.obj = strresult;
						handler.sendMessage(msg);
					}
				});
			}
		}
	}
	/**
	 * 获取控件输入参数并提交新密码
	 */
	private void save(){
		if(mPhonetxt.getText().length() == 0){
			ToastUtil.showToast(this, "请输入手机号！", Toast.LENGTH_SHORT);
		}else {
			mPhone = mPhonetxt.getText().toString();
			
			// Same phone rule as sendMsg: lengths 1 to 10 are refused.
			if(mPhone.length()>0&&mPhone.length()<11){
				ToastUtil.showToast(this, "请输入正确的手机号码，长度为11位！", Toast.LENGTH_SHORT);
			}
			else if(mVcodeTxt.getText().length() == 0){
				ToastUtil.showToast(this, "请输入验证码！", Toast.LENGTH_SHORT);
			}else {
				mVcode = mVcodeTxt.getText().toString();
				// A code shorter than 6 characters, e.g. "12345", gets the same prompt as an empty
				// one.
				if(mVcode.length()>0&&mVcode.length()<6){
					ToastUtil.showToast(this, "请输入验证码！", Toast.LENGTH_SHORT);
				}else if(mNewPwdTxt.getText().length() == 0){
					ToastUtil.showToast(this, "请输入新密码！", Toast.LENGTH_SHORT);
				}else {
					mNewPwd = mNewPwdTxt.getText().toString();
					// Only the lower bound of 6 is enforced here; a 20-character password passes
					// this check.
					if(mNewPwd.length()>0&&mNewPwd.length()<6){
						ToastUtil.showToast(this, "密码位数为6~16位，请重新输入密码！", Toast.LENGTH_SHORT);
					}else if(mConfirmpwdTxt.getText().length() == 0){
						ToastUtil.showToast(this, "请输入密码！", Toast.LENGTH_SHORT);
					}else {
						mConfirmpwd = mConfirmpwdTxt.getText().toString();
						if(mConfirmpwd.length()>0&&mConfirmpwd.length()<6){
							ToastUtil.showToast(this, "密码位数为6~16位，请重新输入密码！", Toast.LENGTH_SHORT);
						}else if(!mConfirmpwd.equals(mNewPwd)){
							ToastUtil.showToast(this, "密码输入不一致，请重新输入密码！", Toast.LENGTH_SHORT);
						}
						else if(!MNetUtils.isConnected(this)){
							ToastUtil.showToast(this, "网络出现异常，请检查网络！", Toast.LENGTH_SHORT);
						}
						else {
							loadingDialog = ShowProgressDialog.showWaitDialog(this,this.getResources().getString(R.string.wits));
							// Arguments go as new password, phone, then code.
							accountdao.CustForgetPwd(mNewPwd,mPhone,mVcode,new CallBack() {
								
								@Override
								public void onRequestComplete(String result) {
									Message msg = new Message();
									String strresult="操作失败！";
									if(result!=null&&result.length()>0&&!result.equals("-1")){
										try {
											// what becomes 1 only inside this branch; for a null,
											// empty or "-1" result it stays at the default 0, so
											// the handler shows "操作失败！" through its code-sending
											// case.
											msg.what = 1;
											JSONArray jsonArray = new JSONArray(result);
											JSONObject jsonObject = jsonArray.getJSONObject(0);
											String resultCode = jsonObject.getString("resultCode");
											switch (resultCode) {
											case "0":strresult = "1";
												break;
											case "9000":
												strresult = "服务器繁忙，请稍后操作！";
												break;
											case "3003":
												strresult = "该手机号码未申请入驻！";
												break;
											case "3043":
												strresult = "验证码错误，请重新获取！";
												break;
											default:
												strresult = "操作失败！";
												break;
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
									}
									
									msg.obj = strresult;
									handler.sendMessage(msg);
								}
							});
						}
					}
				}
			}
		}
	}
	/**
	 * Created during construction, so it is bound to the main thread's looper; both callbacks
	 * funnel their results here as what 0 (code) or 1 (reset).
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Dismissed before the switch so the dialog closes on every outcome, success or
			// failure.
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				String text = msg.obj+"";
				// "1" is the success marker set by the callback; any other text is the failure
				// message to show as is.
				if(text.equals("1")){
					//60秒后可再次发送
					timer = new TimerCount(60000, 1000, phoneyzmbtn);
					timer.start();
					
					ToastUtil.showToast(ForgetpasswordActivity.this,"发送成功！" , Toast.LENGTH_SHORT);
				}else {
					ToastUtil.showToast(ForgetpasswordActivity.this, text, Toast.LENGTH_SHORT);
					
				}
				break;
			case 1:
				String resultString = msg.obj.toString();
				if(resultString.equals("1")){
					ToastUtil.showToast(ForgetpasswordActivity.this, "操作成功！", Toast.LENGTH_SHORT);
					// A successful reset closes the screen; failures keep it open so the user can
					// retry.
					finish();
				}else{
					ToastUtil.showToast(ForgetpasswordActivity.this, resultString, Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}
		}
	
	};
}
