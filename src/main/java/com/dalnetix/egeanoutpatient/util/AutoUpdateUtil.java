/*
 * Requests update information through UpdateDao with an empty argument and passes the outcome to
 * the caller's Handler as one message whose what is 111 and whose obj is a String.
 */
package com.dalnetix.egeanoutpatient.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalnetix.egeanoutpatient.dal.UpdateDao;
import com.dalnetix.egeanoutpatient.dal.UpdateDaoFactory;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoUpdateUtil {
	public static void autoUpdateUtil(final Handler mHandler) {
		UpdateDao updateDao = UpdateDaoFactory.newInstance();
		updateDao.AppUpdate("", new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				Message msg = new Message();
				String str = "";
               if (result!=null){
				   try {
					   // A null, empty or "-1" result, an empty array or unparsable text all leave
					   // str empty; otherwise str is the first element's JSON text, e.g. [{"v":2}]
					   // gives {"v":2}.
					   if (result.length()>0&&!result.equals("-1")){
						   JSONArray jsonArray = new JSONArray(result);
						   Log.e("s",result);
						   JSONObject obj = jsonArray.getJSONObject(0);
						   str = String.valueOf(obj);
					   }
				   } catch (Exception e) {
					   e.printStackTrace();
				   }
			   }
				msg.obj = str;
				msg.what = 111;
				mHandler.sendMessage(msg);
			}
		});
	}
	
}
