/*
 * Static screen that only shows the points rules layout under the shared header.
 */
package com.dalnetix.egeanoutpatient;

import android.os.Bundle;

/**
 * 积分规则
 */
public class RegulationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regulation);
		titleView("积分规则");
	}
}
