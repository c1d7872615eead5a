/*
 * Shows a paged list of records of points given by the account in shared preferences, and offers a
 * button that opens GiventegralActivity. It follows the same flow as GetlistActivity: getData
 * requests one page with record type "2", the callback parses the JSON into row maps and posts a
 * what=1 message, and the handler either appends the rows and builds or refreshes the list or
 * shows the error text as a toast. Each pull from the end advances firstIndex by one page until it
 * reaches the page count from the last reply. Once the list exists, onResume reloads it from page
 * zero, and row taps only print their position.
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

import com.dalnetix.egeanoutpatient.adapter.GivelisAdapter;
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

/**
 * 赠送积分记录
 * 
 * */

public class GivelistActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * GivelisAdapter shows only name, jfdata, reason and datetime; unlike the receiving list,
	 * there is no mark field.
	 */
	private ListView gListView;
	private GivelisAdapter gAdapter;
	private List<Map<String, Object>> data;
	private PullToRefreshListView ptrListView;
	/**
	 * firstIndex is the page index sent with the next request, and page is the page count from the
	 * last reply; pulls stop once firstIndex reaches page.
	 */
	private int firstIndex=0,pageSize=20,recordCount=0,page=0;
	private IntegralDao integralDao;
	private String accguid;
	private LoadingDialog loadingDialog;
	private boolean listInitialized=false;//列表是否已初始化
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_givelist);
		integralDao=IntegralDaoFactory.newInstance();
		accguid=SharedPre.get(this, SharedPre.user_guId);
		
		titleView();
		// The add button is wired here rather than in titleView, and onClick opens the giving
		// screen; when the user comes back, onResume reloads the list.
		Button addgiveBtn=(Button)findViewById(R.id.addgiveBtn);
		addgiveBtn.setOnClickListener(this);
		data=new ArrayList<Map<String,Object>>();
		// The wait dialog stays open until the handler receives the first message, whether that
		// message holds rows or an error.
		loadingDialog=ShowProgressDialog.showWaitDialog(GivelistActivity.this, getResources().getString(R.string.wit));
		
		if(MNetUtils.isConnected(this)){
			getData(1);
		}else{
			// Offline, the message carries only the error text and no rows bundle, so the handler
			// shows a toast and the list is never built.
			Message msg=new Message();
			msg.obj="网络出现异常，请检查网络！";
			msg.what=1;
			handler.sendMessage(msg);
		}
		
	}
	
	private void titleView(){
		ImageView backImg=(ImageView)findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		TextView englishTxt=(TextView)findViewById(R.id.englishTxt);
		TextView titleTxt=(TextView)findViewById(R.id.tileTxt);
		
		englishTxt.setText(R.string.com_titel);
     	titleTxt.setText("赠送记录");
     	// The English title text closes the screen, just like the back image.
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
		// Skips the first onResume after onCreate, because the list is not built yet. Later calls
		// swap in an empty data list and reset firstIndex to 0, so the handler rebuilds the list
		// rather than appending duplicate rows.
		if(listInitialized){
			data=new ArrayList<Map<String,Object>>();
			firstIndex=0;
			if(MNetUtils.isConnected(this)){
				getData(1);
			}else{
				Message msg=new Message();
				msg.obj="网络出现异常，请检查网络！";
				msg.what=1;
				handler.sendMessage(msg);
			}
		}
	}
	/**
	 * 初始化积分记录
	 */
	private void initListView(){
		// Runs for the first page of each load; a pull-up page only tells the adapter.
		listInitialized=true;
		ptrListView=(PullToRefreshListView)findViewById(R.id.listview);
		ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		//设置刷新模式，可选值：PULL_FROM_START  BOTH  DISABLED(禁用)  PULL_FROM_END 
		gListView=ptrListView.getRefreshableView();
		gListView.setSelector(R.color.color_00000000);
		
		gAdapter=new GivelisAdapter(GivelistActivity.this, data);
		gListView.setAdapter(gAdapter);
		
		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				 String label = DateUtils.formatDateTime(getApplicationContext(),  
						 System.currentTimeMillis(),  DateUtils.FORMAT_SHOW_TIME |  
				         DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); 
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Worked example: recordCount 20 gives page 1, so the very first pull sets
				// firstIndex to 1 and only shows the done toast; recordCount 21 gives page 2,
				// which allows one page fetch.
				firstIndex++;
				if (firstIndex < page) {
					getData(2);
				} else {
					finishRefresh();
					ToastUtil.showToast(GivelistActivity.this, "已加载完成",Toast.LENGTH_SHORT);
				}
			}
		});
			
			gListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Items have no action here; the click is only logged to standard output.
					System.out.println("position="+position);
				}
		});
	}
	
	
	/***
	 * 获取数据
	 * @param type 1为首次加载，大于1为上拉加载
	 */
	private void getData(int type){
		
		// Same query as GetlistActivity but with record type "2"; firstIndex and pageSize pick the
		// page.
		integralDao.Find_Point_ForDoctor(accguid, "", "", firstIndex, pageSize, "2", new HttpUtils.CallBack() {
			
			@Override
			public void onRequestComplete(String result) {
				// A null, empty or "-1" result, or a JSONException, posts the default error text, so
				// the user sees a toast.
				Message msg=new Message();
				msg.what=1;
				String err="未查询到赠送记录！";
				ArrayList<Map<String,Object>> rows=new ArrayList<Map<String,Object>>();
				if(result!=null&&result.length()>0){
					if(!result.equals("-1")){
						try {
							JSONArray jsonArray=new JSONArray(result);
							JSONObject jsonObject=jsonArray.getJSONObject(0);
							String code=jsonObject.getString("resultCode");
							switch (code) {
							case "0":
								recordCount=jsonObject.getInt("recordCount");
								// Ceiling division: 60 records give 3 pages and 61 give 4.
								page=recordCount/pageSize;
								if(recordCount%pageSize>0){
									page++;
								}
								JSONArray jsonArrays=new JSONArray(jsonObject.getString("dt_view"));
								if(jsonArrays!=null&&jsonArrays.length()>0){
									// "1" is not an error; it tells the handler that the message
									// carries rows to add to the list.
									err="1";
									for(int i=0;i<jsonArrays.length();i++){
										JSONObject json=jsonArrays.getJSONObject(i);
										Map<String, Object> map=new HashMap<String, Object>();
										map.put("sn", json.getString("sn"));
										map.put("name", json.getString("CUSTOMER_NAME"));
										map.put("jfdata", json.getString("point_value"));
										// The reason column comes from comments here, while
										// GetlistActivity reads apply_desc; these rows have no
										// amount or mark values.
										map.put("reason", json.getString("comments"));
										map.put("datetime", json.getString("creation_date").replace("T", " "));
										rows.add(map);
									}
								}else{
									err="未查询到赠送记录！";
								}
								break;
							case "9000":
								err="服务器繁忙，请稍后操作！";
								break;
							default:
								err="未查询到赠送记录！";
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}				
				msg.obj=err;
				// The rows go to the list on the UI thread, in the handler.
				Bundle bundle=new Bundle();
				bundle.putSerializable("rows", rows);
				msg.setData(bundle);
				handler.sendMessage(msg);
								
			}
		});
		
		// A pull closes its spinner one second after the request is sent, not when the reply is
		// handled.
		if(type>1){
			ptrListView.postDelayed(new Runnable(){
				@Override
				public void run() {
					ptrListView.onRefreshComplete();
				}},1000);
		}
		
	}
	
	/**
	 * Built as a field while the activity is constructed, so it runs on the main looper, where
	 * touching the list and adapter is allowed.
	 */
	private Handler handler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			
			switch(msg.what){
			case 1:
				String err=msg.obj.toString();
				if(err.equals("1")){
					data.addAll((List<Map<String,Object>>) msg.getData().getSerializable("rows"));
					// A positive firstIndex means a pull page, so only the adapter is told; at
					// zero the first page of a load builds the list.
					if(firstIndex>0){
						gAdapter.notifyDataSetChanged();
					}else{
						initListView();//初始化积分记录
					}
				}else{
					// A failed pull-up page is asked for again on the next pull.
					if(firstIndex>0){
						firstIndex--;
					}
					ToastUtil.showToast(GivelistActivity.this, err,Toast.LENGTH_SHORT);
				}
				
				break;
			}
		}
		
	};
	
	/**
	 * Stops the pull spinner after one second when there are no more pages to ask for.
	 */
	private void finishRefresh(){
		ptrListView.postDelayed(new Runnable(){
			@Override
			public void run() {
				ptrListView.onRefreshComplete();
			}},1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		// Opens the screen for giving points; this list refreshes in onResume when that screen
		// returns.
		case R.id.addgiveBtn:
			Intent intent=new Intent(GivelistActivity.this,GiventegralActivity.class);
			startActivity(intent);
			break;
		}
	}
}
