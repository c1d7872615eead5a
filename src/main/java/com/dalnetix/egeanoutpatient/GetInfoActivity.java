/*
 * Gives points to a doctor. onCreate reads the "name" and "sn" extras, shows the name, and wires
 * the OK button to save. save checks the amount and network, shows a wait dialog and sends sn and
 * the amount through the integral DAO. The callback maps the reply's resultCode to "1" or a
 * failure message and posts it to handler, which dismisses the dialog and either finishes or shows
 * the message.
 */
package com.dalnetix.egeanoutpatient;

import android.content.Intent;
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

import com.dalnetix.egeanoutpatient.dal.IntegralDao;
import com.dalnetix.egeanoutpatient.dal.IntegralDaoFactory;
import com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack;
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.MNetUtils;
import com.dalnetix.egeanoutpatient.util.ShowProgressDialog;
import com.dalnetix.egeanoutpatient.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赠送积分
 */
public class GetInfoActivity extends BaseActivity implements OnClickListener{
	private TextView mSelectTxt;
	private Button mSaveBtn;
	private IntegralDao integralDao;
	private EditText mJfdataTxt;
	private String mJfdata;
	/**
	 * Only displayed in mSelectTxt; the request itself is identified by sn.
	 */
	private String name;
	private LoadingDialog loadingDialog;
	private String accguid;
	/**
	 * Taken from the "sn" extra and sent as the first request argument; it is null when the extra
	 * is absent.
	 */
	private String sn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getinfo);
		integralDao = IntegralDaoFactory.newInstance();
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		sn = intent.getStringExtra("sn");
		titleView();
		mSelectTxt = (TextView)findViewById(R.id.select);
		mSelectTxt.setText(name);
		mJfdataTxt = (EditText)findViewById(R.id.jfdata);
		mSaveBtn = (Button)findViewById(R.id.okBtn);
		mSaveBtn.setOnClickListener(this);
	}
	private void titleView(){
		ImageView backImg = (ImageView)findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		TextView englishTxt = (TextView)findViewById(R.id.englishTxt);
		TextView titleTxt = (TextView)findViewById(R.id.tileTxt);
		englishTxt.setText(R.string.com_titel);
		titleTxt.setText("赠送积分");
		englishTxt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
	}
	/**
	 * 获取控件输入参数并提交赠送积分
	 */
	private void save(){
		// Only emptiness is checked; the amount is sent as the typed string without any numeric
		// parsing.
		if(mJfdataTxt.getText().length() == 0){
			ToastUtil.showToast(this, "请输入积分！", Toast.LENGTH_SHORT);
		}else {
			mJfdata = mJfdataTxt.getText().toString();
			if(!MNetUtils.isConnected(this)){
				ToastUtil.showToast(this, "网络出现异常，请检查网络！", Toast.LENGTH_SHORT);
			}
			else {
				loadingDialog = ShowProgressDialog.showWaitDialog(this,this.getResources().getString(R.string.wits));
				// Arguments are sn, the amount, then an empty string as the third value.
				integralDao.CustPointApplyPointForDoctor(sn,mJfdata, "", new CallBack() {
					
					@Override
					public void onRequestComplete(String result) {
						Message msg = new Message();
						// Set before the result check, so null, empty, "-1" or unparsable replies
						// all still reach case 1 with the default failure text.
						msg.what = 1;
						String strresult="赠送积分失败！";
						if(result!=null&&result.length()>0&&!result.equals("-1")){
							try {
								msg.what = 1;
								// Expects an array whose first object carries resultCode; e.g.
								// [{"resultCode":"9804"}] yields the insufficient-points message,
								// and "0" yields the success marker "1".
								JSONArray jsonArray = new JSONArray(result);
								JSONObject jsonObject = jsonArray.getJSONObject(0);
								String resultCode = jsonObject.getString("resultCode");
								switch (resultCode) {
								case "0":strresult = "1";
									break;
								case "9000":
									strresult = "服务器繁忙，请稍后操作！";
									break;
								case "3031":
									strresult = "赠送积分失败，请确认医生账号！";
									break;
								case "9804":
									strresult = "赠送积分失败，积分不足！";
									break;
								case "9805":
									strresult = "赠送积分失败，赠送积分大于最大赠送积分！";
									break;
								default:
									strresult = "赠送积分失败！";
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
	 * Created during construction, so it runs on the main thread and is the only place the reply
	 * updates the UI.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// The dialog is dismissed first, so it closes whatever the outcome.
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				String result = msg.obj.toString();
				// Success closes the screen. Any failure keeps it open with the failure text
				// so the user can correct the amount.
				if(result.equals("1")){
					ToastUtil.showToast(GetInfoActivity.this, "赠送积分成功！", Toast.LENGTH_SHORT);
					finish();
				}else {
					ToastUtil.showToast(GetInfoActivity.this, result, Toast.LENGTH_SHORT);
					
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		// The back image and OK button share this listener; the title text has its own.
		switch (v.getId()) {
		case R.id.okBtn:
			save();
			break;
		case R.id.backImg:
			finish();
			break;
		default:
			break;
		}
		
	}
	
}
