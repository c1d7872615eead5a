/*
 * Lets a caller ask whether the list has reached its top.
 */
package com.dalnetix.egeanoutpatient.listview;

public interface OnListViewTopListener {

    /**
     * listView是否已经在顶部了
     */
    
    public boolean getIsListViewToTop();
    
}
