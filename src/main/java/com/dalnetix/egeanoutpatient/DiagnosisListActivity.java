/*
 * Lists a patient's consultation records page by page under a month calendar, and opens
 * DiagnosisActivity for a tapped row. getDatas resets the list and page index and requests the
 * first page through getData. Each response is parsed in the DAO callback into TreatNotes rows and
 * handed to the shared handler, which appends them and either builds the list (first page) or
 * refreshes the adapter (later pages). Pulling up from the end advances firstIndex and requests
 * the next page while firstIndex stays below the page count derived from recordCount. Tapping a
 * calendar date clears the rows and starts again from getDatas.
 */
package com.dalnetix.egeanoutpatient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.egeanoutpatient.adapter.TreatNotesAdapter;
import com.dalnetix.egeanoutpatient.bean.PatientBean;
import com.dalnetix.egeanoutpatient.bean.TreatNotes;
import com.dalnetix.egeanoutpatient.dal.PatientDao;
import com.dalnetix.egeanoutpatient.dal.PatientDaoFactory;
import com.dalnetix.egeanoutpatient.datepicker.MonthDateView;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.util.DateUtil;
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.MNetUtils;
import com.dalnetix.egeanoutpatient.util.ShowProgressDialog;
import com.dalnetix.egeanoutpatient.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复诊列表展示
 *
 */
