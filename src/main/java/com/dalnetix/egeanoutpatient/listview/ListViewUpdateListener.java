/*
 * Callback with one no-argument hook that signals an update.
 */
package com.dalnetix.egeanoutpatient.listview;

public interface ListViewUpdateListener {

	public void onUpdate();
	
}
