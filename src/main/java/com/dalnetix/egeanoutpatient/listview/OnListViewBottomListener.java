/*
 * Lets a caller ask whether the list has reached its bottom.
 */
package com.dalnetix.egeanoutpatient.listview;

public interface OnListViewBottomListener {

	/**
	 * listView是否已经在底部了
	 */
	
	public boolean getIsListViewToBottom();
	
}