@SuppressLint("NewApi")
public class DiagnosisListActivity extends FragmentActivity implements
		View.OnClickListener {
	private ImageView iv_left, iv_right;
	private TextView tv_date, tv_today;
	private MonthDateView monthDateView;
	private PatientDao patientDao;
	/**
	 * Zero-based index of the page last requested; getDatas resets it to 0 and each pull-up adds
	 * one.
	 */
	private int firstIndex = 0;
	TreatNotesAdapter adapter;
	/**
	 * Rows per request; also the divisor for the page count.
	 */
	private int pageSize = 20;
	private PatientBean patientBean;
	private int recordCount = 0;
	/**
	 * Total pages, derived from recordCount in getData; pull-up stops asking once firstIndex
	 * reaches it.
	 */
	private int page = 0;
	private String pGuId;
	private String beginTime;
	private String endTime;
	private LoadingDialog loadingDialog;
	private PullToRefreshListView ptr_listView;
	private ListView listView;
	/**
	 * Rows shown by the adapter; getDatas replaces it with a new list, and initListView binds a
	 * new adapter to that list.
	 */
	List<TreatNotes> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty list is handed to the calendar as its days-with-things list.
		List<Integer> list = new ArrayList<>();
		setContentView(R.layout.activity_date);
		patientDao = PatientDaoFactory.newInstance();
		// 获取传递过来的信息
		patientBean = (PatientBean) getIntent().getSerializableExtra("patient");
		// The patient extra must be present; its pGuId is the key for every page request.
		pGuId = patientBean.getpGuId();
		titleView();
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setOnClickListener(this);
		monthDateView = (MonthDateView) findViewById(R.id.monthDateView);
		tv_date = (TextView) findViewById(R.id.date_text);
		tv_today = (TextView) findViewById(R.id.tv_today);
		tv_today.setOnClickListener(this);

		monthDateView.setTextView(tv_date);
		monthDateView.setDaysHasThingList(list);

		// Picking a date clears the loaded notes, tells the list, and reloads. getDatas also
		// replaces the list with a new one.
		monthDateView.setDateClick(new MonthDateView.DateClick() {
			@Override
			public void onClickOnDate() {
				// Rows exist only after initListView has run, so this check also keeps adapter
				// from being used while it is still null.
				if (!data.isEmpty()) {
					data.clear();
					adapter.notifyDataSetChanged();
				}
				getDatas();
			}
		});
		getDatas();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.iv_left:
			monthDateView.onLeftClick();
			break;
		case R.id.iv_right:
			monthDateView.onRightClick();
			break;
		case R.id.tv_today:
			monthDateView.setTodayToView();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取数据前操作
	 */
	private void getDatas() {
		// A new list and firstIndex 0 make the next "1" message take the first-page path and build
		// a fresh adapter.
		data = new ArrayList<TreatNotes>();
		firstIndex = 0;
		loadingDialog = ShowProgressDialog.showWaitDialog(this,
				getResources().getString(R.string.wit));
		// The query range runs from this fixed start to the current time.
		beginTime = "2017-01-01 00:00:00";
		endTime = DateUtil.getCurrentTime();
		if (MNetUtils.isConnected(this)) {
			getData(1);
		} else {
			Message msg = new Message();
			msg.obj = "网络出现异常，请检查网络！";
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 上拉加载数据展示
	 */
	private void initListView() {
		ptr_listView = (PullToRefreshListView) findViewById(R.id.lv_treatNotes);
		ptr_listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Rows are shown in the inner ListView; pulling from its end triggers onRefresh.
		listView = ptr_listView.getRefreshableView();
		adapter = new TreatNotesAdapter(this, data);
		listView.setAdapter(adapter);
		ptr_listView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								DiagnosisListActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// With page 3, pulls load firstIndex 1 and 2. The third pull reaches 3, so
						// it only closes the indicator and reports that loading is done.
						firstIndex += 1;
						if (firstIndex < page) {
							getData(2);
						} else {
							remove();
							ToastUtil.showToast(DiagnosisListActivity.this,
									"已加载完成", Toast.LENGTH_SHORT);
						}
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DiagnosisListActivity.this,
						DiagnosisActivity.class);
				intent.putExtra("patient", patientBean);
				intent.putExtra("sn",
						data.get(position - 1).getSn());
				startActivity(intent);
			}
		});

	}

	/**
	 * 获取复诊就诊记录
	 * 
	 * @param type 1 为首次加载，大于 1 为上拉加载
	 */
	private void getData(int type) {
		patientDao.FindCustConsulationByAccGuid(pGuId, beginTime, endTime,
				firstIndex + "", pageSize + "", new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						Message msg = new Message();
						msg.what = 1;
						String str = "未查询到问诊记录！";
						ArrayList<TreatNotes> rows = new ArrayList<TreatNotes>();
						if (result != null && result.length() > 0
								&& !result.equals("-1")) {
							try {
								JSONArray jsonArray = new JSONArray(result);
								JSONObject object = jsonArray.getJSONObject(0);
								String resultCode = object
										.getString("resultCode");
								switch (resultCode) {
								case "0":
									
									recordCount = object.getInt("recordCount");
									// Ceiling division: 45 / 20 is 2 with remainder 5, so page
									// becomes 3, while 40 gives exactly 2.
									page = recordCount / pageSize;
									if (recordCount % pageSize > 0) {
										page += 1;
									}
									JSONArray jsonArrays = new JSONArray(object.getString("dt_view"));
									// An empty dt_view keeps the not-found text, so the handler
									// rolls back firstIndex and toasts that text.
									if (jsonArrays != null && jsonArrays.length() > 0) {
										str = "1";
										for (int i = 0; i < jsonArrays.length(); i++) {
											JSONObject rowObject = jsonArrays.getJSONObject(i);
											TreatNotes treatNotes = new TreatNotes();
											// The T separator in update_date is replaced by a
											// space before display.
											treatNotes.setData(rowObject.getString("update_date").replace("T", " "));
											treatNotes.setSn(rowObject.getString("sn"));
											rows.add(treatNotes);
										}
									}else {
										str = "未查询到问诊记录！";
									}
									break;
								case "9000":
									str = "服务器繁忙，请稍后操作！";
									break;

								default:
									str = "未查询到问诊记录！";
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						msg.obj = str;
						// The rows go to the list on the UI thread, in the handler.
						Bundle bundle = new Bundle();
						bundle.putSerializable("rows", rows);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				});
		// For pull-ups the refresh indicator is closed after two seconds, whether or not the
		// response has arrived.
		if (type > 1) {
			ptr_listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptr_listView.onRefreshComplete();
				}
			}, 2000);
		}
	}

	/**
	 * Only what 1 is handled. "1" adds the page's rows and builds the list for the first page, and
	 * any other text is toasted.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				String str = msg.obj.toString();
				if (str.equals("1")) {
					data.addAll((List<TreatNotes>) msg.getData().getSerializable("rows"));
					// firstIndex above 0 marks a pull-up page, whose rows join the list already
					// bound; 0 marks a first load, which builds the list view and adapter.
					if (firstIndex > 0) {
						adapter.notifyDataSetChanged();
					} else {
						initListView();
					}
				} else {
					// A failed pull-up page is asked for again on the next pull.
					if (firstIndex > 0) {
						firstIndex--;
					}
					ToastUtil.showToast(DiagnosisListActivity.this, str, Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 结束上拉加载
	 */
	private void remove() {
		// Closes the indicator after one second when no further page exists.
		ptr_listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptr_listView.onRefreshComplete();
			}
		}, 1000);
	}

}
