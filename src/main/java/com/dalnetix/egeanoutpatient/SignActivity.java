/*
 * Shows a ranking of organisations for the logged-in user, marking the user's own organisation and
 * its rank, together with a record count. onCreate reads the organisation id and opens a wait
 * dialog. It then either requests the list through IntegralDao or posts an error message directly.
 * The request callback fills mData, total and ownRank, then sends a what=1 message whose obj is
 * "1" on success or otherwise a text to show. handleMessage runs on the UI thread: it dismisses
 * the dialog, builds the list only for "1", and shows any other text as a toast.
 */
package com.dalnetix.egeanoutpatient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.egeanoutpatient.adapter.SignAdapter;
import com.dalnetix.egeanoutpatient.dal.IntegralDao;
import com.dalnetix.egeanoutpatient.dal.IntegralDaoFactory;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.MNetUtils;
import com.dalnetix.egeanoutpatient.util.SharedPre;
import com.dalnetix.egeanoutpatient.util.ShowProgressDialog;
import com.dalnetix.egeanoutpatient.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我的签约 */
public class SignActivity extends BaseActivity implements View.OnClickListener {

	private TextView mSigndataTxt, mSignTotalTxt;
	private ListView mSignList;
	private SignAdapter adapter;
	/**
	 * Rows handed to SignAdapter, each a map with keys name, number (1-based position), total
	 * (s_no as text) and isFlag ("1" for the logged-in organisation, otherwise "0").
	 */
	private List<Map<String, Object>> mData;
	private IntegralDao integralDao;
	/**
	 * total and ownRank start as "0" so the rank and total text show 0 when the request fails or
	 * returns no match.
	 */
	private String orgId, total = "0", ownRank = "0";
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		integralDao = IntegralDaoFactory.newInstance();
		orgId = SharedPre.get(SignActivity.this, SharedPre.user_orgId);
		titleView();
		mSigndataTxt = (TextView) findViewById(R.id.signdata);
		mSignTotalTxt = (TextView) findViewById(R.id.textView1);
		loadingDialog = ShowProgressDialog.showWaitDialog(SignActivity.this,
				getResources().getString(R.string.wit));
		// Without a connection no request is made; the same what=1 path shows the error text as a
		// toast and writes the initial "0" rank and total.
		if (MNetUtils.isConnected(SignActivity.this)) {
			getData();
		} else {
			Message msg = new Message();
			msg.obj = "网络出现异常，请检查网络！";
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	private void initListView() {
		mSignList = (ListView) findViewById(R.id.signList);
		adapter = new SignAdapter(SignActivity.this, mData);
		mSignList.setAdapter(adapter);
	}

	/** 数据源 */
	private void getData() {
		mData = new ArrayList<Map<String, Object>>();
		// Requests the first 100 entries, but only the first ten rows are kept for display; later
		// entries are still scanned so the own rank can be found beyond ten.
		integralDao.Find_Friend_Orglist(0, 100, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				Message msg = new Message();
				String str = "未查询到排名！";
				// When result is null, empty or "-1", msg.what stays 0, so the handler only
				// dismisses the wait dialog and shows nothing else.
				if (result != null && result.length() > 0 && !result.equals("-1")) {
					try {
						// what is set before parsing, so a JSONException still reaches case 1 with
						// whatever str held when the exception was thrown.
						msg.what = 1;
						JSONArray jsonArray = new JSONArray(result);
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						String resultCode = jsonObject.getString("resultCode");
						switch (resultCode) {
						case "0":
							total = jsonObject.getString("recordCount");
							JSONArray jsonArrays = new JSONArray(jsonObject.getString("dt_view"));
							if (jsonArrays != null && jsonArrays.length() > 0) {
								str = "1";
								for (int i = 0; i < jsonArrays.length(); i++) {
									JSONObject jsonObjects = jsonArrays.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("name", jsonObjects.getString("org_name"));
									// The rank is the position in dt_view, so the server's order
									// is taken as the ranking order; the third element gets "3".
									map.put("number", (i + 1) + "");
									map.put("total", jsonObjects.getInt("s_no") + "");
									map.put("isFlag", "0");
									// Marks the row of the logged-in organisation; ownRank keeps its
									// rank, and a later match would overwrite it.
									if (orgId.equals(jsonObjects.getString("org_id"))) {
										map.put("isFlag", "1");
										ownRank = (i + 1) + "";
									}
									// With i starting at 0, indexes 0 to 9 are kept, which are
									// ranks 1 to 10.
									if (i < 10) {
										mData.add(map);
									}
								}
							} else {
								str = "未查询到排名！";
							}
							break;
						case "9000":
							str = "服务器繁忙，请稍后操作！";
							break;
						default:
							str = "未查询到排名！";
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

	/** 顶部 */
	private void titleView() {
		ImageView backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		TextView englishTxt = (TextView) findViewById(R.id.englishTxt);
		TextView titleTxt = (TextView) findViewById(R.id.tileTxt);
		englishTxt.setText(R.string.com_titel);
		titleTxt.setText("我的排名");
		englishTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			String data;
			switch (msg.what) {
			case 1:
				data = msg.obj.toString();
				if (data.equals("1")) {
					initListView();
				} else {
					ToastUtil.showToast(SignActivity.this, data, Toast.LENGTH_SHORT);
				}
				// Rank and total are written even on failure, so they show the last parsed values
				// or the initial "0".
				mSigndataTxt.setText(ownRank);
				mSignTotalTxt.setText("签约总数：" + total + "个");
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
			finish();
			break;
		default:
			break;
		}
	}

}
