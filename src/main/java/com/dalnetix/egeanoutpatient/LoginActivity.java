/*
 * Doctor login in two stages. The first is a server login through accountdao that saves the
 * account data. The second is a chat login as "D-" plus the account guid, and it ends in
 * MainActivity. With saved account and password, login starts at once and the form stays hidden
 * until a failure calls intView. handler links the steps. Message 1 carries the server result, 111
 * starts the update thread, 112 closes the dialog and 113 marks a successful chat login.
 * loadingDialog, isViewLoaded and accGuId are shared between these steps.
 */
package com.dalnetix.egeanoutpatient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.autoUpdate.AutoUpdate;
import com.dalnetix.egeanoutpatient.chat.OutpatientApplication;
import com.dalnetix.egeanoutpatient.chat.OutpatientHelper;
import com.dalnetix.egeanoutpatient.dal.AccountDao;
import com.dalnetix.egeanoutpatient.dal.AccountDaoFactory;
import com.dalnetix.egeanoutpatient.db.DemoDBManager;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.util.AutoUpdateUtil;
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.MNetUtils;
import com.dalnetix.egeanoutpatient.util.SharedPre;
import com.dalnetix.egeanoutpatient.util.ShowProgressDialog;
import com.dalnetix.egeanoutpatient.util.ToastUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @ClassName: LoginActivity
 * @Description: 登录
 * @Annotation 医生登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/** 登录布局已加载 **/
	private boolean isViewLoaded = false;
	/**
	 * Both layouts hold the login form; they stay hidden until intView shows them.
	 */
	private LinearLayout centerlayout, bottomlayout;
	/** 申请 **/
	private TextView applyforBtn;
	/** 忘记密码 **/
	private TextView forgetpasswordBtn;
	/** 登录 **/
	private Button loginBtn;
	/** 账号 **/
	private EditText mAccountTxt;
	/** 账号 **/
	private String mAccount;
	/** 密码 **/
	private EditText mPwdTxt;
	/** 密码 **/
	private String mPwd;
	/** 医生账户Guid **/
	String accGuId;
	/** 用户 DAO **/
	private AccountDao accountdao;
	/** Progress 条 **/
	private LoadingDialog loadingDialog;
	/**
	 * Set from message 111 and read by MyThread; it is separate from the local datas inside login.
	 */
	String datas = "";

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// For message 1 the dialog is left open, so on success it stays up through the chat
			// login; the failure branch closes it itself.
			if (loadingDialog != null && msg.what != 1) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 111:
				// The object's text form is handed to AutoUpdate on a background thread.
				datas = msg.obj + "";
				MyThread myth = new MyThread();
				myth.start();
				break;
			case 112:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;
			case 1:
				String result = msg.obj.toString();
				// "1" means the server accepted the login and the credentials were saved, so the
				// chat login follows.
				if (result.equals("1")) {
					logins();
				} else {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					// The flag keeps intView from running twice; after a failed automatic login
					// this is where the form first appears.
					if (!isViewLoaded) {
						intView();
					}
					ToastUtil.showToast(LoginActivity.this, msg.obj + "", Toast.LENGTH_SHORT);
				}
				break;
			case 113:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	/** 子线程 **/
	class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			// After AutoUpdate is built, message 112 closes the wait dialog.
			new AutoUpdate(LoginActivity.this, datas);
			handler.sendEmptyMessage(112);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		centerlayout = (LinearLayout) findViewById(R.id.centerlayout);
		bottomlayout = (LinearLayout) findViewById(R.id.bottomlayout);
		// Hidden at start so an automatic login with saved credentials shows only the wait dialog.
		centerlayout.setVisibility(View.GONE);
		bottomlayout.setVisibility(View.GONE);

		accountdao = AccountDaoFactory.newInstance();
		/** 获取登录信息 **/
		mAccount = SharedPre.get(LoginActivity.this, SharedPre.user_account);
		mPwd = SharedPre.get(LoginActivity.this, SharedPre.user_pwd);
		
		// handler is passed in so update results come back as messages handled above.
		AutoUpdateUtil.autoUpdateUtil(handler);
		
		// Both saved values must be present to skip the form; either missing shows it.
		if (mAccount != null && mPwd != null) {
			/** 直接登录 **/
			login();
		} else {
			intView();
		}
	}

	/**
	 * 布局加载
	 */
	private void intView() {
		isViewLoaded = true;
		centerlayout.setVisibility(View.VISIBLE);
		bottomlayout.setVisibility(View.VISIBLE);
		applyforBtn = (TextView) findViewById(R.id.applyforBtn);
		applyforBtn.setOnClickListener(this);
		forgetpasswordBtn = (TextView) findViewById(R.id.forgetpasswordBtn);
		forgetpasswordBtn.setOnClickListener(this);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);
		mAccountTxt = (EditText) findViewById(R.id.account);
		mPwdTxt = (EditText) findViewById(R.id.pwd);
	}

	/**
	 * Button单击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.applyforBtn:
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			break;
		case R.id.forgetpasswordBtn:
			startActivity(new Intent(LoginActivity.this, ForgetpasswordActivity.class));
			break;
		case R.id.loginBtn:
			checkLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * login判断
	 */
	private void checkLogin() {
		/** check账号 **/
		if (mAccountTxt.getText().length() == 0) {
			ToastUtil.showToast(LoginActivity.this, "请输入手机号！", Toast.LENGTH_SHORT);
		} else {
			mAccount = mAccountTxt.getText().toString();
			// Lengths 1 to 10 are rejected here, for example a 10-digit entry; length 0 was caught
			// above.
			if (mAccount.length() > 0 && mAccount.length() < 11) {
				ToastUtil.showToast(LoginActivity.this, "请输入正确的手机号码，长度为11位！", Toast.LENGTH_SHORT);
			} else {
				if (mPwdTxt.getText().length() == 0) {
					ToastUtil.showToast(LoginActivity.this, "请输入密码！", Toast.LENGTH_SHORT);
				} else {
					/** 密码 **/
					mPwd = mPwdTxt.getText().toString();
					// Lengths 1 to 5 are rejected, for example "12345".
					if (mPwd.length() > 0 && mPwd.length() < 6) {
						ToastUtil.showToast(LoginActivity.this, "密码位数为6~16位，请重新输入密码！", Toast.LENGTH_SHORT);
					} else {
						if (!MNetUtils.isConnected(LoginActivity.this)) {
							ToastUtil.showToast(LoginActivity.this, "网络出现异常，请检查网络！", Toast.LENGTH_SHORT);
						} else {
							login();
						}
					}
				}
			}
		}
	}

	/**
	 * login接口调用
	 */
	private void login() {
		// The dialog is closed later by handler, by the network check in logins or by the chat
		// error callback.
		loadingDialog = ShowProgressDialog.showWaitDialog(LoginActivity.this, getResources().getString(R.string.wit));
		/** login接口调用 **/
		accountdao.UserLogin(mAccount, mPwd, "null", new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String result) {
				Message msg = new Message();
				msg.what = 1;
				/** 登录失败 **/
				String datas = "登录失败，请重新登录！";
				// The default failure text stays for a null, empty or "-1" result, or for a parse
				// error.
				if (result != null && result.length() > 0 && !result.equals("-1")) {
					try {
						JSONArray array = new JSONArray(result);
						JSONObject object = array.getJSONObject(0);
						String resultCode = object.getString("resultCode");
						switch (resultCode) {
						case "0":
							/** 返回成功 **/
							/** 账号Guid **/
							accGuId = object.getString("accGuid");
							String orgId = object.getString("orgId");
							/** 登录成功保存记录 **/
							SharedPre.save(LoginActivity.this, SharedPre.user_guId, accGuId);
							SharedPre.save(LoginActivity.this, SharedPre.user_account, mAccount);
							SharedPre.save(LoginActivity.this, SharedPre.user_phone, mAccount);
							SharedPre.save(LoginActivity.this, SharedPre.user_pwd, mPwd);
							SharedPre.save(LoginActivity.this, SharedPre.user_orgId, orgId);
							datas = "1";
							break;
						case "3809":
							datas = "您的手机号或密码错误，请重新输入！";
							break;
						case"9809":
							datas="您的账号不是医生账号，请重新输入！！";
							break;
						case "9802":
							datas = "该账户未通过审核，请联系客服！";
							break;
						case "9801":
							datas = "该账户正在审核中，请耐心等待！";
							break;
						case "9000":
							datas = "服务器繁忙，请稍后操作！";
							break;
						default:
							datas = "登录失败，请重新登录！";
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				msg.obj = datas;
				handler.sendMessage(msg);
			}
		});

	}

	/***
	 * 聊天服务器登录
	 */
	public void logins() {
		// The network is checked again because the chat stage starts only after the server reply.
		if (!EaseCommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (!isViewLoaded) {
				intView();
			}
			return;
		}else{
			/** 聊天服务器连接 **/
			 DemoDBManager.getInstance().closeDB();
			 // reset current user name before login
			 OutpatientHelper.getInstance().setCurrentUserName(mAccount);
			 // For an account guid "abc" the chat user name is "D-abc".
			 EMClient.getInstance().login("D-"+accGuId,"CHAT_PASSWORD_PLACEHOLDER",new EMCallBack() {
			
			 @Override
			 public void onSuccess() {
			 Log.e("", "login: onSuccess");
			 // Groups and conversations are loaded before message 113 opens MainActivity.
			 EMClient.getInstance().groupManager().loadAllGroups();
			 EMClient.getInstance().chatManager().loadAllConversations();
			 //update current user's display name for push
			 boolean updatenick = EMClient.getInstance().pushManager().updatePushNickname(
			 OutpatientApplication.currentUserNick.trim());
			 if (!updatenick) {
			 Log.e("LoginActivity", "update current user nick fail");
			 }
			 //get user's info
			 OutpatientHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
			 // Message 113 closes the dialog, opens MainActivity and finishes this screen through
			 // handler.
			 handler.sendEmptyMessage(113);
			 }
			
			 @Override
			 public void onProgress(int progress, String status) {
			 Log.d("", "login: onProgress");
			 }
			
			 @Override
			 public void onError(int code, final String message) {
			 Log.d("", "login: onError: " + code);
			 // The dialog, form and toast are handled on the main thread through runOnUiThread.
			 runOnUiThread(new Runnable() {
			
			 @Override
			 public void run() {
			 if(loadingDialog != null) {
			 loadingDialog.dismiss();
			 }
			 if (!isViewLoaded) {
			 intView();
			 }
			 Toast.makeText(getApplicationContext(), "登录失败，请重新登录！", Toast.LENGTH_SHORT)
			 .show();
			 }
			 });
			 }
			 });
		}

	}
}
