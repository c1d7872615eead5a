package com.dalnetix.egeanoutpatient.listview;

/**
 * Listview的Adapter刷新数据
 *
 */
public interface OnRefreshAdapterDataListener {

	/**
	 * 刷新数据
	 */
	public void refreshData();
	
}
