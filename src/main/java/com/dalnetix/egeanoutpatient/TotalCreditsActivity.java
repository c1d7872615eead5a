/*
 * Shows the organisation's point total and a paged list of its point records, loading further
 * pages when the user pulls up at the end of the list. getData asks FindPointForOrg for page
 * firstIndex of pageSize rows. Its callback parses the JSON into recordCount, page, the point
 * total and a list of row maps, then sends them in a what=1 message. handleMessage appends the
 * rows to data and either builds the list view on the first page or refreshes the adapter on later
 * ones; on failure it steps firstIndex back and shows a toast. onResume restarts from page 0 once
 * the list has been built.
 */
package com.dalnetix.egeanoutpatient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.egeanoutpatient.adapter.TotalCreditsAdapter;
import com.dalnetix.egeanoutpatient.dal.IntegralDao;
import com.dalnetix.egeanoutpatient.dal.IntegralDaoFactory;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.MNetUtils;
import com.dalnetix.egeanoutpatient.util.SharedPre;
import com.dalnetix.egeanoutpatient.util.ShowProgressDialog;
import com.dalnetix.egeanoutpatient.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TotalCreditsActivity extends BaseActivity implements View.OnClickListener {
	private ListView gListView;
	private List<Map<String, Object>> data;
	private TotalCreditsAdapter gAdapter;
	private PullToRefreshListView ptrListView;
	private TextView mTotalcreditsTxt;
	private String mTotalcredits;
	private IntegralDao integralDao;
	private String orgId;
	/**
	 * firstIndex is the zero-based page index sent with each request, pageSize the rows per page,
	 * recordCount the server's total and page the page count derived from it.
	 */
	private int firstIndex = 0, pageSize = 20, recordCount = 0, page = 0;
	/**
	 * Set when the list view is first built; onResume reloads only after that, so the resume that
	 * follows onCreate does not send a second request.
	 */
	private boolean listInitialized = false;
	private LoadingDialog loadingDialog;
	private String accguid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_totalcredits);
		// 创建DAO
		integralDao = IntegralDaoFactory.newInstance();
		titleView();
		orgId = SharedPre.get(TotalCreditsActivity.this, SharedPre.user_orgId);
		// 赠送
		Button addgiveBtn = (Button) findViewById(R.id.addgiveBtn);
		addgiveBtn.setOnClickListener(this);
		TextView creditsgz = (TextView) findViewById(R.id.creditsgz);
		creditsgz.setOnClickListener(this);
		// 总积分
		mTotalcreditsTxt = (TextView) findViewById(R.id.totalcredits);
		mTotalcreditsTxt.setText("0");
		data = new ArrayList<Map<String, Object>>();
		loadingDialog = ShowProgressDialog.showWaitDialog(TotalCreditsActivity.this,
				getResources().getString(R.string.wit));
		if (MNetUtils.isConnected(TotalCreditsActivity.this)) {
			getData(1);
		} else {
			Message msg = new Message();
			msg.obj = "网络出现异常，请检查网络！";
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	private void titleView() {
		ImageView backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		TextView englishTxt = (TextView) findViewById(R.id.englishTxt);
		TextView titleTxt = (TextView) findViewById(R.id.tileTxt);
		englishTxt.setText(R.string.com_titel);
		titleTxt.setText("诊所积分");
		englishTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listInitialized) {
			// A fresh list is used for the reload, from the first page.
			data = new ArrayList<Map<String, Object>>();
			firstIndex = 0;
			if (MNetUtils.isConnected(TotalCreditsActivity.this)) {
				getData(1);
			} else {
				Message msg = new Message();
				msg.obj = "网络出现异常，请检查网络！";
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
	}

	private void initListView() {
		listInitialized = true;
		ptrListView = (PullToRefreshListView) findViewById(R.id.listview);
		// PULL_FROM_END makes only a pull at the bottom of the list trigger onRefresh, which loads
		// the next page.
		ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gListView = ptrListView.getRefreshableView();
		gListView.setSelector(R.color.color_00000000);
		gAdapter = new TotalCreditsAdapter(TotalCreditsActivity.this, data);
		gListView.setAdapter(gAdapter);
		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 显示上次刷新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The index is raised before the check. With page 3, the first two pulls ask for
				// pages 1 and 2; the third pull makes it 3, so nothing is requested and the toast
				// says loading is done.
				firstIndex++;
				if (firstIndex < page) {
					getData(2);
				} else {
					finishRefresh();
					ToastUtil.showToast(TotalCreditsActivity.this, "已加载完成", Toast.LENGTH_SHORT);
				}
			}
		});
		gListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("position=" + position);
			}
		});
	}

	/** 数据源 */
	private void getData(int type) {
		// Results are appended to data in the handler; the list adapter is made for the first page
		// and told of the later ones.
		integralDao.FindPointForOrg(orgId, "", "", firstIndex, pageSize, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				Message msg = new Message();
				msg.what = 1;
				String str = "未查询到积分记录！";
				// Rows are kept apart from data and carried in the message Bundle, so data is
				// changed only in handleMessage.
				ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				// what is already 1 here, so a null, empty or "-1" result still shows the default
				// "no records" toast.
				if (result != null && result.length() > 0 && !result.equals("-1")) {
					try {
						JSONArray jsonArrays = new JSONArray(result);
						JSONObject jsonObject = jsonArrays.getJSONObject(0);
						String resultCode = jsonObject.getString("resultCode");
						switch (resultCode) {
						case "0":
							recordCount = jsonObject.getInt("recordCount");
							mTotalcredits = jsonObject.getString("orgPoint");
							// The page count is recordCount divided by pageSize, rounded up: 45
							// records give 45/20 = 2 with remainder 5, so page becomes 3.
							page = recordCount / pageSize;
							if (recordCount % pageSize > 0) {
								page++;
							}
							JSONArray jsonArray = new JSONArray(jsonObject.getString("dt_view"));
							if (jsonArray != null && jsonArray.length() > 0) {
								str = "1";
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObjects = jsonArray.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("sn", jsonObjects.getString("sn"));
									map.put("name", jsonObjects.getString("d_cust_name"));
									map.put("jfdata", jsonObjects.getString("point_value"));
									// Every "T" in creation_date becomes a space, so an ISO-style
									// date-time reads with a space between date and time.
									map.put("datetime", jsonObjects.getString("creation_date").replace("T", " "));
									map.put("type", jsonObjects.getString("point_type"));
									rows.add(map);
								}
							} else {
								str = "未查询到积分记录！";
							}
							break;
						case "9000":
							str = "服务器繁忙，请稍后操作！";
							break;
						default:
							str = "未查询到积分记录！";
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				msg.obj = str;
				Bundle bundle = new Bundle();
				bundle.putSerializable("rows", rows);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});
		// type 2 marks a pull-up load; the refresh indicator is closed 1000 ms later without
		// waiting for the response.
		if (type > 1) {
			// 刷新完毕
			ptrListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrListView.onRefreshComplete();
				}
			}, 1000);
		}
	}

	/** 加载完成 */
	private void finishRefresh() {
		// 刷新完毕
		ptrListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrListView.onRefreshComplete();
			}
		}, 1000);
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			String str;
			switch (msg.what) {
			case 1:
				str = msg.obj.toString();
				if (str.equals("1")) {
					// The rows list from the Bundle is appended, so each page adds to the pages
					// already shown.
					data.addAll((List<Map<String, Object>>) msg.getData().getSerializable("rows"));
					// firstIndex 0 means a first load or a reload, which builds the list; a later
					// page only notifies the existing adapter.
					if (firstIndex > 0) {
						gAdapter.notifyDataSetChanged();
					} else {
						initListView();
					}
					// The total shown comes from orgPoint of the latest successful response.
					mTotalcreditsTxt.setText(mTotalcredits + "");
				} else {
					// A failed pull-up page is asked for again on the next pull.
					if (firstIndex > 0) {
						firstIndex--;
					}
					ToastUtil.showToast(TotalCreditsActivity.this, str, Toast.LENGTH_SHORT);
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
			finish();
			break;
		// Returning from the buy or rules screen triggers onResume, which reloads from the first
		// page once the list exists.
		case R.id.addgiveBtn:
			Intent intent = new Intent(TotalCreditsActivity.this, BuyCreditsActivity.class);
			startActivity(intent);
			break;
		case R.id.creditsgz:
			Intent intent2 = new Intent(TotalCreditsActivity.this, RegulationActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
}
