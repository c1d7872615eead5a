/*
 * Shows one consultation record and lets the doctor append a reply to it. onCreate reads the
 * patient and the record's sn from the intent, opens a wait dialog and, when online, calls
 * getData. The send button builds an HTML reply and calls sendData. Both DAO callbacks parse a
 * JSON array whose first object carries resultCode, then pass a Message to the shared handler:
 * what 1 fills the views from the fields getData stored, and what 0 reports the submit result.
 * Every handled message first dismisses the wait dialog, and a successful submit calls getData
 * again so the appended reply appears.
 */
package com.dalnetix.egeanoutpatient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.egeanoutpatient.bean.PatientBean;
import com.dalnetix.egeanoutpatient.dal.PatientDao;
import com.dalnetix.egeanoutpatient.dal.PatientDaoFactory;
import com.dalnetix.egeanoutpatient.htmltextview.HtmlTextView;
import com.dalnetix.egeanoutpatient.tool.Common;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.util.FileUtil;
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.MNetUtils;
import com.dalnetix.egeanoutpatient.util.ShowProgressDialog;
import com.dalnetix.egeanoutpatient.util.ToastUtil;
import com.dalnetix.egeanoutpatient.view.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会诊
 *
 */
public class DiagnosisActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled by getData when resultCode is 0 and read by the handler when it fills the views; sex
	 * holds a code such as F or M.
	 */
	private String consultationRecord;
	private String custName;
	private String age;
	private String sex;
	private HtmlTextView diagnosisInfo;
	private TextView mNameTxt;
	private TextView mSexTxt;
	private PatientBean patientBean;
	private CircleImageView photoImg;
	private ImageView diagImg;
	private TextView mBirthdayTxt;
	private PatientDao patientDao;
	private EditText mSendMessageTxt;
	private Button mSendbtn;
	/**
	 * HTML reply built in onClick and sent by sendData.
	 */
	private String conrecord;
	/**
	 * Record serial number from the intent; both the fetch and the append are keyed by it.
	 */
	private String sn;
	/**
	 * Record picture loaded in getData; it stays null when the record has no picName.
	 */
	private Bitmap imgBitmap;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnosis);
		Intent intent = getIntent();
		patientBean = (PatientBean) intent.getSerializableExtra("patient");
		patientDao = PatientDaoFactory.newInstance();
		sn = intent.getStringExtra("sn");
		// The handler dismisses this dialog, so every path below ends in a message. The offline
		// message uses what 1 with text other than "1", which makes the handler toast it.
		loadingDialog = ShowProgressDialog.showWaitDialog(this,
				getResources().getString(R.string.wit));
		titleView();
		intView();
		if (MNetUtils.isConnected(this)) {
			getData();
		} else {
			Message msg = new Message();
			msg.obj = "网络出现异常，请检查网络！";
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 页面头部
	 */
	private void titleView() {
		ImageView backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		TextView englishTxt = (TextView) findViewById(R.id.englishTxt);
		TextView titleTxt = (TextView) findViewById(R.id.tileTxt);
		englishTxt.setText(R.string.com_titel);
		titleTxt.setText(R.string.diagnosis_titel);
		englishTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化页面控件
	 */
	private void intView() {
		diagImg = (ImageView) findViewById(R.id.diagImg);
		photoImg = (CircleImageView) findViewById(R.id.photoImg);
		diagnosisInfo = (HtmlTextView) findViewById(R.id.diagnosisInfo);
		mNameTxt = (TextView) findViewById(R.id.name);
		mSexTxt = (TextView) findViewById(R.id.sex);
		mBirthdayTxt = (TextView) findViewById(R.id.birthday);
		mSendMessageTxt = (EditText) findViewById(R.id.sendMessage);
		mSendbtn = (Button) findViewById(R.id.okBtn);
		mSendbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			// An empty reply is rejected before any dialog is shown or request is sent.
			if (mSendMessageTxt.getText().length() == 0) {
				ToastUtil.showToast(DiagnosisActivity.this, "请输入回复内容！", Toast.LENGTH_SHORT);
				return;
			}
			// The reply is an HTML fragment: a line break, a label, another break, four
			// non-breaking spaces, then the typed text.
			conrecord = "<br>医生回复：<br>&nbsp;&nbsp;&nbsp;&nbsp;"
					+ mSendMessageTxt.getText().toString();
			// This replaces the dialog held in the field; the handler dismisses it when the submit
			// result arrives.
			loadingDialog = ShowProgressDialog.showWaitDialog(this,
					getResources().getString(R.string.wits));
			sendData();
			break;
		case R.id.backImg:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交会诊复诊记录
	 */
	private void sendData() {
		patientDao.Add_ConsulationAppendBySN(sn, conrecord,
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						Message msg = new Message();
						String str = "提交失败！";
						// Null, empty or "-1" results skip parsing and keep the failure text.
						// msg.what is 0 by default and is set to 0 here, so the handler always
						// treats this message as a submit result. resultCode 0 maps to "1" for
						// success, and 9000 maps to a busy text.
						if (result != null && result.length() > 0
								&& !result.equals("-1")) {
							try {

								msg.what = 0;
								JSONArray jsonArray = new JSONArray(result);
								JSONObject object = jsonArray.getJSONObject(0);
								String resultCode = object
										.getString("resultCode");
								switch (resultCode) {
								case "0":
									str = "1";
									break;
								case "9000":
									str = "服务器繁忙，请稍后操作！";
									break;
								default:
									str = "提交失败！";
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

	/**
	 * Created on the activity's thread, so handleMessage runs there and may touch views; the DAO
	 * callbacks hand results over as Messages instead of updating views themselves.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				String data = msg.obj.toString();
				// Only the text "1" means getData stored a record; any other text is toasted.
				if (data.equals("1")) {
					mNameTxt.setText(custName);
					diagnosisInfo.setHtmlFromString(consultationRecord, false);
					String info = "";
					// Sex code F shows 女 and M shows 男; anything else, null included, leaves the
					// field blank.
					if (sex != null && sex.equals("F")) {
						info = "女";
					} else if (sex != null && sex.equals("M")) {
						info = "男";
					}
					mSexTxt.setText(info);
					mBirthdayTxt.setText(age);
					// The patient's picture is kept as bytes and decoded here; without it a
					// default icon is shown.
					if (patientBean != null && patientBean.getPicBitmap() != null) {
						byte[] bis = patientBean.getPicBitmap();
						Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0,
								bis.length);
						photoImg.setImageBitmap(bitmap);
					} else {
						photoImg.setImageResource(R.drawable.item_photo_ico);
					}
					if (imgBitmap != null) {
						diagImg.setImageBitmap(imgBitmap);
					}
				} else {
					ToastUtil.showToast(DiagnosisActivity.this, data, Toast.LENGTH_SHORT);
				}

				break;
			case 0:
				String datas = msg.obj.toString();
				if (datas.equals("1")) {
					// Refetch the record so the appended reply is displayed, then clear the input.
					getData();
					ToastUtil.showToast(DiagnosisActivity.this, "提交成功！", Toast.LENGTH_SHORT);
					mSendMessageTxt.setText("");
				} else {
					ToastUtil.showToast(DiagnosisActivity.this, datas, Toast.LENGTH_SHORT);
				}
			default:
				break;
			}
		}
	};

	/**
	 * 获取会诊复诊记录
	 */
	private void getData() {
		patientDao.FindCustConsulationBySN(sn, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				Message msg = new Message();
				String str = "未查到诊疗记录信息！";
				// For null, empty or "-1" results msg.what keeps its default 0, so the handler
				// routes the not-found text through the submit branch, which still toasts it.
				if (result != null && result.length() > 0
						&& !result.equals("-1")) {
					try {
						msg.what = 1;
						JSONArray jsonArray = new JSONArray(result);
						JSONObject object = jsonArray.getJSONObject(0);
						String resultCode = object.getString("resultCode");
						switch (resultCode) {
						case "0":
							str = "1";
							consultationRecord = object
									.getString("consultationRecord");
							custName = object.getString("custName");
							age = object.getString("age");
							sex = object.getString("sex");
							String picName = object.getString("picName");
							// Cleared first so a record without picName does not show the previous
							// record's picture.
							imgBitmap = null;
							if (picName != null
									&& picName.length() > 0) {
								// The image path is the diagnosis image service prefix followed by
								// picName; the picture is scaled to a width of 1000.
								String imgUrl = Common.DiagnosisImgService
										+ picName;
								imgBitmap = FileUtil.getImageURIPICs(
										imgUrl, picName, 1000);
							}
							break;
						case "9000":
							str = "服务器繁忙，请稍后操作！";
							break;

						default:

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
