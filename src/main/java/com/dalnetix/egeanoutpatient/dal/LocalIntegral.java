/*
 * Sends the points calls as HTTP POSTs in one pattern: a URL from Common.webService plus a Methods
 * name, a new map of form fields, and a call to HttpUtils.doPostAsyn that carries callBack. The
 * two paged queries by doctor and org turn firstIndex and pageSize into decimal text. No method
 * adds Methods.key, and none keeps state between calls.
 */
package com.dalnetix.egeanoutpatient.dal;

import com.dalnetix.egeanoutpatient.tool.Common;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack;
import com.dalnetix.egeanoutpatient.util.Methods;

import java.util.HashMap;
import java.util.Map;

public class LocalIntegral implements IntegralDao {

	@Override
	public void Add_Point_ForDoctor(String accGuid, String dAccGuid,
			String pointValue, String comments, CallBack callBack) {
		String url = Common.webService +Methods.Add_Point_ForDoctor;
		Map<String, String> params = new HashMap<String, String>();
		// accGuid and dAccGuid are both Strings, so swapping them compiles; only the key names
		// decide which account is sent as which.
		params.put("accGuid", accGuid);
		params.put("dAccGuid", dAccGuid);
		// pointValue is passed as text with no parse or range check, so "0", "-5" or "abc" are all
		// sent as given.
		params.put("pointValue", pointValue);	
		params.put("comments", comments);	
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void Find_Point_ForDoctor(String dAccGuid, String beginCreteTime,
			String endCreateTime, int firstIndex, int pageSize,String ptype,
			CallBack callBack) {
		String url = Common.webService +Methods.Find_Point_ForDoctor;
		Map<String, String> params = new HashMap<String, String>();
		params.put("dAccGuid", dAccGuid);
		// The start key is spelled "beginCreteTime" while the end key is "endCreateTime".
		params.put("beginCreteTime", beginCreteTime);	
		params.put("endCreateTime", endCreateTime);	
		// With firstIndex 40 and pageSize 20, the fields sent are "40" and "20".
		params.put("firstIndex", firstIndex+"");	
		params.put("pageSize", pageSize+"");
		// ptype goes out unchecked, so a value outside the codes listed on IntegralDao is still
		// sent.
		params.put("ptype", ptype);
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void Find_Friend_Orglist(int firstIndex, int pageSize,
			CallBack callBack) {
		String url = Common.webService +Methods.Find_Friend_Orglist;
		Map<String, String> params = new HashMap<String, String>();		
		// Only the two paging fields are sent, with no account or org filter.
		params.put("firstIndex", firstIndex+"");	
		params.put("pageSize", pageSize+"");	
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void CustPointApplyPointForDoctor(String sn, String pointvalue,
			String comments, CallBack callBack) {
		String url = Common.webService +Methods.CustPointApplyPointForDoctor;
		Map<String, String> params = new HashMap<String, String>();
		params.put("sn", sn);	
		// The key here is lowercase "pointvalue", unlike "pointValue" in Add_Point_ForDoctor, so
		// the field names of the two requests differ.
		params.put("pointvalue", pointvalue);		
		params.put("comments", comments);		
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void FindPointForOrg(String orgid,String begiontime,String endtime, int firstIndex, int pageSize,
			CallBack callBack) {
		// The start-time key is spelled "begiontime".
		String url = Common.webService +Methods.FindPointForOrg;
		Map<String, String> params = new HashMap<String, String>();
		params.put("orgid", orgid);
		params.put("begiontime", begiontime);
		// The end key is plain "endtime", not "endCreateTime" as in Find_Point_ForDoctor.
		params.put("endtime", endtime);
		// With firstIndex 0 and pageSize 10, these fields are sent as "0" and "10".
		params.put("firstIndex", firstIndex+"");	
		params.put("pageSize", pageSize+"");	
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


}
