/*
 * Declares the account operations. Each method takes its request values as Strings plus a CallBack
 * and returns void, so every result comes back through the CallBack. AccountDaoFactory supplies
 * LocalAccount as the implementation.
 */
package com.dalnetix.egeanoutpatient.dal;

import com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack;

public interface AccountDao {
	public void UserLogin(String mobile, String pwd,String pushid,CallBack callBack);
	public void CustAccReg(String mobile,String pwd,String openid,String vcode,String regway,String custname,CallBack callBack);
	public void Vcode_Add(String mobile,String vtype,CallBack callBack);
	public void FindDoctor(String mobile,CallBack callBack);
	public void CustForgetPwd(String custPwd,String mobile,String vcode,CallBack callBack);
	public void ModCustMobileByGuid(String accguid,String mobile,String vcode,CallBack callBack);
	public void ModCustPwdByGuid(String accguid,String oldpwd,String newpwd  ,CallBack callBack);
	public void FaceImagesUpload(String accguid,String byteimg,CallBack callBack);
	

}
