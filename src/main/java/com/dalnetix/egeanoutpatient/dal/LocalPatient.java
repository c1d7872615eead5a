/*
 * Sends the patient and consultation calls as HTTP POSTs. Each method joins Common.webService with
 * a Methods name, fills a fresh map, and passes it with callBack to HttpUtils.doPostAsyn. Paging
 * values arrive here already as Strings and go into the map unchanged, and no method adds
 * Methods.key.
 */
package com.dalnetix.egeanoutpatient.dal;

import com.dalnetix.egeanoutpatient.tool.Common;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack;
import com.dalnetix.egeanoutpatient.util.Methods;

import java.util.HashMap;
import java.util.Map;

public class LocalPatient implements PatientDao {
 
	@Override
	public void FindCustFriendByGuid(String accguid,String firstIndex,String pageSize,
			CallBack callBack) {
		String url = Common.webService +Methods.FindCustFriendByGuid;
		Map<String, String> params = new HashMap<String, String>();
		params.put("accguid", accguid);	
		// Because firstIndex and pageSize are Strings, no conversion happens here; the caller must
		// supply the decimal text, and a null goes in as null.
		params.put("firstIndex", firstIndex);	
		params.put("pageSize", pageSize);	
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	@Override
	public void Add_ConsulationAppendBySN(String sn,  String conrecord,
			CallBack callBack) {
		String url = Common.webService +Methods.Add_ConsulationAppendBySN;
		Map<String, String> params = new HashMap<String, String>();
		params.put("sn", sn);	
		// conrecord is sent as one form field, with no length limit applied here.
		params.put("conrecord", conrecord);		
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}

	@Override
	public void FindCustConsulationByAccGuid(String accguid,
			String beginTime,String endTime, String firstIndex, String pageSize,
			CallBack callBack) {
		String url = Common.webService +Methods.FindCustConsulationByAccGuid;
		Map<String, String> params = new HashMap<String, String>();
		params.put("accguid", accguid);	
		// beginTime and endTime are passed in whatever text format the caller uses; nothing here
		// parses or orders them, so a begin after the end is still sent.
		params.put("beginTime", beginTime);	
		params.put("endTime", endTime);	
		params.put("firstIndex", firstIndex);	
		params.put("pageSize", pageSize);	
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	@Override
	public void FindCustConsulationBySN(String sn, CallBack callBack) {
		String url = Common.webService +Methods.FindCustConsulationBySN;
		Map<String, String> params = new HashMap<String, String>();
		// Only sn is sent.
		params.put("sn", sn);			
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
