/*
 * Lets the user pick a number of points in steps of 10 and submit a purchase for their own
 * account. The account guid comes from SharedPre, and the + and - images change mNumber, which is
 * both shown and sent. save checks the network, shows a wait dialog and calls Add_Point_ForDoctor.
 * Its callback maps the server's resultCode to a status string, which the handler turns into
 * either a success toast and finish, or an error toast.
 */
package com.dalnetix.egeanoutpatient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.egeanoutpatient.dal.IntegralDao;
import com.dalnetix.egeanoutpatient.dal.IntegralDaoFactory;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.MNetUtils;
import com.dalnetix.egeanoutpatient.util.SharedPre;
import com.dalnetix.egeanoutpatient.util.ShowProgressDialog;
import com.dalnetix.egeanoutpatient.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买积分
 */
public class BuyCreditsActivity extends BaseActivity implements View.OnClickListener{
	//最小值
	private int mNumber = 10;
	private TextView mUnitpriceTxt,mNumberTxt,mTotalpricesTxt;
	private ImageView mAddImg,mReduceImg;
	private Button mSaveBtn,mNoBtn;
	
	private String mUnitprice,mTotalprices;
	
	private IntegralDao integralDao;
	private String accguid;
	private LoadingDialog loadingDialog;
	
	/**
	 * Every message closes the dialog; "1" means success and ends the screen, and any other string
	 * is shown as it is.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				String data = msg.obj.toString();
				if (data.equals("1")) {
					ToastUtil.showToast(BuyCreditsActivity.this, "赠送积分成功！", Toast.LENGTH_SHORT);
					BuyCreditsActivity.this.finish();
				} else {
					ToastUtil.showToast(BuyCreditsActivity.this, data, Toast.LENGTH_SHORT);
				}
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buycredits);
		integralDao = IntegralDaoFactory.newInstance();
		accguid = SharedPre.get(BuyCreditsActivity.this, SharedPre.user_guId);
		
		titleView();
		
		mUnitpriceTxt = (TextView) findViewById(R.id.unitprice);
		mNumberTxt = (TextView) findViewById(R.id.number);
		mNumberTxt.setText(mNumber + "");
		mTotalpricesTxt = (TextView) findViewById(R.id.totalprices);
		mAddImg = (ImageView) findViewById(R.id.add);
		mAddImg.setOnClickListener(this);
		mReduceImg = (ImageView) findViewById(R.id.reduce);
		mReduceImg.setOnClickListener(this);
		
		mSaveBtn = (Button) findViewById(R.id.okBtn);
		mSaveBtn.setOnClickListener(this);
		mNoBtn = (Button) findViewById(R.id.noBtn);
		mNoBtn.setOnClickListener(this);
		
		accguid = SharedPre.get(BuyCreditsActivity.this, SharedPre.user_guId);
	}
	/**
	 * 自定义标题
	 */
	private void titleView(){
		ImageView backImg=(ImageView)findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		TextView englishTxt=(TextView)findViewById(R.id.englishTxt);
		TextView titleTxt=(TextView)findViewById(R.id.tileTxt);
		englishTxt.setText(R.string.com_titel);
		titleTxt.setText("购买积分");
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
			save();
			break;
		case R.id.reduce:
			// The count never drops below 10: for example, 30 goes to 20, then to 10, and a
			// further tap leaves it at 10.
			if (mNumber == 10) {
				mNumber = 10;
			} else {
				mNumber = mNumber - 10;
			}
			
			// The text is refreshed after each change so the shown count matches what save sends.
			mNumberTxt.setText(mNumber + "");
			break;
		case R.id.add:
			// There is no upper bound here; each tap adds 10.
			mNumber = mNumber + 10;
			mNumberTxt.setText(mNumber + "");
			break;
		case R.id.noBtn:
			this.finish();
			break;
		case R.id.backImg:
			this.finish();
			break;
		}
	}

	/**
	 * 购买积分：医生本人既是购买方也是接收方
	 */
	private void save() {
		if (!MNetUtils.isConnected(BuyCreditsActivity.this)) {
			ToastUtil.showToast(BuyCreditsActivity.this, "网络出现异常，请检查网络！", Toast.LENGTH_SHORT);
			return;
		}
		loadingDialog = ShowProgressDialog.showWaitDialog(BuyCreditsActivity.this, getResources().getString(R.string.wits));
		// The same guid is passed as both arguments, and the count is sent as a decimal string, so
		// 40 becomes "40".
		integralDao.Add_Point_ForDoctor(accguid, accguid, mNumber + "", "购买积分", new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				Message msg = new Message();
				// what is always 1, so every reply ends in a toast, including a null, empty, "-1"
				// or unparsable one.
				msg.what = 1;
				// This default is kept for failed requests, parse errors and unlisted result
				// codes.
				String datas = "购买积分失败！";
				if (result != null && result.length() > 0 && !result.equals("-1")) {
					try {
						// Only the first element of the returned array is read, for its
						// resultCode.
						JSONObject object = new JSONArray(result).getJSONObject(0);
						switch (object.getString("resultCode")) {
						case "0":
							datas = "1";
							break;
						case "3031":
							datas = "购买积分失败，请确认医生账号！";
							break;
						case "9806":
							datas = "购买积分失败，尚未支付！";
							break;
						case "9000":
							datas = "服务器繁忙，请稍后操作！";
							break;
						default:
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
}
