/*
 * Turns each account call into one HTTP POST. Every method joins Common.webService with the
 * matching name from Methods to make the URL, fills a new HashMap with form fields under fixed key
 * names, and passes url, map and callBack to HttpUtils.doPostAsyn. No state is kept between calls,
 * so the methods can run in any order and never share a map. Only UserLogin, CustAccReg and
 * Vcode_Add add the shared Methods.key entry.
 */
package com.dalnetix.egeanoutpatient.dal;

import com.dalnetix.egeanoutpatient.tool.Common;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack;
import com.dalnetix.egeanoutpatient.util.Methods;

import java.util.HashMap;
import java.util.Map;

/**
 * No method here calls callBack itself, so a caller learns the outcome only through what
 * doPostAsyn does with it.
 */
public class LocalAccount implements AccountDao {
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalnetix.egeanoutpatient.dal.AccountDao#UserLogin(java.lang.String,
	 * java.lang.String, java.lang.String, com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack)
	 */
	@Override
	public void UserLogin(String mobile, String pwd,String pushid, CallBack callBack) {
		// The base and the method name are joined with no separator added here, so any slash
		// between them must come from one of the two constants.
		String url = Common.webService + Methods.UserLogin;
		// A fresh map per call keeps concurrent logins from overwriting each other's fields.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("pwd", pwd);
		params.put("pushid", pushid);
		// The key strings such as "pwd" and "pushid" are the form field names sent; renaming a
		// Java parameter changes nothing, but changing one of these strings changes the request.
		params.put("key", Methods.key);
		try {
			// 调用
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			// An exception thrown while starting the request is printed and swallowed, and the
			// method returns normally without calling callBack.
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalnetix.egeanoutpatient.dal.AccountDao#CustAccReg(java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String, java.lang.String,
	 * java.lang.String, com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack)
	 */
	@Override
	public void CustAccReg(String mobile, String pwd, String openid,
			String vcode, String regway, String custname, CallBack callBack) {
		// A null argument goes into the map as null.
		String url = Common.webService + Methods.CustAccReg;
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("pwd", pwd);
		params.put("openid", openid);
		params.put("vcode", vcode);
		params.put("regway", regway);
		params.put("custname", custname);
		// Seven entries go out in total: the six arguments plus the shared key.
		params.put("key", Methods.key);
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalnetix.egeanoutpatient.dal.AccountDao#Vcode_Add(java.lang.String,
	 * java.lang.String, com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack)
	 */
	@Override
	public void Vcode_Add(String mobile, String vtype, CallBack callBack) {
		// vtype selects the kind of verification code.
		String url = Common.webService +Methods.Vcode_Add;
		// Three fields are sent: mobile, vtype and key.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("vtype", vtype);		 
		params.put("key", Methods.key);
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalnetix.egeanoutpatient.dal.AccountDao#FindDoctor(java.lang.String,
	 * com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack)
	 */
	@Override
	public void FindDoctor(String mobile, CallBack callBack) {
		String url = Common.webService +Methods.FindDoctor;
		Map<String, String> params = new HashMap<String, String>();
		// Only the mobile field is sent here, with no key entry.
		params.put("mobile", mobile);		 
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.dalnetix.egeanoutpatient.dal.AccountDao#CustForgetPwd(java.lang.String, java.lang.String, java.lang.String, com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack)
	 */
	@Override
	public void CustForgetPwd(String custPwd, String mobile, String vcode ,CallBack callBack) {
		// The signature takes custPwd before mobile. All three arguments are Strings, so swapped
		// arguments still compile and send the wrong values under the right keys.
		String url = Common.webService +Methods.CustForgetPwd;
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);		 
		params.put("custPwd", custPwd);	
		params.put("vcode", vcode);	
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.dalnetix.egeanoutpatient.dal.AccountDao#ModCustMobileByGuid(java.lang.String, java.lang.String, java.lang.String, com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack)
	 */
	@Override
	public void ModCustMobileByGuid(String accguid, String mobile, String vcode,
			CallBack callBack) {
		// accguid comes first in the signature though mobile is put first. Map order does not
		// matter, but a caller who swaps two of these Strings still compiles.
		String url = Common.webService +Methods.ModCustMobileByGuid;
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("accguid", accguid);		 
		params.put("vcode", vcode);	
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.dalnetix.egeanoutpatient.dal.AccountDao#ModCustPwdByGuid(java.lang.String, java.lang.String, java.lang.String, com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack)
	 */
	@Override
	public void ModCustPwdByGuid(String accguid, String oldpwd, String newpwd,
			CallBack callBack) {
		String url = Common.webService + Methods.ModCustPwdByGuid;
		Map<String, String> params = new HashMap<String, String>();
		params.put("accguid", accguid);
		// oldpwd and newpwd are both Strings, so a swapped call compiles; the key names alone
		// decide which value is sent as the old password.
		params.put("oldpwd", oldpwd);		 
		params.put("newpwd", newpwd);	
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.dalnetix.egeanoutpatient.dal.AccountDao#FaceImagesUpload(java.lang.String, java.lang.String, com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack)
	 */
	@Override
	public void FaceImagesUpload(String accguid, String byteimg,
			CallBack callBack) {
		// The image travels as a String form field, so the caller must already have turned it into
		// text.
		String url = Common.webService + Methods.FaceImagesUpload;
		Map<String, String> params = new HashMap<String, String>();
		params.put("accguid", accguid);		 
		// The key is "byteImg" with a capital I. The +"" turns a null byteimg into the text
		// "null", whereas CustAccReg puts a null argument in as null.
		params.put("byteImg", byteimg+"");			
		try {
			HttpUtils.doPostAsyn(url, params, callBack);
		} catch (Exception e) {
			// A failure to start the upload is only printed; callBack is not called from here.
			e.printStackTrace();
		}
	}

}
