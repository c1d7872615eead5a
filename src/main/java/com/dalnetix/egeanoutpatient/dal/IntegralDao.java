package com.dalnetix.egeanoutpatient.dal;

import com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack;

/**
 * Point (integral) calls for doctors and organisations; every result arrives through the callback.
 */
public interface IntegralDao {

	/**
	 * 积分穿透
	 * @param accGuid
	 * @param dAccGuid
	 * @param pointValue
	 * @param comments
	 * @param callBack
	 */
	public void Add_Point_ForDoctor(String accGuid,String dAccGuid,String pointValue,String comments,CallBack callBack);
	/**
	 * 查询医生积分
	 * @param dAccGuid
	 * @param beginCreteTime
	 * @param endCreateTime
	 * @param firstIndex
	 * @param pageSize
	 * @param ptype 1收入 2支出 0全部
	 * @param callBack
	 */
	public void Find_Point_ForDoctor(String dAccGuid,String beginCreteTime,String endCreateTime,int firstIndex,int pageSize,String ptype,CallBack callBack);
	/**
	 * 获取积分商城合作机构
	 * @param firstIndex
	 * @param pageSize
	 * @param callBack
	 */
	public void Find_Friend_Orglist(int firstIndex, int pageSize,CallBack callBack);
	/**
	 * 积分申请
	 * @param sn 
	 * @param pointvalue
	 * @param comments
	 * @param callBack
	 */
	public void CustPointApplyPointForDoctor(String sn,String pointvalue,String comments,CallBack callBack);
	/**
	 * 机构审核
	 * @param orgid
	 * @param firstIndex
	 * @param pageSize
	 * @param callBack
	 */
	public void FindPointForOrg(String orgid,String begiontime,String endtime,int firstIndex, int pageSize,CallBack callBack);
}
