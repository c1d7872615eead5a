/*
 * Lists the patients tied to the stored user guid, one page at a time, loading further pages on a
 * pull past the bottom. onCreate reads the chat conversations and the guid, shows a wait dialog
 * and requests page 0. The request callback parses the JSON into PatientBean rows and posts them
 * in a Message; the handler, on the UI thread, appends them and builds the list view on the first
 * page. firstIndex and page are shared by the refresh listener, the callback and the handler.
 * Tapping a row clears its unread chat count and opens either the chat or the profile page.
 */
package com.dalnetix.egeanoutpatient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.egeanoutpatient.adapter.PatientAdapter;
import com.dalnetix.egeanoutpatient.bean.PatientBean;
import com.dalnetix.egeanoutpatient.chat.OutpatientHelper;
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
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 患者列表页
 * 
 */
public class PatientListActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView pListView;

	private PullToRefreshListView ptrListView; // 下拉刷新

	private PatientAdapter pAdapter;

	/**
	 * Shared with the adapter, which is created once on the first page; later pages are appended
	 * to this same list.
	 */
	private List<PatientBean> data;

	private PatientDao patientDao;

	// 分页信息
	private int firstIndex = 0; // 页码
	/**
	 * Sent to the server as the page size and used to turn recordCount into a page count.
	 */
	private int pageSize = 20; // 每页显示记录数
	private int recordCount = 0; // 总记录数
	/**
	 * Set from each successful response; the refresh listener loads only while firstIndex stays
	 * below it.
	 */
	private int page = 0; // 总页数

	private String accguid;
	private LoadingDialog loadingDialog;

	/**
	 * Filled once in onCreate and handed to the adapter; it is not reloaded when pages arrive.
	 */
	private List<EMConversation> conversationList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patientlist);

		conversationList.addAll(loadConversationList());

		patientDao = PatientDaoFactory.newInstance();
		accguid = SharedPre.get(PatientListActivity.this,
				SharedPre.user_guId);
		titleView();
		loadingDialog = ShowProgressDialog.showWaitDialog(
				PatientListActivity.this,
				getResources().getString(R.string.wit));
		data = new ArrayList<PatientBean>();
		// When offline, a what == 1 message carries the error text, so the handler closes the
		// dialog and shows a toast without building the list.
		if (MNetUtils.isConnected(PatientListActivity.this)) {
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
		titleTxt.setText(R.string.patient_titel);

		englishTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化适配器
	 */
	private void initListView() {

		ptrListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pulling past the bottom triggers onRefresh, which loads the next page.
		ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		pListView = ptrListView.getRefreshableView();
		pListView.setSelector(R.color.color_00000000);
		pAdapter = new PatientAdapter(PatientListActivity.this, data,
				conversationList);
		pListView.setAdapter(pAdapter);

		ptrListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// firstIndex is a zero-based page index; with 45 records page is 3, so
						// pulls load indices 1 and 2, and the third pull finds 3 not below 3 and
						// reports completion.
						firstIndex = firstIndex + 1;
						if (firstIndex < page) {
							getData(2);
						} else {
							remove();
							ToastUtil.showToast(PatientListActivity.this,
									"已加载完成", Toast.LENGTH_SHORT);
						}
					}
				});
		// 监听查询好友条目点击事件
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The list positions count one leading row before the first patient, so position 1
				// maps to data index 0.
				PatientBean patientBean = data.get(position - 1);
				// Lowercasing the whole string equals "u-" plus the lowercased guid, because the
				// prefix is already lowercase, so this matches the chat id used below.
				EMConversation conversation = EMClient.getInstance().chatManager().getConversation(("u-" + patientBean.getpGuId()).toLowerCase());
				if (conversation != null) {
					// 将会话重置未读计数
					conversation.markAllMessagesAsRead();
				}
				
				// A read flag of 1 opens the chat directly; any other value opens the profile
				// page. getData sets 0 on each row it builds.
				if (patientBean.getRead() == 1) {
					
					if (patientBean.getPicBitmap() != null) {
						byte[] bis = patientBean.getPicBitmap();
						uploadUserAvatar(bis, "u-" + patientBean.getpGuId().toLowerCase());
					}
					Intent intentc = new Intent(PatientListActivity.this,
							ChatMessageActivity.class);

					intentc.putExtra("userId", "u-" + patientBean.getpGuId().toLowerCase());
					 intentc.putExtra("name", patientBean.getpName());
					startActivity(intentc);
				} else {
					Intent intent = new Intent(PatientListActivity.this,
							PatientInfoActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("patient", patientBean);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
				// Redraws the rows so the adapter can show the cleared unread count.
				pAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Every message dismisses the loading dialog. Only what == 1 with text "1" adds the page's rows
	 * to the list; any other text under what == 1 is shown as a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			switch (msg.what) {
			case 1:
				// Both senders put a String in obj: the offline text or the text set in the
				// callback.
				String datas = msg.obj.toString();
				if (datas.equals("1")) {
					// The callback stores an ArrayList under "rows", so this cast holds for
					// messages it sends.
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
					ToastUtil.showToast(PatientListActivity.this, datas,
							Toast.LENGTH_SHORT);
				}
				break;
			}
		}
	};

	private void uploadUserAvatar(final byte[] data, final String username) {
		new Thread(new Runnable() {
			public void run() {
				String avatarUrl = OutpatientHelper.getInstance()
						.getUserProfileManager().uploadUserAvatar(data, username);
				System.out.println("avatarUrl=" + avatarUrl);
			}
		}).start();
	}
	

	/**
	 * 获取数据
	 * 
	 * @param type
	 */
	private void getData(int type) {

		// The page index and size go to the server as strings; the callback's result decides the
		// next step through the handler.
		patientDao.FindCustFriendByGuid(accguid,
				firstIndex + "", pageSize + "", new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						// An empty, "-1" or failed response posts the default text.
						Message msg = new Message();
						msg.what = 1;
						String str = "未查询到患者！";
						ArrayList<PatientBean> rows = new ArrayList<PatientBean>();

						if (result != null && result.length() > 0
								&& !result.equals("-1")) {

							try {
								JSONArray jsonArray = new JSONArray(result);
								JSONObject jsonObject = jsonArray
										.getJSONObject(0);
								String resultCode = jsonObject
										.getString("resultCode");

								switch (resultCode) {
								// 返回值为0
								case "0":
									// Example: recordCount 45 and pageSize 20 give 45 / 20 = 2
									// with remainder 5, so page becomes 3.
									recordCount = jsonObject
											.getInt("recordCount");
									page = recordCount / pageSize;
									if (recordCount % pageSize > 0) {
										page = page + 1;
									}

									JSONArray jsonArrays = new JSONArray(
											jsonObject.getString("dt_view"));

									// An empty dt_view keeps the default text, so the handler
									// shows a toast and adds no rows.
									if (jsonArrays != null
											&& jsonArrays.length() > 0) {

										str = "1";
										for (int i = 0; i < jsonArrays.length(); i++) {
											JSONObject jsonObjects = jsonArrays
													.getJSONObject(i);

											PatientBean patientBean = new PatientBean();

											// Used below to build the photo path under this
											// patient's folder.
											String patientGuid = jsonObjects
													.getString("account_guid");
											patientBean
													.setpGuId(jsonObjects
															.getString("account_guid"));
											patientBean
													.setpName(jsonObjects
															.getString("customer_name1"));
											patientBean
													.setpSex(jsonObjects
															.getString("sex"));
											patientBean
													.setpBirthday(jsonObjects
															.getString("birthday"));
											patientBean
													.setpPic_name(jsonObjects
															.getString("pic_name"));
											patientBean.setCreation_date(jsonObjects
													.getString("creation_date"));
											patientBean.setRelease_date(jsonObjects
													.getString("release_date"));

											patientBean.setMark(jsonObjects.getInt("mark"));
											patientBean.setRead(0);
											String imgs = jsonObjects
													.getString("pic_name");
											Bitmap bitmap = null;

											if (imgs != null && imgs.length() > 0) {
												// The photo URL is PhotoService, the guid, "/Face/"
												// and the file name; the bitmap is requested with
												// size arguments 100 and 100.
												String photoUrl = Common.PhotoService
														+ patientGuid
														+ "/Face/"
														+ imgs;
												 bitmap = FileUtil.getImageURIPIC(
												 photoUrl, imgs,
												 100, 100);

											}
											
											byte[] bitmapByte = null;

											// Kept as bytes because the bean travels through
											// Intents as a Serializable, and the profile page
											// decodes them again.
											if (bitmap != null) {
												bitmapByte = Bitmap2Bytes(bitmap);
											}

											patientBean
													.setPicBitmap(bitmapByte);

											// Rows are kept for the handler, which appends them
											// to the rows already loaded, on the UI thread.
											rows.add(patientBean);

										}
									} else {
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
								// str keeps whatever it held when the error occurred: before the
								// loop that is a message text, inside it "1", so any rows parsed
								// before the failure are still posted.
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

		// For a pull-up load the refresh indicator is closed after 2 seconds, whether or not the
		// response has arrived.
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
	 * 移除加载中页
	 */
	private void remove() {

		// Called when no pages remain; the indicator closes after 1 second.
		ptrListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				ptrListView.onRefreshComplete();

			}
		}, 1000);
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the bytes.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	protected List<EMConversation> loadConversationList() {
		// 获取所有会话
		Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
		List<Pair<Long, EMConversation>> sortList =
				new ArrayList<>();
		// Iteration holds the map's lock, so code that also locks it can't change entries
		// mid-loop; only conversations with at least one message are kept, paired with their last
		// message time.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				if (conversation.getAllMessages().size() != 0) {
					sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(),
							conversation));
				}
			}
		}

		List<EMConversation> list = new ArrayList<>();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			// The returned list holds the conversations in the order they were added to sortList.
			list.add(sortItem.second);
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		}
	}

}
