/*
 * Callback for scroll offset updates and for the end of scrolling.
 */
package com.dalnetix.egeanoutpatient.listview;

public interface ListViewScrollListener {
    public void onScroll(float y);
    public void onScrollFinished();
}
