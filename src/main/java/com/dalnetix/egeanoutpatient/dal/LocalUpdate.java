/*
 * Builds the URL from Common.webService and Methods.AppUpdate, wraps str in a fresh map, and hands
 * both with callBack to HttpUtils.doPostAsyn. It keeps no state and adds no Methods.key.
 */
package com.dalnetix.egeanoutpatient.dal;

import com.dalnetix.egeanoutpatient.tool.Common;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack;
import com.dalnetix.egeanoutpatient.util.Methods;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the update check request with str as its one parameter.
 */
public class LocalUpdate implements UpdateDao {

	@Override
	public void AppUpdate(String str, CallBack callBack) {
		String url = Common.webService + Methods.AppUpdate;
		Map<String, String> params = new HashMap<String, String>();
		params.put("str", str);
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			// A failure to start the request is only printed, and callBack is not called from
			// here.
			e.printStackTrace();
		}
	}
}
