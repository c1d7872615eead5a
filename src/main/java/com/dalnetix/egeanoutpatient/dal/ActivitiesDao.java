/*
 * Declares two activity queries, a paged top list and a lookup by sn, each answering only through
 * its CallBack.
 */
package com.dalnetix.egeanoutpatient.dal;

import com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack;

public interface ActivitiesDao {
	public void FindActivityTop(String topMark,int firstIndex,int pageSize,CallBack callBack);
	public void FindActBySn(String sn,CallBack callBack);
}
