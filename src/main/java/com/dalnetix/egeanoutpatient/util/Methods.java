/*
 * Collects operation names as public static Strings, each value equal to its field name, so code
 * can refer to a name through the field. None of the fields is final, so assigning one changes the
 * value every later reader in the process sees. Field key is the one constant whose value is not
 * its own name.
 */
package com.dalnetix.egeanoutpatient.util;

/**
 * 接口编程调用用
 * 
 *
 */
public class Methods {
	/**
	 * key holds a fixed value shared by every reader of this class; changing it here changes it
	 * everywhere it is read.
	 */
	public static String key = "11111111111";

	/**
	 * 用户登录接口
	 */
	public static String UserLogin = "UserLogin";

	/**
	 * 注册接口
	 */
	public static String CustAccReg = "CustAccReg";

	/**
	 * 发送短信接口
	 */
	public static String Vcode_Add = "Vcode_Add";

	/**
	 * 查询个人医生(名医)
	 */
	public static String FindDoctor = "FindDoctor";
	/**
	 * 忘记密码接口
	 */
	public static String CustForgetPwd = "CustForgetPwd";
	/**
	 * 更改号码接口
	 */
	public static String ModCustMobileByGuid = "ModCustMobileByGuid";
	/**
	 * 修改密码接口
	 */
	public static String ModCustPwdByGuid = "ModCustPwdByGuid";
	/**
	 * 活动查询
	 */
	public static String FindActBySn = "FindActBySn";
	/**
	 * 查询健康活动Top接口
	 */
	public static String FindActivityTop = "FindActivityTop";

	/**
	 * 查询个人好友(不区分是否成为名医接口)口
	 */
	public static String FindCustFriendByGuid = "FindCustFriendByGuid";
	/**
	 * 添加医生回复内容
	 */
	public static String Add_ConsulationAppendBySN = "Add_ConsulationAppendBySN";
	/**
	 * 个人查询历史咨询记录
	 */
	public static String FindCustConsulationByAccGuid = "FindCustConsulationByAccGuid";
	/**
	 * 查询咨询内容接口
	 */
	public static String FindCustConsulationBySN = "FindCustConsulationBySN";
	/**
	 * 面对面上传图片接口
	 */
	public static String FaceImagesUpload = "FaceImagesUpload";
	/**
	 * 升级文件接口
	 */
	public static String AppUpdate = "AppUpdate";
	/**
	 * 医生添加积分
	 */
	public static String Add_Point_ForDoctor = "Add_Point_ForDoctor";
	/**
	 * 医生根据guid查询积分明细
	 */
	public static String Find_Point_ForDoctor = "Find_Point_ForDoctor";
	/**
	 * 查询单位积分
	 */
	public static String FindPointForOrg = "FindPointForOrg";
	/**
	 * 申请加入积分活动
	 */
	public static String CustPointApplyPointForDoctor = "CustPointApplyPointForDoctor";
	/**
	 * 查询单位接口，全部
	 */
	public static String Find_Friend_Orglist = "Find_Friend_Orglist";

}
