/*
 * Home screen that opens each feature screen from one button per feature through a single click
 * listener switching on view id. It stores itself in a static field when created so another screen
 * can close it on logout.
 */
package com.dalnetix.egeanoutpatient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 首页：登录后进入，打开患者、活动、积分、排名、我的信息
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/** 退出登录时由个人信息页关闭 **/
	public static MainActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Set on every creation, so a recreated home screen replaces the older reference.
		instance = this;
		titleView("首页");
		findViewById(R.id.patientBtn).setOnClickListener(this);
		findViewById(R.id.activitiesBtn).setOnClickListener(this);
		findViewById(R.id.integralBtn).setOnClickListener(this);
		findViewById(R.id.signBtn).setOnClickListener(this);
		findViewById(R.id.userinfoBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.patientBtn:
			startActivity(new Intent(this, PatientListActivity.class));
			break;
		case R.id.activitiesBtn:
			startActivity(new Intent(this, ActivitiesActivity.class));
			break;
		case R.id.integralBtn:
			startActivity(new Intent(this, IntegralActivity.class));
			break;
		case R.id.signBtn:
			startActivity(new Intent(this, SignActivity.class));
			break;
		case R.id.userinfoBtn:
			startActivity(new Intent(this, UserInfoActivity.class));
			break;
		default:
			break;
		}
	}
}
