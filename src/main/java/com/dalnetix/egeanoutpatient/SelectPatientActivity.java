/*
 * Shows a paged, pull-up list of the patients linked to the account guid saved in SharedPre, and
 * hands the tapped one back to the caller as a "patient" extra with RESULT_OK. onCreate opens a
 * wait dialog and loads page index 0 through PatientDao.FindCustFriendByGuid. The callback parses
 * the JSON reply, works out the page count from recordCount, builds PatientBean rows with
 * thumbnail PNG bytes, and posts them to the handler in a Bundle. The handler appends the rows to
 * the shared data list, building the list view on the first successful page and refreshing the
 * adapter after later ones. Pulling up from the end advances firstIndex and asks for the next page
 * until it reaches page.
 */
package com.dalnetix.egeanoutpatient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.egeanoutpatient.adapter.PatientAdapter;
import com.dalnetix.egeanoutpatient.bean.PatientBean;
import com.dalnetix.egeanoutpatient.dal.PatientDao;
import com.dalnetix.egeanoutpatient.dal.PatientDaoFactory;
import com.dalnetix.egeanoutpatient.tool.Common;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.util.FileUtil;
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.MNetUtils;
import com.dalnetix.egeanoutpatient.util.SharedPre;
import com.dalnetix.egeanoutpatient.util.ShowProgressDialog;
import com.dalnetix.egeanoutpatient.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPatientActivity extends BaseActivity implements
		OnClickListener {

	private PullToRefreshListView ptrListView;
	private ListView pListView;
	private PatientAdapter pAdapter;
	/**
	 * This is the backing list shared with the adapter; only the handler adds to it.
	 */
	private List<PatientBean> data;
	/**
	 * Page index sent to the server, starting at 0; it also tells the handler whether a reply is
	 * the first page.
	 */
	private int firstIndex = 0;
	private int pageSize = 20;
	
	private String accguid;
	private PatientDao patientDao;
	
	private int recordCount = 0;//查询出记录条数
	/**
	 * Recomputed from recordCount on every reply with resultCode "0".
	 */
	private int page = 0;//查询出总页数
	
	private LoadingDialog loadingDialog;//进度条
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patientlist);
		
		patientDao = PatientDaoFactory.newInstance();
		accguid = SharedPre.get(this, SharedPre.user_guId);
		titleView();
		
		// Opened before the first request; the handler dismisses it on the first message, whether
		// that carries data or an error.
		loadingDialog = ShowProgressDialog.showWaitDialog(this,
        		getResources().getString(R.string.wit));
		
		data = new ArrayList<PatientBean>();
		
        if(MNetUtils.isConnected(this)){
        	getData(1);
        }else{
        	// An offline start goes through the handler like a failed reply, so the dialog closes
        	// and the text is toasted; firstIndex is 0, so nothing is stepped back, and
        	// initListView is not run.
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
		titleTxt.setText("请选择患者");

		englishTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initListView() {
		ptrListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only a pull up from the bottom triggers onRefresh; there is no pull-down reload.
		ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		pListView = ptrListView.getRefreshableView();
		pListView.setSelector(R.color.color_00000000);

		pAdapter = new PatientAdapter(SelectPatientActivity.this, data);
		pListView.setAdapter(pAdapter);

		// 上拉加载更多监听
		ptrListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 显示最后一次刷新时间
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// The index is advanced before checking, so with page = 3 the pulls
						// request indexes 1 and 2, and the third pull stops. The handler steps
						// it back if a request fails.
						firstIndex++;

						if (firstIndex < page) {
							getData(2);
						} else {
							remove();
							ToastUtil.showToast(SelectPatientActivity.this, "已加载完成", Toast.LENGTH_SHORT);
						}
					}
				});

		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("position=" + position);
				Intent in = new Intent();
				// Positions run one ahead of the data list, so position 1 returns data.get(0).
				in.putExtra("patient", data.get(position - 1));
				setResult(Activity.RESULT_OK, in);
				finish();
			}
		});

	}
	
	/**
	 * 获取正常就诊人信息
	 * @param type 1 初始化加载，大于1 上拉加载
	 */
	private void getData(final int type) {
		// The request is only started here and the method returns at once; rows reach the list
		// when the handler runs.
		patientDao.FindCustFriendByGuid(
				accguid,firstIndex + "",pageSize + "",
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						Message msg = new Message();
						msg.what = 1;
						String str = "未查询到患者！";
						// The list is always bundled, even when empty, so the handler can read
						// "rows" whenever str is "1".
						ArrayList<PatientBean> rows = new ArrayList<PatientBean>();
						if (result != null && result.length() > 0
								&& !result.equals("-1")) {
							try {
								JSONArray jsonArray = new JSONArray(result);
								JSONObject jsonObject = jsonArray.getJSONObject(0);
								String resultCode = jsonObject.getString("resultCode");
								switch (resultCode) {
								case "0":
									recordCount = jsonObject.getInt("recordCount");
									// Rounds up: recordCount 45 with pageSize 20 gives 45/20 = 2
									// with remainder 5, so page = 3; 40 gives exactly 2, and 0
									// gives 0.
									page = recordCount/pageSize;
									if(recordCount%pageSize > 0){
										page ++;
									}
									JSONArray jsonArrays = new JSONArray(jsonObject
											.getString("dt_view"));
									if (jsonArrays != null
											&& jsonArrays.length() > 0) {
										// Set before the loop, so if a later row throws, the rows
										// parsed so far are still sent and shown.
										str = "1";
										for (int i = 0; i < jsonArrays.length(); i++) {
											JSONObject jsonObjects = jsonArrays
													.getJSONObject(i);
											PatientBean patientBean 
											= new PatientBean();
											String patientGuid = jsonObjects.getString("account_guid");
											patientBean.setpGuId(jsonObjects
													.getString("account_guid"));
											patientBean
													.setpName(jsonObjects
															.getString("customer_name1"));
											patientBean.setpSex(jsonObjects
													.getString("sex"));
											patientBean
													.setpBirthday(jsonObjects
															.getString("birthday"));
											patientBean
													.setpPic_name(jsonObjects
															.getString("pic_name"));
											patientBean
													.setCreation_date(jsonObjects
															.getString("creation_date"));
											patientBean.setRelease_date(jsonObjects
													.getString("release_date"));
											patientBean.setMark(jsonObjects
													.getInt("mark"));
											
											Bitmap bitmap = null;
											// A thumbnail is fetched only when pic_name is
											// non-empty, from Common.PhotoService + account guid +
											// "/Face/" + file name; otherwise picBitmap is set to
											// null.
											String imgs = jsonObjects.getString("pic_name");
											if (imgs != null && imgs.length() > 0) {
												String photoUrl = Common.PhotoService + patientGuid + "/Face/"+ imgs;
												bitmap = FileUtil.getImageURIPIC(
														photoUrl, imgs, 100, 100);
											}
											byte[] bitmapByte = null;
											if (bitmap != null) {
												ByteArrayOutputStream baos = new ByteArrayOutputStream();
												// The bitmap is kept as PNG bytes; PNG is lossless,
												// so the quality value of 100 has no effect.
												bitmap.compress(
														Bitmap.CompressFormat.PNG, 100, baos);
												bitmapByte = baos.toByteArray();
											}
											patientBean.setPicBitmap(bitmapByte);
											// Rows are kept for the handler, which adds them to
											// the list on the UI thread.
											rows.add(patientBean);
										}
									} else {
										// An empty dt_view array is reported as no patients, which
										// also makes the handler step firstIndex back.
										str = "未查询到患者！";
									}
									break;
								case "9000":
									str = "服务器繁忙，请稍后操作！";
									break;
								
								default:
									str = "未查询到患者！";
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						msg.obj = str;
						Bundle bundle = new Bundle();
						// ArrayList is Serializable, so the rows travel in the Message Bundle and
						// are cast back in the handler.
						bundle.putSerializable("rows", rows);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				});

		// For pull-ups the refresh spinner stops 2 seconds after the request is sent, whether or
		// not the reply has come.
		if (type > 1) {
			ptrListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					ptrListView.onRefreshComplete();
				}

			}, 2000);
		}
	}
	/**
	 * 延迟结束刷新状态
	 */
	private void remove() {
		// Runs when no pages remain and stops the spinner after 1 second; firstIndex keeps growing
		// past page, so every later pull ends here too.
		ptrListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				ptrListView.onRefreshComplete();
			}

		}, 1000);
	}
	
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
	/**
	 * 使用Handler更新主界面
	 * */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// obj is set on every path that posts to this handler; "1" marks a reply whose
				// rows should be added.
				String str = msg.obj.toString();
				if (str.equals("1")) {
					// New rows go after the existing ones, in the order the server sent them.
					data.addAll((List<PatientBean>) msg.getData().getSerializable("rows"));
					// The first page builds the list; a pull-up page only tells the adapter.
					if (firstIndex > 0) {
						pAdapter.notifyDataSetChanged();
					} else {
						initListView();
					}
				} else {
					// A failed pull-up page is asked for again on the next pull.
					if (firstIndex > 0) {
						firstIndex--;
					}
					ToastUtil.showToast(SelectPatientActivity.this, str,
							Toast.LENGTH_SHORT);
				}
				break;
			}
		};

	};
}
