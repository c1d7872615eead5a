/*
 * Shows one activity's details: its name, price, HTML description and picture. onCreate shows a
 * wait dialog and either calls getData with the sn taken from the intent or posts an offline
 * message straight to the handler. The request callback fills the goodsName, goodsPrice, actDesc
 * and imgBitmap fields and posts a status string. The handler closes the dialog and, on "1",
 * copies those fields into the views; otherwise it shows the string as a toast. The fields are
 * written on the callback side and read only after the message arrives.
 */
package com.dalnetix.egeanoutpatient;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.egeanoutpatient.dal.ActivitiesDao;
import com.dalnetix.egeanoutpatient.dal.ActivitiesDaoFactory;
import com.dalnetix.egeanoutpatient.htmltextview.HtmlTextView;
import com.dalnetix.egeanoutpatient.tool.Common;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.util.FileUtil;
import com.dalnetix.egeanoutpatient.util.LoadingDialog;
import com.dalnetix.egeanoutpatient.util.MNetUtils;
import com.dalnetix.egeanoutpatient.util.ShowProgressDialog;
import com.dalnetix.egeanoutpatient.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class ActivitiesInfoActivity extends BaseActivity implements View.OnClickListener {
	
	private String sn;
	private HtmlTextView tradeDescription;
	private TextView tradeName;
	private TextView tradePrice;
	private ImageView tradeImg;
	
	private LoadingDialog loadingDialog;
	
	private ActivitiesDao activitiesDao;
	
	private String goodsName;
	private String goodsPrice;
	private String actDesc;
	/**
	 * Stays null when picName is empty, which makes the handler fall back to the item_img
	 * drawable.
	 */
	private Bitmap imgBitmap;
	/**
	 * Screen width in pixels, given to FileUtil along with the picture URL.
	 */
	private int width = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitiesinfo);
		
		Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
		
		// The dialog opens before the network check; with no network the offline message sent
		// below dismisses it through the handler.
		loadingDialog = ShowProgressDialog.showWaitDialog(ActivitiesInfoActivity.this, "加载中");
		activitiesDao = ActivitiesDaoFactory.newInstance();
		// The id comes from the "sn" extra set by the list screen.
		sn = this.getIntent().getStringExtra("sn");
		
		titleView();
		
		tradeDescription = (HtmlTextView) findViewById(R.id.tradeDescription);
		tradeName = (TextView) findViewById(R.id.tradeName);
		tradePrice = (TextView) findViewById(R.id.tradePrice);
		tradeImg = (ImageView) findViewById(R.id.tradeImg);
		
		if (MNetUtils.isConnected(ActivitiesInfoActivity.this)) {
			getData();
		} else {
			// The handler field is set when the activity is constructed, so it can be used here
			// even though it is declared further down.
			Message msg = new Message();
			msg.obj = "网络出现异常，请检查网络！";
			// what 1 makes the handler show obj as a toast, since obj is not "1".
			msg.what = 1;
			handler.sendMessage(msg);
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
		titleTxt.setText("活动详情");
		englishTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * get data
	 */
	private void getData(){
		activitiesDao.FindActBySn(sn, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String result) {
				Message msg = new Message();
				String str = "未查到活动详情信息！";
				// A null, empty or "-1" result leaves what at 0, so the handler only closes the
				// dialog.
				if (result != null && result.length() > 0 && !result.equals("-1")) {
					try {
						// Set before parsing, so a JSONException still posts a message. Its text
						// is the default unless code "0" was reached; in that case "1" is sent
						// with whichever fields were read before the failure.
						msg.what = 1;
						// Only the first element of the returned array is read. On code "0" its
						// goodsName, goodsPrice, actDesc and picName entries are required, and a
						// missing one throws.
						JSONObject jsonObject = (new JSONArray(result)).getJSONObject(0);
						String resultCode = jsonObject.getString("resultCode");
						switch (resultCode) {
						case "0":
							str = "1";
							goodsName = jsonObject.getString("goodsName");
							goodsPrice = jsonObject.getString("goodsPrice");
							actDesc = jsonObject.getString("actDesc");
							
							String imgs = jsonObject.getString("picName");
							// 图片
							if (imgs != null && imgs.length() > 0) {
								String imgUrl = Common.ImgService + imgs;
								imgBitmap = FileUtil.getImageURIPICs(imgUrl, imgs, width);
							}
							
							break;
						case "9000":
							str = "服务器繁忙，请稍后操作！";
							break;
						default:
							str = "未查到活动详情信息！";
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
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				String data = msg.obj.toString();
				if (data.equals("1")) {
					tradeName.setText(goodsName);
					// The price string is shown after a ¥ sign with no number formatting.
					tradePrice.setText("\u00a5" + goodsPrice);
					tradeDescription.setHtmlFromString(actDesc, false);
					if (imgBitmap != null) {
						tradeImg.setImageBitmap(imgBitmap);
					} else {
						tradeImg.setImageResource(R.drawable.item_img);
					}
				} else {
					ToastUtil.showToast(ActivitiesInfoActivity.this, data, Toast.LENGTH_SHORT);
				}
				break;
			}
		}

	};
}
