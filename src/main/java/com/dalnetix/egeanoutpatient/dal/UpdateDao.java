/*
 * Declares the single update check call, which reports its outcome only through the CallBack;
 * LocalUpdate implements it.
 */
package com.dalnetix.egeanoutpatient.dal;

import com.dalnetix.egeanoutpatient.tool.HttpUtils.CallBack;

public interface UpdateDao {
	public void AppUpdate(String str, CallBack callBack);

}
