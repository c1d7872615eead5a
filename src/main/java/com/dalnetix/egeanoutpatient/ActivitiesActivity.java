/*
 * Lists recommended activities fetched from the server and opens the detail screen for a tapped
 * row. onCreate reads the screen width and, if the network is up, shows a wait dialog and calls
 * getData. The request callback parses the JSON into the shared data list and posts a status
 * string to the handler. The handler closes the dialog and either builds the list view over that
 * data (status "1") or shows the string as a toast. The list is built only after a successful
 * load, so data must be filled before initListView runs.
 */
package com.dalnetix.egeanoutpatient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.egeanoutpatient.adapter.ActivitiesAdapter;
import com.dalnetix.egeanoutpatient.dal.ActivitiesDao;
import com.dalnetix.egeanoutpatient.dal.ActivitiesDaoFactory;
import com.dalnetix.egeanoutpatient.tool.Common;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.util.FileUtil;
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.MNetUtils;
import com.dalnetix.egeanoutpatient.util.ShowProgressDialog;
import com.dalnetix.egeanoutpatient.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动推荐
 */
public class ActivitiesActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView alistview;
	private LoadingDialog loadingDialog;
	
	private ActivitiesAdapter adapter; 
	private List<Map<String, Object>> data;
	private ActivitiesDao activitiesDao;
	/**
	 * Screen width in pixels, passed to FileUtil when each row's picture is loaded.
	 */
	private int width = 0;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities);
		
		Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
		
        activitiesDao = ActivitiesDaoFactory.newInstance();
		
		titleView();
		// With no network nothing is requested and no dialog is shown, so the list stays empty.
		if (!MNetUtils.isConnected(ActivitiesActivity.this)) {
			ToastUtil.showToast(ActivitiesActivity.this, "网络出现异常，请检查网络！", Toast.LENGTH_SHORT);
		} else {
			loadingDialog = ShowProgressDialog.showWaitDialog(ActivitiesActivity.this, this.getResources().getString(R.string.wit));
			getData();
		}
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
		titleTxt.setText("活动推荐");
		englishTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 构造列表对象
	 */
	private void initListView(){
		alistview=(ListView)findViewById(R.id.listview);
		adapter=new ActivitiesAdapter(ActivitiesActivity.this, data);
		alistview.setAdapter(adapter);
		
		alistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Intent it = new Intent(ActivitiesActivity.this, ActivitiesInfoActivity.class);
				// pos indexes the same data list the adapter shows, so the row's sn becomes the
				// extra the detail screen reads.
				it.putExtra("sn", data.get(pos).get("sn").toString());
				startActivity(it);
			}
		});
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message closes the dialog first, whatever its code.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				String data = msg.obj.toString();
				// "1" means at least one row was parsed; any other string is a message for the
				// user.
				if (data.equals("1")) {
					initListView();
				} else {
					ToastUtil.showToast(ActivitiesActivity.this, data, Toast.LENGTH_SHORT);
				}
				break;
			}
		}

	};
	
	/**
	 * 查询
	 */
	private void getData(){
		// A fresh list is made on each call and filled by the callback; the adapter is later given
		// this same object.
		data = new ArrayList<Map<String, Object>>();
		// Asks for the first 100 rows with an empty first argument.
		activitiesDao.FindActivityTop("", 0, 100, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String result) {
				// what stays 0 when the result is null, empty or "-1", so the handler only closes
				// the dialog and shows no message.
				Message msg = new Message();
				String str = "未查询到活动推荐信息！";
				if (result != null && result.length() > 0 && !result.equals("-1")) {
					try {
						// what is set before parsing, so a JSONException still posts a message
						// carrying whatever str held when parsing stopped: the default text, or
						// "1" if rows were already being added.
						msg.what = 1;
						// Only the first object of the returned array is read. It holds resultCode
						// and, on code "0", dt_view, which is read as a string and parsed again as
						// an array.
						JSONObject jsonObject = (new JSONArray(result)).getJSONObject(0);
						String resultCode = jsonObject.getString("resultCode");
						switch (resultCode) {
						case "0":
							// dt_view
							JSONArray jsonArrays = new JSONArray(jsonObject.getString("dt_view"));
							if (jsonArrays != null && jsonArrays.length() > 0) {
								str = "1";
								for (int i = 0; i < jsonArrays.length(); i++) {
									JSONObject jsonObjects = jsonArrays.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("sn", jsonObjects.getString("sn"));
									map.put("activity_name", jsonObjects.getString("activity_name"));
									map.put("pic_name", jsonObjects.getString("pic_name"));
									
									String imgs = jsonObjects.getString("pic_name");
									// 图片
									Bitmap bitmap = null;
									// An empty pic_name leaves the bitmap null, so the map still
									// gets a pic key whose value is null.
									if (imgs != null && imgs.length() > 0) {
										String imgUrl = Common.ImgService + imgs;
										bitmap = FileUtil.getImageURIPICs(imgUrl, imgs, width);
									}
									map.put("pic", bitmap);

									data.add(map);
								}
							} else {
								str = "未查询到活动推荐信息！";
							}
							break;
						case "9000":
							str = "服务器繁忙，请稍后操作！";
							break;
						default:
							str = "未查询到活动推荐信息！";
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

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backImg:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
