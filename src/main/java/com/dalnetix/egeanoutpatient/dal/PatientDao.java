package com.dalnetix.egeanoutpatient.dal;

import com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack;

/**
 * Patient and consultation calls; paging values are strings.
 */
public interface PatientDao {

	/**
	 * 获取医生患者
	 * @param accguid 医生GUID
	 * @param firstIndex 从最新排序的第几条开始
	 * @param pageSize 获取的条数
	 * @param callBack 返回接口
	 */
	public void FindCustFriendByGuid(String accguid,String firstIndex, String pageSize,CallBack callBack);
	/**
	 * 医生追加会诊说明
	 * @param sn 会诊编号
	 * @param conrecord 会诊记录
	 * @param callBack 返回接口
	 */
	public void Add_ConsulationAppendBySN( String sn,String conrecord,CallBack callBack);
	/**
	 * 根据医生GUID获取会诊查询医生会诊记录
	 * @param accguid 医生Guid
	 * @param firstIndex 从第几条开始获取
	 * @param pageSize 获取的条数
	 * @param callBack 返回接口
	 */
	public void FindCustConsulationByAccGuid(String accguid, String beginTime,
			String endTime, String firstIndex, String pageSize,
			CallBack callBack);
	
	/**
	 * Returns one consultation by its number through the callback.
	 */
	public void FindCustConsulationBySN(String sn,CallBack callBack);
}
