/*
 * Sends the two activity queries as HTTP POSTs. Each method joins Common.webService with a Methods
 * name, puts its arguments in a fresh map, and hands both with callBack to HttpUtils.doPostAsyn.
 * Neither adds the Methods.key entry.
 */
package com.dalnetix.egeanoutpatient.dal;

import com.dalnetix.egeanoutpatient.tool.Common;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack;
import com.dalnetix.egeanoutpatient.util.Methods;

import java.util.HashMap;
import java.util.Map;

public class LocalActivities implements ActivitiesDao {

	/* (non-Javadoc)
	 * @see com.dalnetix.egeanoutpatient.dal.ActivitiesDao#FindActivityTop(java.lang.String, int, int, com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack)
	 */
	@Override
	public void FindActivityTop(String topMark,int firstIndex, int pageSize, CallBack callBack) {
		String url = Common.webService +Methods.FindActivityTop;
		Map<String, String> params = new HashMap<String, String>();
		params.put("topMark", topMark);
		// The ints become decimal text, e.g. firstIndex 20 and pageSize 10 go out as "20" and
		// "10"; negative values are sent as they are, with no range check.
		params.put("firstIndex", firstIndex+"");	
		params.put("pageSize", pageSize+"");	
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void FindActBySn(String sn, CallBack callBack) {
		String url = Common.webService +Methods.FindActBySn;
		Map<String, String> params = new HashMap<String, String>();
		// Only sn is sent, and a null sn is stored as a null map value.
		params.put("sn", sn);	
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
